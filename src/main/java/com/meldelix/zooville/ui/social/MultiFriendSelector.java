/*
 * A list view that shows social neighbors as a grid by packing several friend cells into each list
 * row, with checkable selection. The full list passes through an optional FriendListFilter into
 * _filteredFriends, which is the only list the adapter reads; each add, remove or set re-applies
 * the filter and refreshes the adapter. Cell clicks toggle membership in _checkedItems in
 * multi-select mode and are reported to the listener. Picture loading is deferred while the list
 * scrolls, and the grid is redrawn once scrolling stops.
 */
package com.meldelix.zooville.ui.social;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.dreamzoo.R;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.social.VilleFacebookManager;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.toybox.facebook.listeners.FacebookFriendImageListener;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.ui.social.gifting.FriendListFilter;
import com.meldelix.zooville.views.NoTrackballListView;

import java.util.ArrayList;

public class MultiFriendSelector extends NoTrackballListView
{
	public static final int ADD_FRIENDS_BUTTON_TAG = 1;
	public static final int SEND_GIFTS_BUTTON_TAG = 2;
	
	/**
	 * Unfiltered list; created lazily by getFriends so it is never null when read through that
	 * method.
	 */
	protected ArrayList<VilleSocialNeighbor> _friends;
	/**
	 * What the adapter shows; with no filter it is the same list object as _friends.
	 */
	protected ArrayList<VilleSocialNeighbor> _filteredFriends;
	protected ArrayList<VilleSocialNeighbor> _checkedItems;
	/**
	 * Friends whose cells show an overlay instead of a check box.
	 */
	protected ArrayList<VilleSocialNeighbor> _finishedItems;
	protected ZMLocalization _lm;
	protected MultiFriendSelectorListener _listener = null;
	protected FriendListFilter _filter = null;
	protected ZooVilleFacebookManager _facebookManager;
	protected int _numberOfColumns = 3;
	/**
	 * Reset by setFriends so a new list can be prefetched once.
	 */
	private boolean _isPrefetchDone = false;
	protected boolean _multiSelect;
	/**
	 * True only while the list is idle; cells bound during a scroll get their picture load
	 * deferred.
	 */
	protected boolean _loadImagesBasedOnScrollState;
	protected String _actionButtonText;
	private Bitmap _defaultImage;
	
	public MultiFriendSelector(Context context)
	{
		super(context);
	}
	
	public MultiFriendSelector(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		_multiSelect = true; // Default value
		
		// Read in our attributes.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MultiFriendSelector);
		// Get the title attribute, to be used in setTitle()
		String titleText = a.getString(R.styleable.MultiFriendSelector_title_text);
		// May be null, in which case cells keep their own action text.
		_actionButtonText = a.getString(R.styleable.MultiFriendSelector_action_button_text);
		a.recycle();
		if (titleText != null) {
			setTitle(titleText);
		}
		
		// One bitmap is used for both placeholder images of every cell.
		_defaultImage = ((BitmapDrawable)context.getResources().getDrawable(org.andengine.R.drawable.hud2_hud_avatar_temp)).getBitmap();
		
		_checkedItems = new ArrayList<VilleSocialNeighbor>();
		_finishedItems = new ArrayList<VilleSocialNeighbor>();
		_loadImagesBasedOnScrollState = true;
		this.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				boolean oldLoadImagesValue = _loadImagesBasedOnScrollState;
				_loadImagesBasedOnScrollState = scrollState == OnScrollListener.SCROLL_STATE_IDLE;
				
				
				// Redraws only on the change from scrolling to idle, so cells bound mid-scroll
				// reload their pictures; staying idle triggers nothing.
				if(!oldLoadImagesValue && scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				{
					_multiFriendSelectorAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setLocalizationManager( ZMLocalization lm ) 
	{
		_lm = lm;
	}
	
	/**
	 * Adds every friend of the full, unfiltered list and does nothing in single-select mode; the
	 * adapter is not refreshed here.
	 */
	public void selectAll()
	{
		if (_multiSelect)
		{
			for (int i = 0; i < getFriends().size(); i++)
			{
				_checkedItems.add(getFriends().get(i));
			}
		}
	}
	
	public void setMultiSelectOn(boolean multiSelect)
	{
		_multiSelect = multiSelect;
	}
	
	/**
	 * Returns the index that keeps the list sorted by zoo name, ignoring case; an empty list gives
	 * 0. The list must already be sorted.
	 */
	private int getBinaryInsertionSortIndexForName(String name)
	{
		if(getFriends().size() == 0)
		{
			return 0;
		}
		
		int low = 0;
		int high = getFriends().size() - 1;
		return getBinaryInsertionSortIndexForName(name, low, high);
	}
	
	/**
	 * For [Ann, Cat, Eve] and "Dan": mid 1 is Cat, so the search moves to (2,2); Eve sorts after
	 * Dan, so the result is 2. "Zed" gives 3, the end of the list, and an equal name gives its own
	 * index.
	 */
	private int getBinaryInsertionSortIndexForName(String name, int low, int high)
	{
		int mid = (low + high)/2;
		int compareValue = name.compareToIgnoreCase(getFriends().get(mid).getZooName());
		
		if(low == high)
		{
			if(compareValue > 0)
			{
				low++;
			}
		}
		else if(compareValue < 0)
		{
			low = getBinaryInsertionSortIndexForName(name, low, mid);
		}
		else if(compareValue > 0)
		{
			low = getBinaryInsertionSortIndexForName(name, mid+1, high);
		}
		else
		{
			low = mid;
		}
		
		return low;
	}


	
	public void setMultiFriendSelectorListener(MultiFriendSelectorListener listener)
	{
		_listener = listener;
	}
	
	public void setFriendListFilter(FriendListFilter filter)
	{
		_filter = filter;
		applyFriendListFilter();
	}
	
	public FriendListFilter getFriendListFilter()
	{
		return _filter;
	}
	
	public void applyFriendListFilter()
	{
		// Filtering always starts from the full list, so changing or removing the filter restores
		// hidden friends.
		if(_filter != null)
			_filteredFriends = _filter.filterList(getFriends());
		else
			_filteredFriends = getFriends();
		_multiFriendSelectorAdapter.notifyDataSetChanged();
	}
	
	public int getNumberOfColumns()
	{
		return _numberOfColumns;
	}
	
	public void setNumberOfColumns(int numberOfColumns)
	{
		_numberOfColumns = numberOfColumns;
	}
	
	public ArrayList<VilleSocialNeighbor> getFriends()
	{
		if(_friends==null)
		{
			_friends = new ArrayList<VilleSocialNeighbor>();
		}
		return _friends;
	}
	
	public void setFriends(ArrayList<VilleSocialNeighbor> list)
	{
		_friends = list;
		_isPrefetchDone = false;
		applyFriendListFilter();
		// The adapter is attached here, so rows appear only after a list has been set.
		setAdapter(_multiFriendSelectorAdapter);
	}

	public void removeFriend(VilleSocialNeighbor neighbor)
	{
		getFriends().remove(neighbor);
		// Also unchecks the neighbor so the selection never holds a friend who is gone.
		_checkedItems.remove(neighbor);
		applyFriendListFilter();
	}
	
	public void removeAllFriends()
	{
		getFriends().clear();
		_checkedItems.clear();
		applyFriendListFilter();
	}
	
	public void addFriend(VilleSocialNeighbor friend, boolean alphabeticalInsertionSort) {
		if(alphabeticalInsertionSort)
		{
			// The index is computed on the full list, not the filtered one.
			getFriends().add(getBinaryInsertionSortIndexForName(friend.getZooName()), friend);
		}
		else
		{
			getFriends().add(friend);
		}
		applyFriendListFilter();
	}
	
	public ZooVilleFacebookManager getFacebookManager()
	{
		return _facebookManager;
	}
	
	public void setFacebookManager(VilleFacebookManager villeFacebookManager)
	{
		// The cast throws ClassCastException if the manager is not a ZooVilleFacebookManager.
		_facebookManager = (ZooVilleFacebookManager)villeFacebookManager;
	}
	
	public void setTitle(CharSequence title)
	{
		TextView headerView = (TextView)View.inflate(getContext(), org.andengine.R.layout.friend_selector_title_layout, null);
		headerView.setText(title);
		// Each call adds another header rather than replacing the previous one.
		addHeaderView(headerView);
	}
	
	protected BaseAdapter _multiFriendSelectorAdapter = new BaseAdapter()
	{
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public boolean isEmpty()
		{
			return _filteredFriends.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return true;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// One list row holds _numberOfColumns friend cells; the cell array is stored as the
			// row's tag so recycled rows reuse their cells.
			LinearLayout rowView;
			FacebookFriendGridCell[] itemViews;
			if(convertView == null)
			{
				rowView = new LinearLayout(getContext());
				rowView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				rowView.setOrientation(LinearLayout.HORIZONTAL);
				rowView.setGravity(Gravity.CENTER);
				rowView.setWeightSum(1f);
				
				// The array is sized from the column count at creation time, and recycled rows
				// keep that size.
				itemViews = new FacebookFriendGridCell[_numberOfColumns];
				for(int i=0; i<_numberOfColumns; i++)
				{
					itemViews[i] = generateItemView();
					rowView.addView(itemViews[i]);
				}
				
				rowView.setTag(itemViews);
			}
			else
			{
				rowView = (LinearLayout)convertView;
				itemViews = (FacebookFriendGridCell[])rowView.getTag();
			}
			

			int count = 0;
			for(FacebookFriendGridCell view : itemViews)
			{
				// With 3 columns, row 2 covers friends 6, 7 and 8; with 10 friends, row 3 shows
				// friend 9 and hides its other two cells.
				int realIndex = (_numberOfColumns * position + (count++));
				if(realIndex >= _filteredFriends.size())
				{
					view.setVisibility(View.INVISIBLE);
				}
				else
				{
					final VilleSocialNeighbor thisFriend = _filteredFriends.get(realIndex);
					if(_finishedItems!=null && _finishedItems.contains(thisFriend))
					{
						view.showOverlay();
					}
					else
					{
						view.setCheckLayoutVisible(view._shouldUseCheckLayout);
					}

					view.setFacebookId(thisFriend.getFacebookId());
					// The cell tag holds the neighbor currently bound, so the picture and name
					// reload only when that neighbor changes, not on every refresh.
					if(view.getTag() != thisFriend)
					{
						view.loadFriendImage(thisFriend, _defaultImage, _defaultImage, !_loadImagesBasedOnScrollState);
						view.setFriendName(thisFriend.getZooName());
						view.setTag(thisFriend);
					}
					// Check state is set on every bind because a recycled cell may still show the
					// previous friend's state.
					if (_checkedItems.contains(view.getTag()))
					{
						view.setChecked(true);
					}
					else
					{
						view.setChecked(false);
					}
					view.setVisibility(View.VISIBLE);
				}
			}
			return rowView;
		}

		@Override
		public int getCount()
		{
			int size = _filteredFriends.size();
			// Rows are rounded up: 10 friends in 3 columns give 4 rows, and 0 friends give 0.
			int numRows = (int)Math.ceil((float)size/(float)_numberOfColumns);
			return numRows;
		}

		@Override
		public Object getItem(int position)
		{
			return _filteredFriends.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

	};
	
	public void notifyAdapterDataSetChanged()
	{
		_multiFriendSelectorAdapter.notifyDataSetChanged();
	}
	
	private void facebookImagePrefetch()
	{
		// Runs at most once per list set with setFriends, and only after a manager and filtered
		// list exist.
		if(!_isPrefetchDone && _facebookManager != null && _filteredFriends != null)
		{
			FacebookFriendImageListener listener = new FacebookFriendImageListener()
			{
				@Override
				public void onDownloadImage(long facebookId, Bitmap image) { }
	
				@Override
				public void onDownloadImageError(long facebookId) { }
			};
			
			for(VilleSocialNeighbor neighbor : _filteredFriends)
			{
			}
			
			_isPrefetchDone = true;
		}
	}
	
	protected FacebookFriendGridCell generateItemView()
	{
		FacebookFriendGridCell itemView = new FacebookFriendGridCell(getContext(), _facebookManager);
		itemView.localize(_lm);
		itemView.setCheckLayoutVisible(true);
		itemView.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				onGridCellClick((FacebookFriendGridCell)v);
			}
		});
		// With the row's weight sum of 1, each cell's weight of 1/columns splits the width
		// equally.
		itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f/(float)_numberOfColumns));
		
		if(_actionButtonText != null)
		{
			itemView.setActionText(_actionButtonText);
		}
		
		return itemView;
	}
	
	protected void onGridCellClick(FacebookFriendGridCell cell)
	{
		FacebookFriendGridCell cellView = cell;
		// Clicks on a cell showing the invite overlay are ignored.
		if(!cellView.isInviteOverlayShown())
		{
			VilleSocialNeighbor neighbor = (VilleSocialNeighbor)cellView.getTag();
			// In multi-select mode a click toggles the check; in single-select mode the cell is
			// never checked and every click is reported as a selection.
			if (_multiSelect && _checkedItems.contains(neighbor))
			{
				_checkedItems.remove(neighbor);
				cellView.setChecked(false);
				if(_listener != null)
					_listener.onCellDeselected(cell);
			}
			else
			{
				if (_multiSelect)
				{
					_checkedItems.add(neighbor);
					cellView.setChecked(true);
				}
				if(_listener != null)
					_listener.onCellSelected(cell);
			}
		}
	}
}
