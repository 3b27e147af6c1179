// Stand-in for the AndEngine TexturePacker extension (org.andengine.extension.texturepacker.*): SAX
// handler for the sprite-sheet XML:
//   <texture file= [version= width= height=] minfilter= magfilter= wraps= wrapt= premultiplyalpha= type= pixelformat=>
//     <textureregion id= src= x= y= width= height= rotated= trimmed= srcx= srcy= srcwidth= srcheight=/>
// The image named by 'file' is opened through onGetInputStream(file) and its size read from the image.
// Missing required attributes, unknown values, a pvr type or an unreadable image are a
// TexturePackParseException. getTexturePack() is non-null once </texture> was read.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.io.IOException;
import java.io.InputStream;

import android.opengl.GLES20;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class TexturePackParser extends DefaultHandler {
	public static final String TAG_TEXTURE = "texture";
	public static final String TAG_TEXTUREREGION = "textureregion";

	private final TextureManager mTextureManager;
	private ITexture mTexture;
	private TexturePackTextureRegionLibrary mTextureRegionLibrary;
	private TexturePack mTexturePack;
	private int mNextRegionID;

	public TexturePackParser(final TextureManager pTextureManager) {
		this.mTextureManager = pTextureManager;
	}

	public TexturePack getTexturePack() {
		return this.mTexturePack;
	}

	protected abstract InputStream onGetInputStream(final String pFilename) throws IOException;

	@Override
	public void startDocument() throws SAXException {
		this.mTexture = null;
		this.mTextureRegionLibrary = null;
		this.mTexturePack = null;
		this.mNextRegionID = 0;
	}

	@Override
	public void startElement(final String pUri, final String pLocalName, final String pQualifiedName, final Attributes pAttributes) throws SAXException {
		final String name = (pLocalName != null && pLocalName.length() > 0) ? pLocalName : pQualifiedName;
		if(TAG_TEXTURE.equals(name)) {
			if(this.mTexture != null) {
				throw new TexturePackParseException("Only one <texture> per file.");
			}
			this.mTextureRegionLibrary = new TexturePackTextureRegionLibrary(16);
			this.mTexture = this.parseTexture(pAttributes);
		} else if(TAG_TEXTUREREGION.equals(name)) {
			if(this.mTexture == null) {
				throw new TexturePackParseException("<textureregion> outside <texture>.");
			}
			final int x = TexturePackParser.getInt(pAttributes, "x");
			final int y = TexturePackParser.getInt(pAttributes, "y");
			final int width = TexturePackParser.getInt(pAttributes, "width");
			final int height = TexturePackParser.getInt(pAttributes, "height");
			final int id = TexturePackParser.getInt(pAttributes, "id", this.mNextRegionID);
			this.mNextRegionID = id + 1;
			final String source = TexturePackParser.getString(pAttributes, "src");
			final boolean rotated = TexturePackParser.getBoolean(pAttributes, "rotated", false);
			final boolean trimmed = TexturePackParser.getBoolean(pAttributes, "trimmed", false);
			final int sourceX = TexturePackParser.getInt(pAttributes, "srcx", 0);
			final int sourceY = TexturePackParser.getInt(pAttributes, "srcy", 0);
			final int sourceWidth = TexturePackParser.getInt(pAttributes, "srcwidth", width);
			final int sourceHeight = TexturePackParser.getInt(pAttributes, "srcheight", height);
			this.mTextureRegionLibrary.put(new TexturePackerTextureRegion(this.mTexture, x, y, width, height, id, source, rotated, trimmed, sourceX, sourceY, sourceWidth, sourceHeight));
		}
	}

	@Override
	public void endElement(final String pUri, final String pLocalName, final String pQualifiedName) throws SAXException {
		final String name = (pLocalName != null && pLocalName.length() > 0) ? pLocalName : pQualifiedName;
		if(TAG_TEXTURE.equals(name)) {
			this.mTexturePack = new TexturePack(this.mTexture, this.mTextureRegionLibrary);
		}
	}

	private ITexture parseTexture(final Attributes pAttributes) throws SAXException {
		final String file = TexturePackParser.getString(pAttributes, "file");
		final String type = TexturePackParser.getString(pAttributes, "type", "bitmap").toLowerCase(java.util.Locale.US);
		// Only bitmap sheets load in this stub, whereas the AndEngine TexturePacker extension also
		// builds PVR textures from this attribute.
		if(!type.equals("bitmap")) {
			throw new TexturePackParseException("Unsupported texture type '" + type + "' of '" + file + "'.");
		}
		final TextureOptions textureOptions = new TextureOptions(
				TexturePackParser.parseFilter(TexturePackParser.getString(pAttributes, "minfilter", "nearest")),
				TexturePackParser.parseFilter(TexturePackParser.getString(pAttributes, "magfilter", "nearest")),
				TexturePackParser.parseWrap(TexturePackParser.getString(pAttributes, "wrapt", "clamp_to_edge")),
				TexturePackParser.parseWrap(TexturePackParser.getString(pAttributes, "wraps", "clamp_to_edge")),
				TexturePackParser.getBoolean(pAttributes, "premultiplyalpha", false));
		final BitmapTextureFormat format;
		try {
			format = BitmapTextureFormat.valueOf(TexturePackParser.getString(pAttributes, "pixelformat", "RGBA_8888").toUpperCase(java.util.Locale.US));
		} catch (final IllegalArgumentException e) {
			throw new TexturePackParseException("Unexpected pixelformat: '" + pAttributes.getValue("pixelformat") + "'.");
		}
		try {
			return new BitmapTexture(this.mTextureManager, format, textureOptions) {
				@Override
				protected InputStream onGetInputStream() throws IOException {
					return TexturePackParser.this.onGetInputStream(file);
				}

				@Override
				public String toString() {
					return "BitmapTexture@(" + file + ")";
				}
			};
		} catch (final IOException e) {
			throw new TexturePackParseException("Could not read the image '" + file + "': " + e.getMessage(), e);
		}
	}

	private static int parseFilter(final String pValue) throws TexturePackParseException {
		switch(pValue.toLowerCase(java.util.Locale.US)) {
			case "nearest": return GLES20.GL_NEAREST;
			case "linear": return GLES20.GL_LINEAR;
			case "linear_mipmap_linear": return GLES20.GL_LINEAR_MIPMAP_LINEAR;
			case "linear_mipmap_nearest": return GLES20.GL_LINEAR_MIPMAP_NEAREST;
			case "nearest_mipmap_linear": return GLES20.GL_NEAREST_MIPMAP_LINEAR;
			case "nearest_mipmap_nearest": return GLES20.GL_NEAREST_MIPMAP_NEAREST;
			default: throw new TexturePackParseException("Unexpected filter: '" + pValue + "'.");
		}
	}

	private static int parseWrap(final String pValue) throws TexturePackParseException {
		switch(pValue.toLowerCase(java.util.Locale.US)) {
			case "clamp": case "clamp_to_edge": return GLES20.GL_CLAMP_TO_EDGE;
			case "repeat": return GLES20.GL_REPEAT;
			case "mirrored_repeat": return GLES20.GL_MIRRORED_REPEAT;
			default: throw new TexturePackParseException("Unexpected wrap: '" + pValue + "'.");
		}
	}

	private static String value(final Attributes pAttributes, final String pName) {
		final String value = pAttributes.getValue(pName);
		return (value != null) ? value : pAttributes.getValue("", pName);
	}

	private static String getString(final Attributes pAttributes, final String pName) throws TexturePackParseException {
		final String value = TexturePackParser.value(pAttributes, pName);
		if(value == null) {
			throw new TexturePackParseException("Missing attribute '" + pName + "'.");
		}
		return value;
	}

	private static String getString(final Attributes pAttributes, final String pName, final String pDefault) {
		final String value = TexturePackParser.value(pAttributes, pName);
		return (value == null) ? pDefault : value;
	}

	private static int getInt(final Attributes pAttributes, final String pName) throws TexturePackParseException {
		return TexturePackParser.toInt(pName, TexturePackParser.getString(pAttributes, pName));
	}

	private static int getInt(final Attributes pAttributes, final String pName, final int pDefault) throws TexturePackParseException {
		final String value = TexturePackParser.value(pAttributes, pName);
		return (value == null) ? pDefault : TexturePackParser.toInt(pName, value);
	}

	private static int toInt(final String pName, final String pValue) throws TexturePackParseException {
		try {
			return Integer.parseInt(pValue.trim());
		} catch (final NumberFormatException e) {
			throw new TexturePackParseException("Attribute '" + pName + "' is not an int: '" + pValue + "'.");
		}
	}

	private static boolean getBoolean(final Attributes pAttributes, final String pName, final boolean pDefault) throws TexturePackParseException {
		final String value = TexturePackParser.value(pAttributes, pName);
		if(value == null) {
			return pDefault;
		} else if(value.equalsIgnoreCase("true")) {
			return true;
		} else if(value.equalsIgnoreCase("false")) {
			return false;
		}
		throw new TexturePackParseException("Attribute '" + pName + "' is not a boolean: '" + value + "'.");
	}
}
