/*
 * An inventory item row that also reads an image URL column after all the inherited item fields.
 */
package com.meldelix.mobileville.proto;

import android.database.Cursor;

public class ProtoMaterial extends ProtoInventoryItem {

	private static final String FIELD_IMAGE_URL = "imageUrl";

	public String _imageUrl;

	public ProtoMaterial(Cursor c) {
		
		super(c);
		
		_imageUrl = getString(c, FIELD_IMAGE_URL);
		
	}
}
