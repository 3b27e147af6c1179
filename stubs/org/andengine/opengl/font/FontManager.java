// Stand-in for the AndEngine 2D engine (org.andengine.*): keeps the loaded fonts.
package org.andengine.opengl.font;

import java.util.ArrayList;

import org.andengine.opengl.util.GLState;

public class FontManager {
	private final ArrayList<IFont> mFontsManaged = new ArrayList<IFont>();

	public synchronized void onCreate() {
	}

	public synchronized void onReload() {
	}

	public synchronized void onDestroy() {
		this.mFontsManaged.clear();
	}

	/**
	 * Does nothing in this stub, unlike AndEngine, which calls update with this GL state on every
	 * managed font.
	 */
	public synchronized void updateFonts(final GLState pGLState) {
	}

	public synchronized void loadFont(final IFont pFont) {
		if(pFont == null) {
			throw new IllegalArgumentException("pFont must not be null!");
		}
		if(!this.mFontsManaged.contains(pFont)) {
			this.mFontsManaged.add(pFont);
		}
	}

	public synchronized void loadFonts(final IFont ... pFonts) {
		for(final IFont font : pFonts) {
			this.loadFont(font);
		}
	}

	public synchronized void unloadFont(final IFont pFont) {
		this.mFontsManaged.remove(pFont);
	}

	public synchronized boolean isFontLoaded(final IFont pFont) {
		return this.mFontsManaged.contains(pFont);
	}

	public synchronized int getFontCount() {
		return this.mFontsManaged.size();
	}
}
