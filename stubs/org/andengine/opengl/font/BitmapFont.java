// Stand-in for the AndEngine 2D engine (org.andengine.*): an AngelCode BMFont (text .fnt) from the
// assets. The "common", "page", "char" and "kerning" lines are read; each page image (relative to the
// .fnt's folder) becomes a BitmapTexture whose size is read from the image.
package org.andengine.opengl.font;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.res.AssetManager;

import org.andengine.opengl.font.exception.FontException;
import org.andengine.opengl.font.exception.LetterNotFoundException;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;

public class BitmapFont implements IFont {
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S+)");

	private final TextureManager mTextureManager;
	private final String mAssetPath;
	private int mLineHeight;
	private int mBase;
	private int mScaleWidth = 1;
	private int mScaleHeight = 1;
	private BitmapTexture[] mPages = new BitmapTexture[0];
	private final HashMap<Character, Letter> mCharacterToLetterMap = new HashMap<Character, Letter>();

	public BitmapFont(final TextureManager pTextureManager, final AssetManager pAssetManager, final String pAssetPath) {
		this(pTextureManager, pAssetManager, pAssetPath, BitmapTextureFormat.RGBA_8888, TextureOptions.DEFAULT);
	}

	public BitmapFont(final TextureManager pTextureManager, final AssetManager pAssetManager, final String pAssetPath, final TextureOptions pTextureOptions) {
		this(pTextureManager, pAssetManager, pAssetPath, BitmapTextureFormat.RGBA_8888, pTextureOptions);
	}

	public BitmapFont(final TextureManager pTextureManager, final AssetManager pAssetManager, final String pAssetPath, final BitmapTextureFormat pBitmapTextureFormat, final TextureOptions pTextureOptions) throws FontException {
		this.mTextureManager = pTextureManager;
		this.mAssetPath = pAssetPath;
		final String directory = pAssetPath.substring(0, pAssetPath.lastIndexOf('/') + 1);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(pAssetManager.open(pAssetPath), "UTF-8"));
			String line;
			// The lines are matched by tag in any order, and unknown tags such as info are
			// skipped, whereas AndEngine's BitmapFont reads them in a fixed order that starts with
			// the info line.
			while((line = reader.readLine()) != null) {
				line = line.trim();
				final int space = line.indexOf(' ');
				final String tag = (space < 0) ? line : line.substring(0, space);
				final HashMap<String, String> values = BitmapFont.parseAttributes(line);
				if(tag.equals("common")) {
					this.mLineHeight = BitmapFont.getInt(values, "lineHeight");
					this.mBase = BitmapFont.getInt(values, "base");
					this.mScaleWidth = Math.max(1, BitmapFont.getInt(values, "scaleW"));
					this.mScaleHeight = Math.max(1, BitmapFont.getInt(values, "scaleH"));
					this.mPages = new BitmapTexture[Math.max(1, BitmapFont.getInt(values, "pages"))];
					if(BitmapFont.getInt(values, "packed") != 0) {
						throw new FontException("Packed BitmapFonts are not supported: " + pAssetPath);
					}
				} else if(tag.equals("page")) {
					final int id = BitmapFont.getInt(values, "id");
					if(id < 0 || id >= this.mPages.length) {
						throw new FontException("Page id " + id + " out of range in " + pAssetPath);
					}
					final String file = directory + BitmapFont.getString(values, "file");
					this.mPages[id] = new BitmapTexture(pTextureManager, pBitmapTextureFormat, pTextureOptions) {
						@Override
						protected InputStream onGetInputStream() throws IOException {
							return pAssetManager.open(file);
						}

						@Override
						public String toString() {
							return "BitmapTexture@(" + file + ")";
						}
					};
				} else if(tag.equals("char")) {
					final char character = (char) BitmapFont.getInt(values, "id");
					final int x = BitmapFont.getInt(values, "x");
					final int y = BitmapFont.getInt(values, "y");
					final int width = BitmapFont.getInt(values, "width");
					final int height = BitmapFont.getInt(values, "height");
					final float u = (float) x / this.mScaleWidth;
					final float v = (float) y / this.mScaleHeight;
					final float u2 = (float) (x + width) / this.mScaleWidth;
					final float v2 = (float) (y + height) / this.mScaleHeight;
					this.mCharacterToLetterMap.put(character, new Letter(character, BitmapFont.getInt(values, "xadvance"), width, height, x, y, BitmapFont.getInt(values, "xoffset"), BitmapFont.getInt(values, "yoffset"), u, v, u2, v2));
				} else if(tag.equals("kerning")) {
					final Letter first = this.mCharacterToLetterMap.get((char) BitmapFont.getInt(values, "first"));
					if(first != null) {
						first.addKerning((char) BitmapFont.getInt(values, "second"), BitmapFont.getInt(values, "amount"));
					}
				}
			}
		} catch (final IOException e) {
			throw new FontException("Failed loading BitmapFont '" + pAssetPath + "': " + e);
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
					// ignored
				}
			}
		}
		for(int i = 0; i < this.mPages.length; i++) {
			if(this.mPages[i] == null) {
				throw new FontException("Missing page " + i + " in BitmapFont '" + pAssetPath + "'.");
			}
		}
	}

	private static HashMap<String, String> parseAttributes(final String pLine) {
		final HashMap<String, String> values = new HashMap<String, String>();
		final Matcher matcher = ATTRIBUTE.matcher(pLine);
		while(matcher.find()) {
			String value = matcher.group(2);
			if(value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			values.put(matcher.group(1), value);
		}
		return values;
	}

	private static String getString(final HashMap<String, String> pValues, final String pKey) {
		final String value = pValues.get(pKey);
		if(value == null) {
			throw new FontException("Missing attribute '" + pKey + "' in BitmapFont file.");
		}
		return value;
	}

	private static int getInt(final HashMap<String, String> pValues, final String pKey) {
		final String value = pValues.get(pKey);
		if(value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value);
		} catch (final NumberFormatException e) {
			throw new FontException("Bad value '" + value + "' of attribute '" + pKey + "' in BitmapFont file.");
		}
	}

	public String getAssetPath() { return this.mAssetPath; }
	public TextureManager getTextureManager() { return this.mTextureManager; }
	public int getBase() { return this.mBase; }
	public int getPageCount() { return this.mPages.length; }
	public BitmapTexture getPage(final int pIndex) { return this.mPages[pIndex]; }
	public int getLetterCount() { return this.mCharacterToLetterMap.size(); }
	@Override public ITexture getTexture() { return this.mPages[0]; }
	@Override public float getLineHeight() { return this.mLineHeight; }

	@Override
	public Letter getLetter(final char pCharacter) throws LetterNotFoundException {
		final Letter letter = this.mCharacterToLetterMap.get(pCharacter);
		if(letter == null) {
			throw new LetterNotFoundException("Letter '" + pCharacter + "' not found in BitmapFont '" + this.mAssetPath + "'.");
		}
		return letter;
	}

	@Override
	public void load() {
		for(final BitmapTexture page : this.mPages) {
			page.load();
		}
	}

	@Override
	public void unload() {
		for(final BitmapTexture page : this.mPages) {
			page.unload();
		}
	}
}
