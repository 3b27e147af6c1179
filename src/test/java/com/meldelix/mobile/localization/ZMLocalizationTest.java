/*
 * Each test gets a fresh in-memory database from create(null), holding rows keyed by package, key
 * and form, and a ZMLocalization built on it and initialized for "en" before any lookup.
 */
package com.meldelix.mobile.localization;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The localization rules the screens rest on: tokens, proto keys, plural forms, server overrides. */
@RunWith(RobolectricTestRunner.class)
public class ZMLocalizationTest {
	private ZMLocalization _loc;

	@Before
	public void setUp() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// form defaults to '' and is part of the primary key, so one key may carry several forms,
		// as Coin does with four.
		db.execSQL("CREATE TABLE strings (package TEXT, key TEXT, form TEXT NOT NULL DEFAULT '', value TEXT, PRIMARY KEY (package, key, form))");
		db.execSQL("INSERT INTO strings VALUES ('Main','CollectInText','','Collect in {time} at {place}'),"
				+ "('proto_entities','2001_proto_name','','Giraffe'),"
				+ "('Main','Coin','','Coin'),('Main','Coin','plural','{count} Coins'),('Main','Coin','singular','{count} Coin'),"
				+ "('Main','Coin','definite,singular','the Coin')");
		_loc = new ZMLocalization(db);
		_loc.initializeLocalization("en");
	}

	@Test
	public void translateFillsNamedTokensAndFallsBackToTheKey() {
		// Only the token named by the pair "time" → "5m" is filled; {place}, which has no pair,
		// stays as written.
		assertEquals("Collect in 5m at {place}", _loc.translate("Main", "CollectInText", "time", "5m"));
		// The proto lookup joins id and field into "2001_proto_name", the key of the Giraffe row.
		assertEquals("Giraffe", _loc.translateProto("proto_entities", "proto_name", 2001));
		// A missing key comes back as the key itself rather than null or empty.
		assertEquals("NoSuchKey", _loc.translate("Main", "NoSuchKey"));
	}

	@Test
	public void tokenPicksTheFormWithTheMostWantedTags() {
		// Count 3 picks the plural row and count 1 the singular row; adding "definite" makes
		// "definite,singular" the best match, and with no count and no tags the untagged '' row is
		// used.
		assertEquals("3 Coins", _loc.translateToken("Main", "Coin", 3).getText());
		assertEquals("1 Coin", _loc.translateToken("Main", "Coin", 1).getText());
		assertEquals("the Coin", _loc.translateToken("Main", "Coin", 1, "definite").getText());
		assertEquals("Coin", _loc.translateToken("Main", "Coin").getText());
	}

	@Test
	public void sessionStringsOverrideTheDatabase() throws Exception {
		// The session JSON nests package, then key, under "localization"; its value replaces the
		// database row for that key.
		_loc.initializeLocalization(new JSONObject("{\"localization\":{\"proto_entities\":{\"2001_proto_name\":\"Tall Giraffe\"}}}"));
		assertEquals("Tall Giraffe", _loc.translateProto("proto_entities", "proto_name", 2001));
	}
}
