/*
 * Builds per-rarity appearance rules for an animal type from JSON, passed in directly or read from
 * a database cursor, and uses them to roll a Genetics value. Each constructor walks the rarity
 * types, hands the JSON node under each rarity's key to allocateAnimalSchema, and stores the
 * resulting AnimalSchema in a map. Crop entries go into a second map keyed by crop type. Parsing a
 * color registers its index with the shared Genetics._colorTracker.
 * chooseWeightedRandomColorWithRarity later asks that tracker which indexes it offers, so schemas
 * must be constructed before genetics are generated. Patterns and decals are parsed into
 * weight-sorted arrays and drawn by weight.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;
import android.util.Log;

import com.meldelix.mobileville.entity.Genetics;
import com.meldelix.mobileville.entity.GeneticsColorTracker;
import com.meldelix.mobileville.enums.EntityRarityType;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.andengine.util.math.MathUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtoAnimalSchema extends ProtoBase
{
	public static final String TABLE_NAME = "protoAnimalSchema";
	
	// for 'animalschema' json node:
	public static final String FIELD_CROP 						= "crop";
	
	public static final String FIELD_CROP_SILHOUETTE 			= "silhouette";
	public static final String FIELD_CROP_HEADSHOT 				= "headshot";
	
	// individual animal color schema data
	public static final String FIELD_COLOR						= "color";

	/**
	 * Keys of the six color-list nodes under a rarity node; allocateAnimalSchema pairs each with
	 * one tracker index type, COLOR1 to COLOR3 here and PATTERN1 to PATTERN3 below.
	 */
	public static final String FIELD_BASE_COLORS 				= "baseColors";
	public static final String FIELD_SECOND_COLORS 				= "secondColors";
	public static final String FIELD_THIRD_COLORS 				= "thirdColors";
	
	public static final String FIELD_PATTERN_COLORS 			= "patternColors";
	public static final String FIELD_PATTERN_COLORS2 			= "patternColors2";
	public static final String FIELD_PATTERN_COLORS3 			= "patternColors3";

	/**
	 * FIELD_PATTERN is the array key inside a "patterns" object, and FIELD_DECAL plays the same
	 * role inside a "decals" object.
	 */
	public static final String FIELD_PATTERN 					= "pattern";
	public static final String FIELD_PATTERNS 					= "patterns";		// animal schemas either have a patterns array or an object 
	public static final String FIELD_PATTERN_CHANNEL			= "patternChannel";
	public static final String FIELD_PATTERN_CHANNEL_BITMASK	= "patternChannelBitmask";
	private static final String FIELD_MULTI_COLOR_PATTERN		= "multiColorPattern";
	public static final String FIELD_PATTERN_ALPHA_RANGE		= "patternAlphaRange";
	public static final String FIELD_PATTERN_SCALE_RANGE		= "patternScaleRange";
	
	
	public static final String FIELD_DECAL 						= "decal";
	public static final String FIELD_DECALS 					= "decals";		// animal schemas either have a decals array or an object 
	private static final String FIELD_DECAL_CHANNEL				= "decalChannel";
	public static final String FIELD_DECAL_ALPHA_RANGE			= "decalAlphaRange";
	public static final String FIELD_DECAL_SCALE_RANGE			= "decalScaleRange";
	public static final String FIELD_DECAL_OFFSET_X				= "decalOffsetX";
	public static final String FIELD_DECAL_OFFSET_Y				= "decalOffsetY";
	
	public static final String FIELD_FLIP_COLOR_INDEX			= "flipColorIndex";
	public static final String FIELD_FLIP_COLOR_CHANCE			= "flipColorChance";
	
	// for pattern color ranges:
	public static final String FIELD_MIN 						= "min";
	public static final String FIELD_MAX 						= "max";
	
	/**
	 * Every range default is 1.0, so when a range object or one of its bounds is absent, that
	 * bound is 1.0; the decal ranges reuse these pattern defaults.
	 */
	public static final float FIELD_DEFAULT_MIN_PATTERN_ALPHA   = 1.0f;	
	public static final float FIELD_DEFAULT_MAX_PATTERN_ALPHA   = 1.0f;
	public static final float FIELD_DEFAULT_MIN_PATTERN_SCALE   = 1.0f;	
	public static final float FIELD_DEFAULT_MAX_PATTERN_SCALE   = 1.0f;
	
	/**
	 * Inclusive bounds of the random channel draw; PATTERN_CHANNEL_MIN is also the fixed channel
	 * when no random draw is requested and the fallback for patternChannel.
	 */
	private static final int PATTERN_CHANNEL_MIN				= 0;
	private static final int PATTERN_CHANNEL_MAX				= 3;
	public static final int PATTERN_CHANNEL_BITMASK_DEFAULT		= 0xFF;
	private static final int DECAL_CHANNEL_DEFAULT				= 3;
	
	/**
	 * Holds one rarity's parsed settings: a color list per slot, weighted pattern and decal lists,
	 * and min/max ranges for alpha and scale. allocateAnimalSchema fills it and
	 * generateGeneticsWithRarity reads it.
	 */
	private static class AnimalSchema
	{
		public ProtoAnimalColor[] mProtoAnimalBaseColors;
		public ProtoAnimalColor[] mProtoAnimalSecondColors;		
		public ProtoAnimalColor[] mProtoAnimalThirdColors;
		
		private AnimalPattern[] mPatterns;
		public int mPatternChannel;
		public int mPatternChannelBitmask;
		public boolean mMultiColorPattern;
		
		public float mMinPatternAlpha;
		public float mMaxPatternAlpha;
		public float mMinPatternScale;
		public float mMaxPatternScale;
		public ProtoAnimalColor[] mProtoAnimalPatternColors;
		public ProtoAnimalColor[] mProtoAnimalPatternColors2;
		public ProtoAnimalColor[] mProtoAnimalPatternColors3;
		
		private AnimalPattern[] mDecals;
		public int mDecalChannel;
		public float mDecalOffsetX;
		public float mDecalOffsetY;
		public float mMinDecalAlpha;
		public float mMaxDecalAlpha;
		public float mMinDecalScale;
		public float mMaxDecalScale;		
		
		public int mFlipColorIndex;
		public float mFlipColorChance;
		
		/**
		 * One weighted pattern or decal entry, built from a comma-separated string by
		 * parsePatternData; it is a non-static inner class, so each instance is tied to its
		 * enclosing AnimalSchema.
		 */
		private class AnimalPattern
		{			
			public static final float DEFAULT_ANIMAL_PATTERN_WEIGHT = 1.0f;
			public static final float DEFAULT_ANIMAL_PATTERN_SCALE = 1.0f;
			public static final float DEFAULT_ANIMAL_PATTERN_OFFSET_X = 0.0f;
			public static final float DEFAULT_ANIMAL_PATTERN_OFFSET_Y = 0.0f;
			
			public String _filename;
			protected float _scale;
			protected boolean _hasCustomScale = false;
			public float _weight;
			public float _offsetX;
			public float _offsetY;
			protected boolean _hasCustomOffset = false;
			
			/**
			 * Starts at weight 1.0, scale 1.0 and zero offset, so an entry given only a filename
			 * weighs the same as any other unweighted entry in the draw.
			 */
			public AnimalPattern(String filename)
			{
				_filename = filename;
				_scale = DEFAULT_ANIMAL_PATTERN_SCALE;
				_weight = DEFAULT_ANIMAL_PATTERN_WEIGHT;
				_offsetX = DEFAULT_ANIMAL_PATTERN_OFFSET_X;
				_offsetY = DEFAULT_ANIMAL_PATTERN_OFFSET_Y;
			}
			
			public void setScale(float scale)
			{
				_scale = scale;
				_hasCustomScale = true;
			}
			
			/**
			 * Returns the stored scale after setScale; otherwise it draws between two equal
			 * default bounds, which yields 1.0.
			 */
			public float getScale()
			{
				return _hasCustomScale ? _scale : MathUtils.random(DEFAULT_ANIMAL_PATTERN_SCALE, DEFAULT_ANIMAL_PATTERN_SCALE);
			}
			
			public void setOffset(float offsetX, float offsetY)
			{
				_offsetX = offsetX;
				_offsetY = offsetY;
				_hasCustomOffset = true;
			}
			
			public boolean hasCustomOffset()
			{
				return _hasCustomOffset;
			}
		}
		
		// Returns one of the patterns, chosen randomly by weight.
		public AnimalPattern getRandomWeightedPattern()
		{
			return getRandomWeightedAttribute(mPatterns);
		}
		
		public void setPatternsData(JSONArray patternsData)
		{
			mPatterns = parsePatternData(patternsData);
		}
		
		// Returns one of the decals, chosen randomly by weight.
		public AnimalPattern getRandomWeightedDecal()
		{
			return getRandomWeightedAttribute(mDecals);
		}
		
		/**
		 * Weighted draw: sums the weights, picks a target in [0, total], then walks the array
		 * subtracting weights until the target falls within one entry. With weights 3 and 1 the
		 * total is 4. A target of 2.5 returns the first entry. A target of 3.5 exceeds 3, drops to
		 * 0.5 and returns the second. Null or empty input returns null, and the final null covers
		 * a target still left over after the loop.
		 */
		private AnimalPattern getRandomWeightedAttribute(AnimalPattern[] attribute)
		{
			if(attribute == null || attribute.length == 0)
				return null;
			
			float totalWeight = 0.0f;
			for(int i = attribute.length - 1; i >= 0; i--)
			{
				totalWeight += attribute[i]._weight;
			}
			
			float targetWeight = MathUtils.random(0.0f, totalWeight);
			for(int i = 0; i < attribute.length; i++)
			{
				if(targetWeight <= attribute[i]._weight)
				{
					return attribute[i];
				}
				else
				{
					targetWeight -= attribute[i]._weight;
				}
			}
			
			return null;
		}

		public void setDecalsData(JSONArray decalsData)
		{
			mDecals = parsePatternData(decalsData);
		}
		
		/**
		 * Each array entry is a string "file,weight,scale,offsetX,offsetY" whose trailing parts
		 * are optional; "spots.png,2,1.5" yields weight 2, scale 1.5 and zero offsets. Offsets are
		 * read only when all five parts are present, so four parts leave both at 0. A non-numeric
		 * part makes Float.valueOf throw NumberFormatException, which neither constructor catches.
		 * A null array returns null, which the draw treats like an empty list.
		 */
		private AnimalPattern[] parsePatternData(JSONArray patternsData)
		{
			if (patternsData == null)
				return null;

			int numPatterns = patternsData.length();
			AnimalPattern[] pattern = new AnimalPattern[numPatterns];
			for (int i = 0; i < numPatterns; i++)
			{
				String patternDataString = patternsData.optString(i);
				// Blank entries still fill their slot, as a pattern_empty.png entry with the
				// default weight of 1.0, so the result is always as long as the JSON array.
				if(patternDataString == null || patternDataString.length() == 0)
				{
					Log.w(TAG, "Animal Pattern Data specified with bad data: " + patternsData.toString());
					pattern[i] = new AnimalPattern("pattern_empty.png");
				}
				else
				{
					String[] patternComponents = patternDataString.split(",");
					AnimalPattern animalPattern = new AnimalPattern(patternComponents[0]);
					if(patternComponents.length > 1)
					{
						animalPattern._weight = Float.valueOf(patternComponents[1]);
						if(patternComponents.length > 2)
						{
							animalPattern._scale = Float.valueOf(patternComponents[2]);
							if(patternComponents.length > 4)
							{
								animalPattern._offsetX = Float.valueOf(patternComponents[3]);
								animalPattern._offsetY = Float.valueOf(patternComponents[4]);
							}
						}
						
					}
					
					pattern[i] = animalPattern;
				}
			}
		
			// Sort descending by weight
			if(pattern.length > 1)
			{
				// Heavy entries come first, so the walk in getRandomWeightedAttribute tends to
				// stop early; each entry's chance depends only on its weight, not on the order.
				Arrays.sort(pattern, new Comparator<AnimalPattern>()
						{
						   public int compare(AnimalPattern patLeft, AnimalPattern patRight)
						   {
							   return -Float.compare(patLeft._weight, patRight._weight);
						   }
						});
			}
			
			return pattern;
		}
	}
		
	int						mObjectId;
	/**
	 * Holds only rarities whose JSON node was present and, on the cursor path, parsed without a
	 * JSONException; generateGeneticsWithRarity expects an entry for the rarity it is given.
	 */
	Map<EntityRarityType, AnimalSchema> mAnimalSchemasByEntityRarityType = new HashMap<EntityRarityType, AnimalSchema>(EntityRarityType.values().length);
	/**
	 * Crop variants keyed by ProtoAnimalCrop.getType(); a later crop with the same type replaces
	 * the earlier one.
	 */
	private Map<String, ProtoAnimalCrop> mCrops;

	/**
	 * JSON path: a JSONException from a rarity node or a crop aborts construction, and
	 * getJSONArray requires the crop array to exist. A rarity with no node under its getJSONKey()
	 * is left out of the map.
	 */
	public ProtoAnimalSchema(JSONObject pJson) throws JSONException
	{
		super(pJson);

		AnimalSchema animalSchema;
		
		for (EntityRarityType rarityType : EntityRarityType.getTypes())
		{
			JSONObject jsonRarityObject = pJson.optJSONObject(rarityType.getJSONKey());
			animalSchema = allocateAnimalSchema(rarityType, jsonRarityObject);
			if (animalSchema != null)
				mAnimalSchemasByEntityRarityType.put(rarityType, animalSchema);
		}
		
		// Animal Crop JSON Data:
		JSONArray crops = pJson.getJSONArray(FIELD_CROP);
		mCrops = new HashMap<String, ProtoAnimalCrop>(crops.length());
		for(int i = 0; i < crops.length(); i++)
		{
			ProtoAnimalCrop crop = new ProtoAnimalCrop(crops.getJSONObject(i));		
			mCrops.put(crop.getType(), crop);
		}
	}
	
	/**
	 * Cursor path: the same parse, but failures are logged and skipped one item at a time, so a
	 * bad rarity node or crop drops only that item and the rest still load.
	 */
	public ProtoAnimalSchema(Cursor cursor)
	{
		super(cursor);
		
		AnimalSchema animalSchema;
		
		for (EntityRarityType rarityType : EntityRarityType.getTypes())
		{
			JSONObject jsonRarityObject = getJSONObject(cursor, rarityType.getJSONKey());
			animalSchema = null;
			try
			{
				animalSchema = allocateAnimalSchema(rarityType, jsonRarityObject);
			}
			catch (JSONException e)
			{
				Log.e(TAG, "Bad JSON for ProtoAnimalSchema::AnimalSchema::" + rarityType.getKey(), e);
			}
			if (animalSchema != null)
				mAnimalSchemasByEntityRarityType.put(rarityType, animalSchema);
		}
		
		// Animal Crop JSON Data:
		JSONArray crops = getJSONArray(cursor, FIELD_CROP);
		mCrops = new HashMap<String, ProtoAnimalCrop>(crops.length());
		for (int i = 0; i < crops.length(); i++)
		{
			ProtoAnimalCrop crop = null;
			try
			{
				crop = new ProtoAnimalCrop(crops.getJSONObject(i));
			}
			catch (JSONException e)
			{
				Log.e(TAG, "Bad JSON for ProtoAnimalSchema Crop", e);
			}
			if (crop != null)
				mCrops.put(crop.getType(), crop);
		}
	}

	/**
	 * Returns null when the rarity has no node, which the constructors read as no schema for that
	 * rarity. Each field starts from a default and is overwritten only when its key is present, so
	 * a sparse node still yields a complete schema.
	 */
	protected AnimalSchema allocateAnimalSchema(EntityRarityType rarityType, JSONObject jsonRarityObject) throws JSONException
	{
		AnimalSchema animalSchema;
		if (jsonRarityObject == null)
			animalSchema = null;
		else
		{
			animalSchema = new AnimalSchema();
		
			// Parsing each slot also registers its color indexes with the shared tracker under
			// this rarity and slot type; that registration is what later makes them eligible in
			// chooseWeightedRandomColorWithRarity.
			animalSchema.mProtoAnimalBaseColors 		= parseColorsByKey(jsonRarityObject, rarityType, FIELD_BASE_COLORS, GeneticsColorTracker.GeneticsIndexType.COLOR1);
			animalSchema.mProtoAnimalSecondColors 		= parseColorsByKey(jsonRarityObject, rarityType, FIELD_SECOND_COLORS, GeneticsColorTracker.GeneticsIndexType.COLOR2);
			animalSchema.mProtoAnimalThirdColors 		= parseColorsByKey(jsonRarityObject, rarityType, FIELD_THIRD_COLORS, GeneticsColorTracker.GeneticsIndexType.COLOR3);
			animalSchema.mProtoAnimalPatternColors		= parseColorsByKey(jsonRarityObject, rarityType, FIELD_PATTERN_COLORS, GeneticsColorTracker.GeneticsIndexType.PATTERN1);
			animalSchema.mProtoAnimalPatternColors2		= parseColorsByKey(jsonRarityObject, rarityType, FIELD_PATTERN_COLORS2, GeneticsColorTracker.GeneticsIndexType.PATTERN2);
			animalSchema.mProtoAnimalPatternColors3		= parseColorsByKey(jsonRarityObject, rarityType, FIELD_PATTERN_COLORS3, GeneticsColorTracker.GeneticsIndexType.PATTERN3);
		
			// Either use a patterns array under a 'pattern' node, or just consume the patterns directly beneath this level.
			JSONObject jsonPatternObject = jsonRarityObject.optJSONObject(FIELD_PATTERNS);
			JSONArray jsonPatternArray;
			if(jsonPatternObject != null)
			{
				jsonPatternArray = jsonPatternObject.optJSONArray(FIELD_PATTERN);
			}
			else
			{
				jsonPatternArray = jsonRarityObject.optJSONArray(FIELD_PATTERNS);
			}
			animalSchema.setPatternsData(jsonPatternArray);
			
			// Absent keys fall back to channel 0, bitmask 0xFF and a single-color pattern.
			animalSchema.mPatternChannel				= jsonRarityObject.optInt(FIELD_PATTERN_CHANNEL, PATTERN_CHANNEL_MIN);
			animalSchema.mPatternChannelBitmask			= jsonRarityObject.optInt(FIELD_PATTERN_CHANNEL_BITMASK, PATTERN_CHANNEL_BITMASK_DEFAULT);
			animalSchema.mMultiColorPattern				= jsonRarityObject.optBoolean(FIELD_MULTI_COLOR_PATTERN, false);
			
			// Set up defaults then parse them in.
			animalSchema.mMinPatternAlpha = FIELD_DEFAULT_MIN_PATTERN_ALPHA;
			animalSchema.mMaxPatternAlpha = FIELD_DEFAULT_MAX_PATTERN_ALPHA;
			JSONObject jsonAlphaRangeObject = jsonRarityObject.optJSONObject(FIELD_PATTERN_ALPHA_RANGE);
			// A present range object may still omit min or max, and each missing bound falls back
			// on its own, so {"min":0.5} gives a range of 0.5 to 1.0.
			if(jsonAlphaRangeObject != null)
			{
				double min = jsonAlphaRangeObject.optDouble(FIELD_MIN, FIELD_DEFAULT_MIN_PATTERN_ALPHA);
				animalSchema.mMinPatternAlpha = (float)min;
				
				double max = jsonAlphaRangeObject.optDouble(FIELD_MAX, FIELD_DEFAULT_MAX_PATTERN_ALPHA);
				animalSchema.mMaxPatternAlpha = (float)max;
			}
			
			// Set up defaults then parse them in.
			animalSchema.mMinPatternScale = FIELD_DEFAULT_MIN_PATTERN_SCALE;
			animalSchema.mMaxPatternScale = FIELD_DEFAULT_MAX_PATTERN_SCALE;
			JSONObject jsonScaleRangeObject = jsonRarityObject.optJSONObject(FIELD_PATTERN_SCALE_RANGE);
			if(jsonScaleRangeObject != null)
			{
				double min = jsonScaleRangeObject.optDouble(FIELD_MIN, FIELD_DEFAULT_MIN_PATTERN_SCALE);
				animalSchema.mMinPatternScale = (float)min;
				
				double max = jsonScaleRangeObject.optDouble(FIELD_MAX, FIELD_DEFAULT_MAX_PATTERN_SCALE);
				animalSchema.mMaxPatternScale = (float)max;
			}
			
			JSONObject jsonDecalObject = jsonRarityObject.optJSONObject(FIELD_DECALS);
			// The decal fallback reads the "decals" key at the rarity level, as the pattern
			// fallback reads "patterns".
			JSONArray jsonDecalArray = jsonDecalObject != null ? jsonDecalObject.optJSONArray(FIELD_DECAL) : jsonRarityObject.optJSONArray(FIELD_DECALS);
			animalSchema.setDecalsData(jsonDecalArray);
			
			// The decal channel defaults to 3 when the key is absent.
			animalSchema.mDecalChannel				= jsonRarityObject.optInt(FIELD_DECAL_CHANNEL, DECAL_CHANNEL_DEFAULT);
			
			// Decal alpha and scale reuse the pattern defaults of 1.0.
			animalSchema.mMinDecalAlpha = FIELD_DEFAULT_MIN_PATTERN_ALPHA;
			animalSchema.mMaxDecalAlpha = FIELD_DEFAULT_MAX_PATTERN_ALPHA;
			JSONObject jsonDecalAlphaRangeObject = jsonRarityObject.optJSONObject(FIELD_DECAL_ALPHA_RANGE);
			if(jsonDecalAlphaRangeObject != null)
			{
				double min = jsonDecalAlphaRangeObject.optDouble(FIELD_MIN, FIELD_DEFAULT_MIN_PATTERN_ALPHA);
				animalSchema.mMinDecalAlpha = (float)min;
				
				double max = jsonDecalAlphaRangeObject.optDouble(FIELD_MAX, FIELD_DEFAULT_MAX_PATTERN_ALPHA);
				animalSchema.mMaxDecalAlpha = (float)max;
			}
			
			// Set up defaults then parse them in.
			animalSchema.mMinDecalScale = FIELD_DEFAULT_MIN_PATTERN_SCALE;
			animalSchema.mMaxDecalScale = FIELD_DEFAULT_MAX_PATTERN_SCALE;
			JSONObject jsonDecalScaleRangeObject = jsonRarityObject.optJSONObject(FIELD_DECAL_SCALE_RANGE);
			if(jsonDecalScaleRangeObject != null)
			{
				double min = jsonDecalScaleRangeObject.optDouble(FIELD_MIN, FIELD_DEFAULT_MIN_PATTERN_SCALE);
				animalSchema.mMinDecalScale = (float)min;
				
				double max = jsonDecalScaleRangeObject.optDouble(FIELD_MAX, FIELD_DEFAULT_MAX_PATTERN_SCALE);
				animalSchema.mMaxDecalScale = (float)max;
			}		

			// Decal offsets are single values, not ranges, and default to 0.
			double decalOffsetX = jsonRarityObject.optDouble(FIELD_DECAL_OFFSET_X, 0.0);
			animalSchema.mDecalOffsetX = (float)decalOffsetX;
			double decalOffsetY = jsonRarityObject.optDouble(FIELD_DECAL_OFFSET_Y, 0.0);
			animalSchema.mDecalOffsetY = (float)decalOffsetY;
			
			// optString returns an empty string for an absent key, so the index keeps its default
			// of 0. A JSON number comes back as its text, so 2 parses as "2". Text that is not an
			// integer makes the Integer constructor throw NumberFormatException.
			String sFlipColorIndex = jsonRarityObject.optString(FIELD_FLIP_COLOR_INDEX);
			if ((sFlipColorIndex != null) && !sFlipColorIndex.equals(""))
			{
				animalSchema.mFlipColorIndex = new Integer(sFlipColorIndex);
			}
			
			// Follows the flip index: an absent key leaves 0.0, and non-numeric text throws
			// NumberFormatException.
			String sFlipColorChance = jsonRarityObject.optString(FIELD_FLIP_COLOR_CHANCE);
			if ((sFlipColorChance != null) && !sFlipColorChance.equals(""))
			{
				animalSchema.mFlipColorChance = new Float(sFlipColorChance);
			}
		}
		return animalSchema;
	}
	
	/**
	 * Always requests a random draw, using the rarity stored on the prototype entity.
	 */
	public Genetics generateRandomGeneticsWithProtoEntity(ProtoEntity protoEntity)
	{
		return generateGeneticsWithRarity(protoEntity._rarity, true);
	}
	/**
	 * Fills a new Genetics from the rarity's schema: six color slots by weighted choice, then the
	 * pattern and decal settings. With randomPatternDraw false, each slot takes the first color of
	 * the rarity, the channel is 0, pattern and decal are pattern_empty.png, and alpha and scale
	 * take their minimums.
	 */
	public Genetics generateGeneticsWithRarity(EntityRarityType rarityType, boolean randomPatternDraw)
	{
		AnimalSchema schema = mAnimalSchemasByEntityRarityType.get(rarityType);
		
		Genetics genetics = new Genetics(rarityType);
		
		genetics.setColor1Index(chooseWeightedRandomColorWithRarity(rarityType, schema.mProtoAnimalBaseColors, GeneticsColorTracker.GeneticsIndexType.COLOR1, randomPatternDraw));
		genetics.setColor2Index(chooseWeightedRandomColorWithRarity(rarityType, schema.mProtoAnimalSecondColors, GeneticsColorTracker.GeneticsIndexType.COLOR2, randomPatternDraw));
		genetics.setColor3Index(chooseWeightedRandomColorWithRarity(rarityType, schema.mProtoAnimalThirdColors, GeneticsColorTracker.GeneticsIndexType.COLOR3, randomPatternDraw));
		
		genetics.setPattern1Index(chooseWeightedRandomColorWithRarity(rarityType, schema.mProtoAnimalPatternColors, GeneticsColorTracker.GeneticsIndexType.PATTERN1, randomPatternDraw));
		genetics.setPattern2Index(chooseWeightedRandomColorWithRarity(rarityType, schema.mProtoAnimalPatternColors2, GeneticsColorTracker.GeneticsIndexType.PATTERN2, randomPatternDraw));
		genetics.setPattern3Index(chooseWeightedRandomColorWithRarity(rarityType, schema.mProtoAnimalPatternColors3, GeneticsColorTracker.GeneticsIndexType.PATTERN3, randomPatternDraw));

		// AndEngine's random(int, int) draws over the inclusive range, here 0 to 3.
		int channel = (randomPatternDraw ? MathUtils.random(PATTERN_CHANNEL_MIN, PATTERN_CHANNEL_MAX) : PATTERN_CHANNEL_MIN);
		genetics._patternChannel = channel;
		// The weighted pattern draw runs even when randomPatternDraw is false, so it still
		// advances the random generator; the result is then replaced by pattern_empty.png.
		AnimalSchema.AnimalPattern pattern = schema.getRandomWeightedPattern();
		genetics._pattern = (randomPatternDraw && (pattern != null) ? pattern._filename : "pattern_empty.png");
		genetics._multiColorPattern = schema.mMultiColorPattern;
		// Each random float draw lies between the schema's min and max; with the defaults both
		// bounds are 1.0, which gives 1.0.
		genetics._patternAlpha = (randomPatternDraw ? MathUtils.random(schema.mMinPatternAlpha, schema.mMaxPatternAlpha) : schema.mMinPatternAlpha);
		genetics._patternScale = (randomPatternDraw ? MathUtils.random(schema.mMinPatternScale, schema.mMaxPatternScale) : schema.mMinPatternScale);
		
		AnimalSchema.AnimalPattern decal = schema.getRandomWeightedDecal();
		genetics._decal = (randomPatternDraw && (decal != null) ? decal._filename : "pattern_empty.png");
		genetics._decalAlpha = (randomPatternDraw ? MathUtils.random(schema.mMinDecalAlpha, schema.mMaxDecalAlpha) : schema.mMinDecalAlpha);
		genetics._decalScale = (randomPatternDraw ? MathUtils.random(schema.mMinDecalScale, schema.mMaxDecalScale) : schema.mMinDecalScale);
		// Decal offsets are copied unchanged in both modes.
		genetics._decalOffsetX = schema.mDecalOffsetX;
		genetics._decalOffsetY = schema.mDecalOffsetY;
		
		return genetics;
	}

	
	public int getObjectId()
	{
		return mObjectId;
	}

	/** Returns the ProtoAnimalColor array for the given key */
	private ProtoAnimalColor[] parseColorsByKey(JSONObject pJson, EntityRarityType pRarityType, String pKey, GeneticsColorTracker.GeneticsIndexType colorIndexType)
	{
		// The node under pKey holds its colors under "color", either as an array of objects or as
		// a single object, which gives a one-element result. A missing key, a missing "color"
		// entry, or any array element that is not an object yields an empty array. In that last
		// case, the colors parsed before the bad element have already been registered with the
		// tracker.
		ProtoAnimalColor[] protoAnimalColors;
		JSONObject jsonColorTypeObject = pJson.optJSONObject(pKey);
		if (jsonColorTypeObject == null)
		{
			protoAnimalColors = new ProtoAnimalColor[0]; // No color list defined for this key
		}
		else
		{
			JSONArray jsonColorDataArray = jsonColorTypeObject.optJSONArray(FIELD_COLOR);
			if (jsonColorDataArray == null)
			{
				JSONObject jsonColorDataMap = jsonColorTypeObject.optJSONObject(FIELD_COLOR);
				if(jsonColorDataMap == null)
				{
					protoAnimalColors = new ProtoAnimalColor[0];
				}
				else
				{
					protoAnimalColors = new ProtoAnimalColor[1];
					protoAnimalColors[0] = createAndAddNewColor(pRarityType, colorIndexType, jsonColorDataMap);
				}
			}
			else
			{
				protoAnimalColors = new ProtoAnimalColor[jsonColorDataArray.length()];
				for (int i = 0; i < jsonColorDataArray.length(); i++)
				{
					JSONObject jsonColorDataMap = jsonColorDataArray.optJSONObject(i);
					if(jsonColorDataMap == null)
					{
						protoAnimalColors = new ProtoAnimalColor[0];
						break;
					}
					else
					{
						protoAnimalColors[i] = createAndAddNewColor(pRarityType, colorIndexType, jsonColorDataMap);
					}
				}
			}
		}
		return protoAnimalColors;
	}
	
	
	/**
	 * Builds the color from its JSON map and records its index in the shared tracker under this
	 * rarity and slot type, then hands the color back for the caller's array.
	 */
	private ProtoAnimalColor createAndAddNewColor(EntityRarityType pRarityType, GeneticsColorTracker.GeneticsIndexType colorIndexType, JSONObject jsonColorDataMap)
	{
		ProtoAnimalColor protoAnimalColor = new ProtoAnimalColor(jsonColorDataMap, pRarityType);
		Genetics._colorTracker.addColorIndex(pRarityType, colorIndexType, protoAnimalColor.getIndex());
		return protoAnimalColor;
	}



	/**
	 * Returns the index of the chosen color, or 0 when the list is empty or no choice can be made.
	 * Without a random draw it takes the first entry whose rarity matches, and falls through to
	 * the random path if none does. The random path keeps only indexes the tracker offers that
	 * also appear in this list with this rarity, then draws by weight. Example: the tracker offers
	 * 4 and 7, and the list has 4 with weight 1 and 7 with weight 3. The total is 4, and a target
	 * of 2.0 exceeds 1, drops to 1.0 and returns 7.
	 */
	private int chooseWeightedRandomColorWithRarity(EntityRarityType pRarityType, ProtoAnimalColor[] pWhichColors, GeneticsColorTracker.GeneticsIndexType colorIndexType, boolean randomColorDraw)
	{
		int result = 0;
		
		if (pWhichColors != null && pWhichColors.length > 0)
		{
			float totalWeight = 0.0f;

			if(randomColorDraw == false)
			{
				// Without a random draw, take the first color of this rarity.
				for ( int colorPos = 0; colorPos < pWhichColors.length; ++colorPos )
				{
					ProtoAnimalColor color = pWhichColors[colorPos];
					if ( color != null && color.getRarity() == pRarityType)
					{
						return color.getIndex();
					}
				}
			}
			
			int[] bestChoiceColorIndexes = Genetics._colorTracker.getAvailableColors(pRarityType, colorIndexType);
			if( bestChoiceColorIndexes != null && bestChoiceColorIndexes.length > 0)
			{
				// An offered index with no matching color leaves a null slot, which adds no weight
				// and is skipped in the draw.
				ProtoAnimalColor[] bestChoiceColors = new ProtoAnimalColor[bestChoiceColorIndexes.length];
				
				for(int choicePos = 0; choicePos < bestChoiceColorIndexes.length; choicePos++)
				{
					for(int j = 0; j < pWhichColors.length; j++)
					{
						ProtoAnimalColor currColor = pWhichColors[j];
						if(currColor.getRarity() == pRarityType && currColor.getIndex() == bestChoiceColorIndexes[choicePos])
						{
							bestChoiceColors[choicePos] = currColor;
							totalWeight += currColor.getWeight();
							break;
						}
					}
				}
				
				float targetWeight = MathUtils.random(0.0f, totalWeight);
				for(int choicePos = 0; choicePos < bestChoiceColors.length; choicePos++)
				{
					ProtoAnimalColor color = bestChoiceColors[choicePos];
					if(color != null)
					{
						if(targetWeight <= color.getWeight())
						{
							return color.getIndex();
						}
						else
						{
							targetWeight -= color.getWeight();
						}
					}
				}
			}
		}
		return result;
	}	
	
	/**
	 * Returns null when no crop of that type was parsed.
	 */
	public ProtoAnimalCrop getCrop(String pType)
	{
		return mCrops.get(pType);
	}
}
