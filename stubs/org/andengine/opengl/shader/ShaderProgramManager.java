// Stand-in for the AndEngine 2D engine (org.andengine.*): keeps the loaded shader programs; on
// destroy/reload they are marked uncompiled so they link again on their next bind.
package org.andengine.opengl.shader;

import java.util.ArrayList;

public class ShaderProgramManager {
	private final ArrayList<ShaderProgram> mShaderProgramsManaged = new ArrayList<ShaderProgram>();

	public synchronized void onCreate() {
		this.loadShaderProgram(PositionColorShaderProgram.getInstance());
		this.loadShaderProgram(PositionColorTextureCoordinatesShaderProgram.getInstance());
		this.loadShaderProgram(PositionTextureCoordinatesShaderProgram.getInstance());
		this.loadShaderProgram(PositionTextureCoordinatesUniformColorShaderProgram.getInstance());
	}

	public synchronized void onReload() {
		for(final ShaderProgram shaderProgram : this.mShaderProgramsManaged) {
			shaderProgram.setCompiled(false);
		}
	}

	public synchronized void onDestroy() {
		for(final ShaderProgram shaderProgram : this.mShaderProgramsManaged) {
			shaderProgram.delete(null);
		}
		this.mShaderProgramsManaged.clear();
	}

	/** Loading a program already managed changes nothing. */
	public synchronized void loadShaderProgram(final ShaderProgram pShaderProgram) {
		if(pShaderProgram == null) {
			throw new IllegalArgumentException("pShaderProgram must not be null!");
		}
		// A duplicate is skipped silently here, whereas AndEngine's ShaderProgramManager logs a
		// warning when the program is already loaded.
		if(!this.mShaderProgramsManaged.contains(pShaderProgram)) {
			this.mShaderProgramsManaged.add(pShaderProgram);
		}
	}

	public synchronized void loadShaderPrograms(final ShaderProgram ... pShaderPrograms) {
		for(final ShaderProgram shaderProgram : pShaderPrograms) {
			this.loadShaderProgram(shaderProgram);
		}
	}

	public synchronized boolean isShaderProgramLoaded(final ShaderProgram pShaderProgram) {
		return this.mShaderProgramsManaged.contains(pShaderProgram);
	}

	public synchronized ArrayList<ShaderProgram> getShaderPrograms() {
		return new ArrayList<ShaderProgram>(this.mShaderProgramsManaged);
	}
}
