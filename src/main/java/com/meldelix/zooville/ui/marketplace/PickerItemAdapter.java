/*
 * Feeds a ListView with picker entries padded by blank spacer rows at both ends. Positions below
 * HEADER_ROW_COUNT or past the last description map to white spacer views; the rest map to
 * MarketPickerItemCell rows with a description and an icon. Two view types keep recycling from
 * handing a spacer to an entry row or the reverse. The parent must be a ListView, because its
 * checked position decides which row is highlighted.
 */
package com.meldelix.zooville.ui.marketplace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.andengine.R;

public class PickerItemAdapter extends BaseAdapter implements ListAdapter {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    
    // spacer rows placed before and after the picker entries; the height is in dp
    public static final int HEADER_ROW_COUNT = 2;
    public static final float HEADER_ROW_HEIGHT = 50.0f;
	
	private Context _context;
	
	private String[] _descriptions;
	private int[] _icons;
	
	public PickerItemAdapter(Context context, String[] categories, int[] icons) {
		_context = context;
		// Copies the arrays, so later changes by the caller do not alter the rows.
		_descriptions = categories.clone();
		_icons = icons.clone();
	}
	
	@Override
	public int getCount() {
		// With 5 descriptions: 2 spacers, 5 entries and 2 spacers make 9 rows.
		return _descriptions.length + 2 * HEADER_ROW_COUNT;
	}

	@Override
	public Object getItem(int position) {
		// Spacers have no item; position 2 maps to description 0.
		if (position < HEADER_ROW_COUNT || position >= (_descriptions.length + HEADER_ROW_COUNT)) {
			return null;
		} else {
			return _descriptions[position - HEADER_ROW_COUNT];
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        if (position < HEADER_ROW_COUNT || position >= (_descriptions.length + HEADER_ROW_COUNT)) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rv;
		
		if (position < HEADER_ROW_COUNT || position >= (_descriptions.length + HEADER_ROW_COUNT)) {
			// if it's not recycled, initialize some attributes
			if (convertView == null) {
				rv = new View(_context);
				final float scale = _context.getResources().getDisplayMetrics().density;
				// Converts 50 dp to pixels with rounding: at density 2.0 this is 100.5, truncated
				// to 100.
				rv.setMinimumHeight((int) (HEADER_ROW_HEIGHT * scale + 0.5f));
				rv.setBackgroundResource(R.color.white);
			} else {
				rv = convertView;
			}
		} else {
	        MarketPickerItemCell cell;
			if (convertView == null) {
				cell = new MarketPickerItemCell(_context);
				rv = cell;
			} else {
				cell = (MarketPickerItemCell)convertView;
                rv = cell;
			}
			
            // Icons wrap around when fewer than the descriptions: with 3 icons, entry 4 uses icon
            // 1.
            cell.setIconImageResource(_icons[(position - HEADER_ROW_COUNT) % _icons.length]);
            cell.setNameText(_descriptions[position - HEADER_ROW_COUNT]);
            
            ListView listViewParent = (ListView)parent;
            
            // The checked row turns green; the others alternate between dark and light by position
            // parity.
            if (listViewParent.getCheckedItemPosition() == position) {
                cell.setBackgroundResource(R.color.cell_green);
            } else if (position % 2 != 0) {
                cell.setBackgroundResource(R.color.cell_dark_taupe);
            } else {
                cell.setBackgroundResource(R.color.cell_light_taupe);
            }
		}
		
		return rv;
	}

}
