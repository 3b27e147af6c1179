/*
 * Listens for item clicks on an AdapterView and keeps the ListView passed to its constructor.
 */
package com.meldelix.zooville.ui.marketplace;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class PickerScrollManager implements AdapterView.OnItemClickListener {
	private ListView _listView;
	
	public PickerScrollManager(ListView listView) {
		_listView = listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
