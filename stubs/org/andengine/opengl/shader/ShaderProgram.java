// Stand-in for the AndEngine 2D engine (org.andengine.*): a shader program without GL. It keeps its vertex/fragment sources; link()
// resolves them against the GL state and gives each attribute and uniform declared in them a location
// (name -> int map; the standard attributes get their constant locations). bind() links on first use.
// link/bind/unbind are hooks that subclasses override and call super on.
package org.andengine.opengl.shader;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.shader.exception.ShaderProgramException;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.shader.source.IShaderSource;
import org.andengine.opengl.shader.source.StringShaderSource;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttribute;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public class ShaderProgram implements ShaderProgramConstants {
	private static final Pattern DECLARATION = Pattern.compile("\\b(attribute|uniform)\\s+(?:(?:lowp|mediump|highp)\\s+)?\\w+\\s+(\\w+)");
	private static int sNextProgramID = 1;

	protected final IShaderSource mVertexShaderSource;
	protected final IShaderSource mFragmentShaderSource;
	protected String mLinkedVertexShaderSource;
	protected String mLinkedFragmentShaderSource;
	protected int mProgramID = -1;
	protected boolean mCompiled;
	protected boolean mBound;
	protected final HashMap<String, Integer> mUniformLocations = new HashMap<String, Integer>();
	protected final HashMap<String, Integer> mAttributeLocations = new HashMap<String, Integer>();

	public ShaderProgram(final String pVertexShaderSource, final String pFragmentShaderSource) {
		this(new StringShaderSource(pVertexShaderSource), new StringShaderSource(pFragmentShaderSource));
	}

	public ShaderProgram(final IShaderSource pVertexShaderSource, final IShaderSource pFragmentShaderSource) {
		this.mVertexShaderSource = pVertexShaderSource;
		this.mFragmentShaderSource = pFragmentShaderSource;
	}

	public IShaderSource getVertexShaderSource() { return this.mVertexShaderSource; }
	public IShaderSource getFragmentShaderSource() { return this.mFragmentShaderSource; }
	public String getVertexShaderSource(final GLState pGLState) { return this.mVertexShaderSource.getShaderSource(pGLState); }
	public String getFragmentShaderSource(final GLState pGLState) { return this.mFragmentShaderSource.getShaderSource(pGLState); }
	/** The sources chosen at the last link, or null before. */
	public String getLinkedVertexShaderSource() { return this.mLinkedVertexShaderSource; }
	public String getLinkedFragmentShaderSource() { return this.mLinkedFragmentShaderSource; }
	public int getProgramID() { return this.mProgramID; }
	public boolean isCompiled() { return this.mCompiled; }
	public void setCompiled(final boolean pCompiled) { this.mCompiled = pCompiled; }
	public boolean isBound() { return this.mBound; }
	public HashMap<String, Integer> getUniformLocations() { return this.mUniformLocations; }
	public HashMap<String, Integer> getAttributeLocations() { return this.mAttributeLocations; }

	/** Gives the program an id, then links it. */
	protected void compile(final GLState pGLState) throws ShaderProgramException {
		synchronized(ShaderProgram.class) {
			// A static counter gives the id here, unlike AndEngine, which takes it from
			// glCreateProgram and compiles and attaches both shaders before linking.
			this.mProgramID = sNextProgramID++;
		}
		this.link(pGLState);
		this.mCompiled = true;
	}

	protected void link(final GLState pGLState) throws ShaderProgramLinkException {
		final String vertexSource;
		final String fragmentSource;
		try {
			vertexSource = this.mVertexShaderSource.getShaderSource(pGLState);
			fragmentSource = this.mFragmentShaderSource.getShaderSource(pGLState);
		} catch (final ShaderProgramException e) {
			throw new ShaderProgramLinkException("Error linking ShaderProgram: " + e.getMessage());
		}
		if(vertexSource == null || fragmentSource == null) {
			throw new ShaderProgramLinkException("Error linking ShaderProgram: missing shader source.");
		}
		this.mLinkedVertexShaderSource = vertexSource;
		this.mLinkedFragmentShaderSource = fragmentSource;
		this.mUniformLocations.clear();
		this.mAttributeLocations.clear();
		// No GL linking happens here. Locations come from a regex over both sources, so every
		// declared name counts, used or not, where AndEngine asks GL for the active ones. Uniforms
		// are numbered 0, 1, ... by first appearance, and nonstandard attributes from 7 upward, so
		// PositionColorShaderProgram's single uniform gets 0.
		int nextAttributeLocation = ATTRIBUTE_POSITION_2_LOCATION + 1;
		final Matcher matcher = DECLARATION.matcher(vertexSource + "\n" + fragmentSource);
		while(matcher.find()) {
			final String name = matcher.group(2);
			if("uniform".equals(matcher.group(1))) {
				if(!this.mUniformLocations.containsKey(name)) {
					this.mUniformLocations.put(name, this.mUniformLocations.size());
				}
			} else if(!this.mAttributeLocations.containsKey(name)) {
				final int standard = ShaderProgram.getStandardAttributeLocation(name);
				this.mAttributeLocations.put(name, (standard != LOCATION_INVALID) ? standard : nextAttributeLocation++);
			}
		}
	}

	public void bind(final GLState pGLState, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) throws ShaderProgramException {
		if(!this.mCompiled) {
			this.compile(pGLState);
		}
		if(pVertexBufferObjectAttributes != null) {
			/* The VBO's attribute locations play the part of glBindAttribLocation. */
			for(int i = 0; i < pVertexBufferObjectAttributes.getSize(); i++) {
				final VertexBufferObjectAttribute attribute = pVertexBufferObjectAttributes.getVertexBufferObjectAttribute(i);
				this.mAttributeLocations.put(attribute.getName(), attribute.getLocation());
			}
		}
		if(pGLState != null) {
			pGLState.useProgram(this.mProgramID);
		}
		this.mBound = true;
	}

	public void unbind(final GLState pGLState) throws ShaderProgramException {
		this.mBound = false;
	}

	public void delete(final GLState pGLState) {
		// The GL state is ignored and nothing is freed here, while AndEngine deletes the GL
		// program through the state when it was compiled.
		this.mCompiled = false;
		this.mBound = false;
		this.mProgramID = -1;
	}

	public int getUniformLocation(final String pUniformName) {
		final Integer location = this.mUniformLocations.get(pUniformName);
		if(location == null) {
			throw new ShaderProgramException("Unexpected uniform: '" + pUniformName + "'. Existing uniforms: " + this.mUniformLocations.keySet());
		}
		return location;
	}

	public int getUniformLocationOptional(final String pUniformName) {
		final Integer location = this.mUniformLocations.get(pUniformName);
		return (location == null) ? LOCATION_INVALID : location;
	}

	public int getAttributeLocation(final String pAttributeName) {
		final Integer location = this.mAttributeLocations.get(pAttributeName);
		if(location == null) {
			throw new ShaderProgramException("Unexpected attribute: '" + pAttributeName + "'. Existing attributes: " + this.mAttributeLocations.keySet());
		}
		return location;
	}

	public int getAttributeLocationOptional(final String pAttributeName) {
		final Integer location = this.mAttributeLocations.get(pAttributeName);
		return (location == null) ? LOCATION_INVALID : location;
	}

	private static int getStandardAttributeLocation(final String pName) {
		switch(pName) {
			case ATTRIBUTE_POSITION: return ATTRIBUTE_POSITION_LOCATION;
			case ATTRIBUTE_COLOR: return ATTRIBUTE_COLOR_LOCATION;
			case ATTRIBUTE_NORMAL: return ATTRIBUTE_NORMAL_LOCATION;
			case ATTRIBUTE_TEXTURECOORDINATES: return ATTRIBUTE_TEXTURECOORDINATES_LOCATION;
			case ATTRIBUTE_POSITION_0: return ATTRIBUTE_POSITION_0_LOCATION;
			case ATTRIBUTE_POSITION_1: return ATTRIBUTE_POSITION_1_LOCATION;
			case ATTRIBUTE_POSITION_2: return ATTRIBUTE_POSITION_2_LOCATION;
			default: return LOCATION_INVALID;
		}
	}
}
