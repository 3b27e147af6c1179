/*
 * A friend selector that lays its grid out in four columns, set the same way by both constructors.
 */
package com.meldelix.zooville.ui.social;

import android.content.Context;
import android.util.AttributeSet;

public class NeighborMultiFriendSelector extends MultiFriendSelector {

	public NeighborMultiFriendSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NeighborMultiFriendSelector(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		_numberOfColumns = 4;
	}

	@Override
	protected FacebookFriendGridCell generateItemView() {
		return null;
	}
}
