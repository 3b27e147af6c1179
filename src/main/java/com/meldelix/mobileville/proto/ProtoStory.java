package com.meldelix.mobileville.proto;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * story structure:
 *
 *    id = which story number happens
 *    dialogue = the text that the char says
 *	  imagePng...
 *	  sound = sound to play when this story beat happens.
 */
public class ProtoStory implements Serializable
{
	private static final long serialVersionUID = -8489877019231734698L;
	private int mObjectId;


	/*
	 * json field names.
	 */
	private static final String JSON_ID = "id";
	private static final String JSON_DIALOGUE = "dialogue";
	private static final String JSON_IMAGE_PNG = "imagePng";
	private static final String JSON_SOUND = "sound";

	private String mDialogue;
	private String mImagePng;
	private String mSound;

	/**
	 * Every field is read with opt*, so a missing key gives 0 or an empty string rather than an
	 * exception, even though the constructor declares JSONException.
	 */
	public ProtoStory(JSONObject pJson) throws JSONException
	{
		mObjectId = pJson.optInt(JSON_ID);
		mDialogue = pJson.optString(JSON_DIALOGUE);
		mImagePng = pJson.optString(JSON_IMAGE_PNG);
		mSound = pJson.optString(JSON_SOUND);
	}

	public int getObjectId()
	{
		return mObjectId;
	}

	/**
	 * Stories carry no proto name; this always returns an empty string.
	 */
	public String getProtoName()
	{
		return "";
	}

	public String getDialogue()
	{
		return mDialogue;
	}

	public String getImagePng()
	{
		return mImagePng;
	}

	public String getSound()
	{
		return mSound;
	}
}
