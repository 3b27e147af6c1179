// Stand-in for the AndEngine 2D engine (org.andengine.*): binary-tree packer. Sources are placed largest side first; each takes its
// size plus 2 x padding, with sourceSpacing between neighbours and borderSpacing around the atlas edge.
package org.andengine.opengl.texture.atlas.buildable.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.source.ITextureAtlasSource;

public class BlackPawnTextureAtlasBuilder<T extends ITextureAtlasSource, A extends ITextureAtlas<T>> implements ITextureAtlasBuilder<T, A> {
	private final int mTextureAtlasBorderSpacing;
	private final int mTextureAtlasSourceSpacing;
	private final int mTextureAtlasSourcePadding;

	public BlackPawnTextureAtlasBuilder(final int pTextureAtlasBorderSpacing, final int pTextureAtlasSourceSpacing, final int pTextureAtlasSourcePadding) {
		this.mTextureAtlasBorderSpacing = pTextureAtlasBorderSpacing;
		this.mTextureAtlasSourceSpacing = pTextureAtlasSourceSpacing;
		this.mTextureAtlasSourcePadding = pTextureAtlasSourcePadding;
	}

	@Override
	public void build(final A pTextureAtlas, final List<T> pTextureAtlasSources) throws TextureAtlasBuilderException {
		final List<T> sources = new ArrayList<T>(pTextureAtlasSources);
		Collections.sort(sources, new Comparator<T>() {
			@Override
			public int compare(final T pA, final T pB) {
				// AndEngine sorts by width, then height, both descending; this stub sorts by
				// longest side, then area, so the packing order and the resulting positions can
				// differ from the library's.
				final int maxSide = Math.max(pB.getTextureWidth(), pB.getTextureHeight()) - Math.max(pA.getTextureWidth(), pA.getTextureHeight());
				return (maxSide != 0) ? maxSide : pB.getTextureWidth() * pB.getTextureHeight() - pA.getTextureWidth() * pA.getTextureHeight();
			}
		});

		final int border = this.mTextureAtlasBorderSpacing;
		final int spacing = this.mTextureAtlasSourceSpacing;
		final int padding = this.mTextureAtlasSourcePadding;
		/* The root is 'spacing' larger than the usable area, so the last source in a row or column needs no trailing gap. */
		final Node root = new Node(border, border, pTextureAtlas.getWidth() - 2 * border + spacing, pTextureAtlas.getHeight() - 2 * border + spacing);
		for(final T source : sources) {
			final Node node = root.insert(source.getTextureWidth() + 2 * padding + spacing, source.getTextureHeight() + 2 * padding + spacing);
			if(node == null) {
				throw new TextureAtlasBuilderException("Could not build: '" + source + "' has no room in " + pTextureAtlas.getWidth() + "x" + pTextureAtlas.getHeight() + " atlas '" + pTextureAtlas + "'.");
			}
			try {
				pTextureAtlas.addTextureAtlasSource(source, node.mX + padding, node.mY + padding, padding);
			} catch (final IllegalArgumentException e) {
				throw new TextureAtlasBuilderException("Could not build: " + e.getMessage(), e);
			}
		}
	}

	private static class Node {
		final int mX, mY, mWidth, mHeight;
		Node mChildA, mChildB;
		boolean mUsed;

		Node(final int pX, final int pY, final int pWidth, final int pHeight) {
			this.mX = pX;
			this.mY = pY;
			this.mWidth = pWidth;
			this.mHeight = pHeight;
		}

		Node insert(final int pWidth, final int pHeight) {
			if(this.mChildA != null) {
				final Node node = this.mChildA.insert(pWidth, pHeight);
				return (node != null) ? node : this.mChildB.insert(pWidth, pHeight);
			}
			if(this.mUsed || pWidth > this.mWidth || pHeight > this.mHeight) {
				return null;
			}
			if(pWidth == this.mWidth && pHeight == this.mHeight) {
				this.mUsed = true;
				return this;
			}
			if(this.mWidth - pWidth > this.mHeight - pHeight) {
				this.mChildA = new Node(this.mX, this.mY, pWidth, this.mHeight);
				this.mChildB = new Node(this.mX + pWidth, this.mY, this.mWidth - pWidth, this.mHeight);
			} else {
				this.mChildA = new Node(this.mX, this.mY, this.mWidth, pHeight);
				this.mChildB = new Node(this.mX, this.mY + pHeight, this.mWidth, this.mHeight - pHeight);
			}
			return this.mChildA.insert(pWidth, pHeight);
		}
	}
}
