/*
 * Describes a non-player character read from a database row: names, flags, a proto entity id and a
 * picture base path. The display name and the linked entity are computed on first request and
 * cached. Picture URLs are built by appending a suffix to the stored base path.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

import com.meldelix.mobileville.proto.database.ProtoDatabase;

public class ProtoNpc extends ProtoBase {

	private static final String MALE = "male";

	public static final String FIELD_FIRST_NAME = "firstName";

	public static final String FIELD_LAST_NAME = "lastName";

	public static final String FIELD_PROTO_ENTITY_ID = "protoEntityId";

	public static final String FIELD_GENDER = "gender";

	public static final String FIELD_ENABLE_MOVEIN = "enableMovein";

	public static final String FIELD_ENABLE_WORK = "enableWork";

	public static final String FIELD_PROFILE_PICTURE = "profilePicture";

	public static final String FIELD_MUTABLE = "mutable";
	
	public String _firstName;

	public String _lastName;

	public int _protoEntityId;

	public boolean _isMale;

	public boolean _moveinEnabled;

	public boolean _workEnabled;

	public boolean _isMutable;

	private String _profilePicture;

	private ProtoBase _protoEntity;

	private String _fullName;

	public ProtoNpc(final Cursor pCursor, final ProtoDatabase pDb) {

		super(pCursor, pDb);
		_firstName = getString(pCursor, FIELD_FIRST_NAME);
		_lastName = getString(pCursor, FIELD_LAST_NAME);
		_protoEntityId = getInt(pCursor, FIELD_PROTO_ENTITY_ID);
		// The comparison is exact and case-sensitive, so any gender value other than "male" gives
		// false.
		_isMale = getString(pCursor, FIELD_GENDER).equals(MALE);
		_moveinEnabled = getBoolean(pCursor, FIELD_ENABLE_MOVEIN);
		_workEnabled = getBoolean(pCursor, FIELD_ENABLE_WORK);
		_profilePicture = getString(pCursor, FIELD_PROFILE_PICTURE);
		_isMutable = getBoolean(pCursor, FIELD_MUTABLE);
	}

	/**
	 * Joins the base path, the suffix and ".png" with no separator added; base "pic" and suffix
	 * "_wave" give "pic_wave.png".
	 */
	public String customPictureURLWithSuffix(final String pSuffix) {
		return _profilePicture + pSuffix + ".png";
	}

	public String getBodyPictureUrl() {
		// Same scheme with a fixed suffix: base "pic" gives "pic_body.png", and the head picture
		// below gives "pic_head.png".
		return _profilePicture + "_body.png";
	}

	public String getProfilePictureUrl() {
		return _profilePicture + "_head.png";
	}

	public String getFullName() {
		// Built once from first and last name joined by a single space, then reused on later
		// calls.
		if (_fullName == null) {
			_fullName = _firstName + " " + _lastName;
		}
		return _fullName;
	}

	public ProtoBase getProtoEntity() {
		// Fetched by id on first call; a null result is not cached, so the lookup repeats until it
		// returns an entity.
		if (_protoEntity == null) {
			_protoEntity = _protoDatabase.getProtoEntityById(_protoEntityId);
		}

		return _protoEntity;
	}
}
