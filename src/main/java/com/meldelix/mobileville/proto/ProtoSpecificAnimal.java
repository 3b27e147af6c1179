/*
 * Turns one protoSpecificAnimals row into a Genetics object tied to a parent proto entity. The
 * constructor first reads the entity id. It then looks that entity up through the inherited
 * _protoDatabase and seeds Genetics with its rarity. Finally it fills the colour, pattern and
 * decal settings by column name, passing a fallback to each read.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobileville.entity.Genetics;

public class ProtoSpecificAnimal extends ProtoBase
{
	public static final String TABLE_NAME = "protoSpecificAnimals";

	// All other column names from this proto are part of the Proto Genetics.

	public static final String FIELD_PROTO_ENTITY_ID = "protoEntityId";
	public int _protoEntityId;
	public Genetics _genetics;

	public ProtoSpecificAnimal(Cursor pCursor)
	{
		super(pCursor);
		_protoEntityId = getInt(pCursor, "protoEntityId");
		// _protoEntityId must be read first, and the base constructor must already have set
		// _protoDatabase, because the lookup result is dereferenced at once for its rarity.
		_genetics = new Genetics(_protoDatabase.getProtoEntityById(_protoEntityId).getRarity());
		// The three colour and three pattern indices go through setters, while the channel, scale,
		// alpha and offset values below are written straight into Genetics fields.
		_genetics.setColor1Index(getInt(pCursor, "color1Index", 0));
		_genetics.setColor2Index(getInt(pCursor, "color2Index", 0));
		_genetics.setColor3Index(getInt(pCursor, "color3Index", 0));
		_genetics.setPattern1Index(getInt(pCursor, "pattern1Index", 0));
		_genetics.setPattern2Index(getInt(pCursor, "pattern2Index", 0));
		_genetics.setPattern3Index(getInt(pCursor, "pattern3Index", 0));
		_genetics._patternChannel = getInt(pCursor, "patternChannel", 0);
		_genetics._patternScale = getFloat(pCursor, "patternScale", 0.0f);
		_genetics._patternAlpha = getFloat(pCursor, "patternAlpha", 0.0f);
		_genetics._decalChannel = getInt(pCursor, "decalChannel", 0);
		_genetics._decalScale = getFloat(pCursor, "decalScale", 0.0f);
		_genetics._decalAlpha = getFloat(pCursor, "decalAlpha", 0.0f);
		_genetics._decalOffsetX = getFloat(pCursor, "decalOffsetX", 0.0f);
		_genetics._decalOffsetY = getFloat(pCursor, "decalOffsetY", 0.0f);
		// Pattern and decal both fall back to the same pattern_empty.png image name.
		_genetics._pattern = getString(pCursor, "pattern", "pattern_empty.png");
		_genetics._decal = getString(pCursor, "decal", "pattern_empty.png");
	}

}
