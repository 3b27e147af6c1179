// Stand-in for the AndEngine 2D engine (org.andengine.*): a texture as an inert holder of its size,
// format, options and loaded state.
package org.andengine.opengl.texture;

import java.io.IOException;

import org.andengine.opengl.util.GLState;

public interface ITexture {
	public int getWidth();
	public int getHeight();
	public int getHardwareTextureID();
	public boolean isLoadedToHardware();
	public void setNotLoadedToHardware();
	public boolean isUpdateOnHardwareNeeded();
	public void setUpdateOnHardwareNeeded(final boolean pUpdateOnHardwareNeeded);
	/** Registers with the TextureManager and loads at once (there is no GL thread to wait for). */
	public void load();
	public void load(final GLState pGLState) throws IOException;
	public void unload();
	public void unload(final GLState pGLState);
	public void loadToHardware(final GLState pGLState) throws IOException;
	public void unloadFromHardware(final GLState pGLState);
	public void reloadToHardware(final GLState pGLState) throws IOException;
	public void bind(final GLState pGLState);
	public void bind(final GLState pGLState, final int pGLActiveTexture);
	public TextureOptions getTextureOptions();
	public PixelFormat getPixelFormat();
	public int getTextureMemorySize();
}
