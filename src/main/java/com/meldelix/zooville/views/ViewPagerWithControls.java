/*
 * Keeps a ViewPager, left and right arrow buttons and a row of page-indicator images in step with
 * each other, all inflated from one layout. setViewPagerAdapter resets everything to page 0, sets
 * the arrows and builds one indicator per page. After that, every page change, from a swipe or an
 * arrow click, reaches onPageSelected. That method shows or hides the arrows, records _currentPage
 * and refreshes the indicators through setupPageIndicator. The click handlers step from that
 * shared _currentPage. cleanupViews and setUserInteraction are independent helpers for freeing
 * tagged bitmaps and for turning interaction on or off.
 */
package com.meldelix.zooville.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.andengine.R;

public class ViewPagerWithControls extends RelativeLayout
{
    private static final String TAG = ViewPagerWithControls.class.getSimpleName();

    private static final int IMAGE_MARGIN = 5;

    private ImageButton _leftButton;
    private ImageButton _rightButton;
    private CustomViewPager _viewPager;

    /**
     * Index of the selected page as last set by onPageSelected, or reset to 0 by
     * setViewPagerAdapter; the arrow click handlers step from it.
     */
    private int _currentPage;

    private boolean _displayNavigationButtons;

    private boolean _displayPageIndicator;
    /**
     * Loaded once in setup, and the same two instances are set on every indicator view.
     */
    private Drawable _pageIndicatorOffDrawable;
    private Drawable _pageIndicatorOnDrawable;
    private LinearLayout _pageIndicatorLayout;
    /**
     * Holds the same views as the children of _pageIndicatorLayout, one per page in page order;
     * both setupPageIndicator and setViewPagerAdapter update the list and the layout together.
     */
    private List<ImageView> _pageIndicatorImageViews;

    public ViewPagerWithControls(Context context)
    {
        super(context);
        setup(null);
    }

    public ViewPagerWithControls(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(attrs);
    }
    
    /**
     * Clean up the images of the pager's views
     */
    public void cleanupViews()
    {
    	// Walks only the page views currently attached as children of the pager.
    	for (int i = 0; i < _viewPager.getChildCount(); i++) {
    		View subView = _viewPager.getChildAt(i);
    		cleanupViewsRecursive(subView);
    	}

    }
    
    /**
     * Finds image views with a 'TRUE' tag, recycles their bitmaps and clears their images
     */
    private void cleanupViewsRecursive(View view)
    {
    	// Groups are searched depth-first; only ImageView leaves are ever cleared.
    	if (view instanceof ViewGroup) {
    		ViewGroup viewGroup = (ViewGroup) view;
    		for (int i = 0; i < viewGroup.getChildCount(); i++) {
    			View subView = viewGroup.getChildAt(i);
    			cleanupViewsRecursive(subView);
    		}
    	}
    	else if(view instanceof ImageView){
    		ImageView imageView = (ImageView) view;
    		// The tag must be the Boolean.TRUE instance itself, since it is compared by reference;
    		// untagged images and other tags are left untouched.
    		if(view.getTag() != null && view.getTag() == Boolean.TRUE){
    			if(imageView.getDrawable() instanceof BitmapDrawable){
    				BitmapDrawable bitmapDrawable = (BitmapDrawable)imageView.getDrawable();
    				// Recycling releases the bitmap's pixel data, and the image is cleared
    				// afterwards so the view does not draw a recycled bitmap.
    				if(bitmapDrawable.getBitmap() != null)
                        bitmapDrawable.getBitmap().recycle();
    			}
    			imageView.setImageBitmap(null);
    		}

    	}
    }

    public ViewPager getViewPager()
    {
        return _viewPager;
    }

    /**
     * One flag drives both arrows and the pager, so callers cannot enable buttons and paging
     * separately.
     */
    public void setUserInteraction(boolean interactionEnabled)
    {
        _leftButton.setEnabled(interactionEnabled);
        _rightButton.setEnabled(interactionEnabled);
        _viewPager.setEnabled(interactionEnabled);
        _viewPager.setPagingEnabled(interactionEnabled);
    }

    private void setup(AttributeSet attrs)
    {
        _pageIndicatorImageViews = new ArrayList<ImageView>();
        _pageIndicatorOffDrawable = getContext().getResources().getDrawable(R.drawable.page_indicator_circle);
        _pageIndicatorOnDrawable = getContext().getResources().getDrawable(R.drawable.page_indicator_on_circle);
        _currentPage = 0;

        //set layout
        LayoutInflater.from(getContext()).inflate(R.layout.view_pager_with_controls, this, true);

        // The view with id viewpager in the inflated layout must be a CustomViewPager, or this
        // cast throws ClassCastException.
        _viewPager = (CustomViewPager)findViewById(R.id.viewpager);
        _pageIndicatorLayout = (LinearLayout)findViewById(R.id.page_indicator_layout);

        //OnClick listeners
        _viewPager.setOnPageChangeListener(_viewPagerOnPageChangeListener);
        _leftButton = (ImageButton)findViewById(R.id.viewpager_left_image);
        _leftButton.setOnClickListener(_leftButtonClickListener);
        _rightButton = (ImageButton)findViewById(R.id.viewpager_right_image);
        _rightButton.setOnClickListener(_rightButtonClickListener);
    }

    //Matches the indicator images to the adapter's page count and the current page
    public void setupPageIndicator()
    {
        // Needs an adapter to have been set through setViewPagerAdapter first; it reads the
        // adapter's count.
        int totalPages = _viewPager.getAdapter().getCount();

        for (int i = 0; i < totalPages; ++i) {
            ImageView pageIndicatorImageView = null;
            // Existing indicators are reused by position, and new views are made only for
            // positions beyond the list.
            if (i < _pageIndicatorImageViews.size()) {
                pageIndicatorImageView = _pageIndicatorImageViews.get(i);
            }
            if (pageIndicatorImageView != null) {
                pageIndicatorImageView.setImageDrawable(_currentPage == i ? _pageIndicatorOnDrawable : _pageIndicatorOffDrawable);
            } else {
                ImageView indicator = new ImageView(getContext());
                // A newly created indicator is on when it is page 0 or the current page; for
                // example, growing from 2 to 4 pages with _currentPage 2 makes index 2 on and
                // index 3 off.
                indicator.setImageDrawable(i != 0 && i != _currentPage ? _pageIndicatorOffDrawable : _pageIndicatorOnDrawable);
                _pageIndicatorLayout.addView(indicator);
                _pageIndicatorImageViews.add(indicator);
            }
        }

        //Remove leftover indicators beyond the page count
        for (int i = _pageIndicatorImageViews.size() - 1; i >= totalPages; --i) {
            ImageView indicator = _pageIndicatorImageViews.get(i);
            _pageIndicatorLayout.removeView(indicator);
            _pageIndicatorImageViews.remove(indicator);
        }
    }

    public void setViewPagerAdapter(PagerAdapter adapter)
    {
        // Drops the indicators of any previous adapter before rebuilding for the new one.
        _pageIndicatorLayout.removeAllViews();
        _pageIndicatorImageViews.clear();

        _currentPage = 0;

        //Make the left direction invisible
        _leftButton.setVisibility(View.INVISIBLE);

        // The right arrow shows only when there is a second page; an adapter with 0 or 1 pages
        // leaves both arrows hidden.
        _rightButton.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);

        _viewPager.setAdapter(adapter);
        for(int i = 0; i < adapter.getCount(); i++){
            ImageView indicator = new ImageView(getContext());
            _pageIndicatorImageViews.add(indicator);
            // Page 0 starts lit, matching _currentPage being reset to 0 above.
            indicator.setImageDrawable(i == 0 ? _pageIndicatorOnDrawable : _pageIndicatorOffDrawable);
            _pageIndicatorLayout.addView(indicator);
        }
    }

    private ViewPager.OnPageChangeListener _viewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float offset, int offset2) {}

        @Override
        public void onPageSelected(int position) {
        	// The arrows hide at either end of the range; on a single-page adapter both hide.
        	_leftButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE );
        	_rightButton.setVisibility(position == _viewPager.getAdapter().getCount() - 1 ? View.INVISIBLE : View.VISIBLE );
            _currentPage = position;
            setupPageIndicator();
        }
    };

    private View.OnClickListener _leftButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Moves one page back from _currentPage; the page-change listener then updates
            // _currentPage, the arrows and the indicators.
            _viewPager.setCurrentItem(_currentPage - 1);
        }
    };

    private View.OnClickListener _rightButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            _viewPager.setCurrentItem(_currentPage + 1);
        }
    };
}
