/*
 * Loads one protoVisuals row describing how an entity is drawn, reading nearly every column by
 * position. It covers visual type and orientation, texture names, mesh names and scale, animation
 * speed scales, shadow, status bubble, sway and caching. Offsets and anchor point depend on which
 * texture field is present: a header tag reads explicit offsets from columns 13 and 14, while an
 * animation texture alone gets zero offsets and anchor 0.5, 0.0. Animations are attached after
 * construction through addAnimation, and setters can later replace the offsets, tag offsets and
 * min-asset-version flag.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.mobileville.enums.EntityStage;
import com.meldelix.mobileville.enums.VisualOrientation;
import com.meldelix.mobileville.enums.VisualType;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ProtoVisual extends ProtoBase
{
	// Table Name
	public static final String TABLE_NAME = "protoVisuals";

	// Table Column Names
	public static final String FIELD_ANIM_TEXTURE = "animTexture";
	public static final String FIELD_ANIM_SPEED_SCALE = "animSpeedScale";
	public static final String FIELD_ENTITY_STAGE = "entityStage";
	public static final String FIELD_OFFSET_X = "offsetX";
	public static final String FIELD_OFFSET_Y = "offsetY";
	public static final String FIELD_VISUAL_TYPE = "visualType";
	public static final String FIELD_VISUAL_ORIENTATION = "visualOrientation";
	public static final String FIELD_SHADOW = "shadow";
	public static final String FIELD_SHADOW_OFFSET_X = "shadowOffsetX";
	public static final String FIELD_SHADOW_OFFSET_Y = "shadowOffsetY";
	public static final String FIELD_STATUS_BUBBLE_OFFSET_X = "statusBubbleOffsetX";
	public static final String FIELD_STATUS_BUBBLE_OFFSET_Y = "statusBubbleOffsetY";
	public static final String FIELD_Z_ORDER_VERTICAL_OFFSET = "zOrderVerticalOffset";
	public static final String FIELD_PALETTE_TEXTURE = "paletteTexture";
	public static final String FIELD_OFFSET_TAG_X = "offsetTagX";
	public static final String FIELD_OFFSET_TAG_Y = "offsetTagY";
	public static final String FIELD_PROTO_VISUALS_SPRITE_CLASS = "spriteClass";
	public static final String FIELD_SHADER = "shader";
	public static final String FIELD_MESH_NAME = "meshName";
	public static final String FIELD_MESH_SCALE = "meshScale";
	public static final String FIELD_SWAY_MAGNITUDE = "swayMagnitude";
	public static final String FIELD_SWAY_FREQUENCY = "swayFrequency";
	public static final String FIELD_DRAW_IN_BACKGROUND = "drawInBackground";
	public static final String FIELD_SHOULD_CACHE = "shouldCache";
	public static final String FIELD_PROTO_ENTITY_ID = "protoEntityId";

	// Instance Variables
	/**
	 * Name of class for this sprite, or null if not specified.
	 */
	private String mSpriteClassName;
	public String _name;
	public String _headerTag;
	public String mShaderProgramName;
	public String _animTextureName;

	VisualType mVisualType;

	VisualOrientation mVisualOrientation;

	/**
	 * Starts empty in the constructor and is filled only through addAnimation.
	 */
	Set<ProtoAnimation> mProtoAnimations;

	public String _paletteTextureName;

	public String _habitatTextureName;

	/**
	 * Parsed from a JSON array in column 10, or wrapped from a plain string in that column; null
	 * when the column yields neither.
	 */
	private String[] mMeshNames;

	/**
	 * Read with a fallback of 1.0f.
	 */
	float mMeshScale;

	/**
	 * ProtoAnimation speed scales
	 */
	private float[] mAnimationSpeedScales;

	public int _width;
	public int _height;

	float mProtoOffsetTagX;
	float mProtoOffsetTagY;

	// Entity Stages
	private EntityStage mEntityStage;

	// Offsets
	public int mProtoOffsetX;
	public int mProtoOffsetY;
	/**
	 * The anchor is set only in the header-tag and animation-texture branches; in any other case
	 * it keeps Java's default of 0.
	 */
	float mAnchorPointX;
	float mAnchorPointY;
	/**
	 * Stays 0 unless column 28 holds a non-null, non-zero value.
	 */
	int mZOrderVerticalOffset;

	// Shadows
	int mShadow;
	public int mShadowOffsetX;
	public int mShadowOffsetY;

	// Status Bubble
	public int mStatusBubbleOffsetX;
	public int mStatusBubbleOffsetY;

	public float mSwayMagnitude;
	public float mSwayFrequency;
	public boolean mDrawInBackground;
	public boolean mShouldCache; // Should this visual object's bitmap be cached

	/**
	 * Keeps track of version matching on resources
	 */
	public boolean _minAssetVersionMet;

	public int _protoEntityID;

	public ProtoVisual(Cursor pCursor)
	{
		super(pCursor);

		// Column positions below must match the query's column order. The status bubble X offset
		// is the only value here read by name.
		_protoEntityID = getInt(pCursor, 2);

		mVisualType = VisualType.getEntityTypeByKey(getString(pCursor, 27));

		mVisualOrientation = VisualOrientation.getEntityTypeByKey(getString(pCursor, 26));

		mProtoAnimations = new HashSet<ProtoAnimation>();

		_headerTag = getString(pCursor, 9, null);

		mSpriteClassName = getString(pCursor, 22, null);

		mShaderProgramName = getString(pCursor, 17, null);

		_animTextureName = getString(pCursor, 4, null);

		_paletteTextureName = getString(pCursor, 15, null);

		_habitatTextureName = getString(pCursor, 8, null);

		// Column 10 is first tried as a JSON array. If that gives null, the same column is re-read
		// as a plain string and wrapped in a one-element array.
		JSONArray jMeshNames = getJSONArray(pCursor, 10, null);
		if (jMeshNames != null)
		{
			try
			{
				int meshNameCount = jMeshNames.length();
				// The array is allocated before the loop, so if an element fails to read, the
				// slots after it stay null.
				mMeshNames = new String[meshNameCount];
				for (int i = 0; i < meshNameCount; i++)
				{
					mMeshNames[i] = jMeshNames.getString(i);
				}
			}
			catch (JSONException e)
			{
				Log.e(TAG, "Bad JSON data for meshNames:", e);
			}
		}
		else
		{
			// Could be a single plain mesh name
			String legacyMeshNames = getString(pCursor, 10, null);
			if (legacyMeshNames != null)
			{
				mMeshNames =
					new String[]
					{
						legacyMeshNames
					};
			}
		}

		mMeshScale = getFloat(pCursor, 11, 1.0f);

		JSONArray jAnimSpeedScales = getJSONArray(pCursor, 3, null);
		if (jAnimSpeedScales != null)
		{
			try
			{
				int animationSpeedScaleCount = jAnimSpeedScales.length();
				// Elements are fetched as strings and then parsed, so plain and quoted numbers
				// both work; for example, [1, "0.5"] yields {1.0f, 0.5f}. If an element fails to
				// parse, the slots from there on stay 0.
				mAnimationSpeedScales = new float[animationSpeedScaleCount];
				for (int i = 0; i < animationSpeedScaleCount; i++)
				{
					mAnimationSpeedScales[i] = Float.parseFloat(jAnimSpeedScales.getString(i));
				}
			}
			catch (NumberFormatException nfe)
			{
				Log.e(TAG, "Bad Number data for animSpeedScale", nfe);
			}
			catch (JSONException e)
			{
				Log.e(TAG, "Bad JSON data for animSpeedScale", e);
			}
		}

		mShadow = getInt(pCursor, 18, 0);
		mShadowOffsetX = getInt(pCursor, 19, 0);
		mShadowOffsetY = getInt(pCursor, 20, 0);
		mStatusBubbleOffsetX = getInt(pCursor, FIELD_STATUS_BUBBLE_OFFSET_X, 0);
		mStatusBubbleOffsetY = getInt(pCursor, 23, 0);

		// TextUtils.isEmpty covers both null and "", and either one leaves mEntityStage null.
		String pEntityStage = getString(pCursor, 7);
		if (!TextUtils.isEmpty(pEntityStage))
		{
			mEntityStage = EntityStage.getEntityStageByKey(pEntityStage);
		}

		if (_headerTag != null)
		{
			// Retrieve the proto offset.
			boolean xNotNull = notNull(pCursor, 13);
			boolean yNotNull = notNull(pCursor, 14);

			int xOffset = getInt(pCursor, 13);
			int yOffset = getInt(pCursor, 14);

			// If missing or zero, use the default offset and anchor point
			if (!xNotNull || !yNotNull || (xOffset == 0 && yOffset == 0))
			{
				mProtoOffsetX = 0;
				mProtoOffsetY = 0;

				mAnchorPointX = 0.5f;
				mAnchorPointY = 0.0f;
			}
			else
			{
				mProtoOffsetX = xOffset;
				mProtoOffsetY = yOffset;

				// Example: with xOffset 3 and yOffset 0, mProtoOffsetX is 3, so getAnchorPointX(3,
				// 3, 1) gives 6.0, and getAnchorPointY(0, 0, 1) gives (1 - 0) / 1 = 1.0.
				mAnchorPointX = getAnchorPointX(mProtoOffsetX, xOffset, 1);
				mAnchorPointY = getAnchorPointY(mProtoOffsetY, yOffset, 1);
			}

			// Retrieve the proto offset and convert them to floats.
			xNotNull = notNull(pCursor, 13);
			yNotNull = notNull(pCursor, 14);

			xOffset = getInt(pCursor, 13);
			yOffset = getInt(pCursor, 14);

			// If missing or zero, set to 0
			if (!xNotNull || !yNotNull || (xOffset == 0 && yOffset == 0))
			{
				mProtoOffsetTagX = 0;
				mProtoOffsetTagY = 0;
			}
			else
			{
				mProtoOffsetTagX = xOffset;
				mProtoOffsetTagY = yOffset;
			}
		}
		else if (_animTextureName != null)
		{
			mProtoOffsetX = 0;
			mProtoOffsetY = 0;

			mAnchorPointX = 0.5f;
			mAnchorPointY = 0.0f;
		}
		else if (_habitatTextureName != null)
		{
		}

		boolean vertOffsetNotNull = notNull(pCursor, 28);
		int vertOffset = getInt(pCursor, 28);
		if (vertOffsetNotNull && vertOffset != 0)
		{
			mZOrderVerticalOffset = vertOffset;
		}

		mSwayMagnitude = getFloat(pCursor, 25, 0.0f);
		mSwayFrequency = getFloat(pCursor, 24, 0.0f);
		// The fallbacks are: not drawn in the background, and cached unless column 21 says
		// otherwise.
		mDrawInBackground = getBoolean(pCursor, 6, false);
		mShouldCache = getBoolean(pCursor, 21, true);
	}

	public void addAnimation(ProtoAnimation pProtoAnimation)
	{
		mProtoAnimations.add(pProtoAnimation);
	}

	public void upconvertSpriteSheets(Set<?> pSpriteSheetSet)
	{
		return;
	}

	public EntityStage getEntityStage()
	{
		return mEntityStage;
	}

	public int getShadow()
	{
		return mShadow;
	}

	public boolean hasMeshNames()
	{
		// True for more than one name, or for a single non-empty one; for example, [""] gives
		// false and ["a", ""] gives true.
		return ((mMeshNames != null) && (mMeshNames.length > 0) && ((mMeshNames.length > 1) || (mMeshNames[0].length() > 0)));
	}

	public String[] getMeshNames()
	{
		return mMeshNames;
	}

	public float[] getAnimationSpeedScales()
	{
		return mAnimationSpeedScales;
	}

	public float getMeshScale()
	{
		return mMeshScale;
	}

	public String getAnimationTextureName()
	{
		return _animTextureName;
	}

	public String getPaletteTextureName()
	{
		return _paletteTextureName;
	}

	public float getProtoOffsetTagX()
	{
		return mProtoOffsetTagX;
	}

	public float getProtoOffsetTagY()
	{
		return mProtoOffsetTagY;
	}

	/**
	 * Replaces the values the constructor derived from columns 13 and 14.
	 */
	public void setProtoOffsetTag(float pProtoOffsetTagX, float pProtoOffsetTagY)
	{
		mProtoOffsetTagX = pProtoOffsetTagX;
		mProtoOffsetTagY = pProtoOffsetTagY;
	}

	public int getProtoOffsetX()
	{
		return mProtoOffsetX;
	}

	public int getProtoOffsetY()
	{
		return mProtoOffsetY;
	}

	public void setProtoOffset(int pProtoOffsetX, int pProtoOffsetY)
	{
		mProtoOffsetX = pProtoOffsetX;
		mProtoOffsetY = pProtoOffsetY;
	}

	/**
	 * Retrieve the shader program name for this entity
	 * @return String name of the shader program to use for rendering, or null if not specified
	 */
	public String getShaderProgramName()
	{
		return mShaderProgramName;
	}

	public int getWidth()
	{
		return 1;
	}

	public int getHeight()
	{
		return 1;
	}

	public boolean hasSpriteClassName()
	{
		return ((mSpriteClassName != null) && (mSpriteClassName.length() > 0));
	}

	/**
	 * Returns the sprite class name (or null if not specified)
	 * @return String class name of the class to use for rendering, or null
	 */
	public String getSpriteClassName()
	{
		return mSpriteClassName;
	}

	public VisualOrientation getVisualOrientation()
	{
		return mVisualOrientation;
	}

	public VisualType getVisualType()
	{
		return mVisualType;
	}

	public int getZOrderVerticalOffset()
	{
		return mZOrderVerticalOffset;
	}

	/**
	 * Starts false, and only setMinAssetVersionMet changes it.
	 */
	public boolean isMinAssetVersionMet()
	{
		return _minAssetVersionMet;
	}

	public void setMinAssetVersionMet(boolean pMinAssetVersionMet)
	{
		_minAssetVersionMet = pMinAssetVersionMet;
	}

	/**
	 * Adds the two values and divides by width, so with width 1 the result is just x + y.
	 */
	private static final float getAnchorPointX(int x, int y, int width)
	{
		float xp = x + y;
		return xp / width;
	}

	/**
	 * Computes (height - (x + y)) / height; for example, x 2, y 2 and height 1 give -3.0.
	 */
	private static final float getAnchorPointY(int x, int y, int height)
	{
		float yp = height - (x + y);
		return yp / height;
	}
}
