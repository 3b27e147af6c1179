/*
 * Lays out a flat list of market cards as list rows of three cells, so the list sees one entry per
 * row. Each row is a horizontal LinearLayout built once with three MarketGridItemCell children and
 * then reused, with the cell array kept in the row's tag. Every cell carries its flat item index
 * as a tag, which the click and expand-now handlers read back for the GridItemClickCallback. A
 * finished cooldown in any cell triggers notifyDataSetChanged. setMarketplaceItems must be called
 * before the list asks for a count.
 */
package com.meldelix.zooville.ui.marketplace;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.meldelix.mobileville.interfaces.IMarketCard;
import com.meldelix.zooville.controller.ZooVilleController;

import java.util.List;

/**
 * Adapter that groups items into rows of three columns
 */
public class ItemGridAdapter extends BaseAdapter {

    private List<IMarketCard> _marketplaceItems;
    private Context _context;

    private GridItemClickCallback _gridCallback;

    private final static int NUM_VIEWS_IN_ROW = 3;

    private ZooVilleController _controller;

    public ItemGridAdapter(Context c, GridItemClickCallback gridCallback, ZooVilleController controller) {
        _context = c;
        _gridCallback = gridCallback;
        _controller = controller;
    }

    public List<IMarketCard> getMarketplaceItems() {
        return _marketplaceItems;
    }

    public void setMarketplaceItems(List<IMarketCard> marketplaceItems) {
        _marketplaceItems = marketplaceItems;
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last row still counts: 7 items give ceil(7 / 3.0) = 3 rows, and
        // an empty list gives 0.
        return (int) Math.ceil(_marketplaceItems.size() / (float) NUM_VIEWS_IN_ROW);
    }

    @Override
    public IMarketCard getItem(int position) {
        return _marketplaceItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MarketGridItemCell[] itemViews = new MarketGridItemCell[NUM_VIEWS_IN_ROW];
        LinearLayout rowView;

        // if it's not recycled, initialize some attributes
        if (convertView == null) {

            rowView = new LinearLayout(_context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.setGravity(Gravity.CENTER);
            rowView.setWeightSum(1.0f);

            for (int i = 0; i < NUM_VIEWS_IN_ROW; i++) {
                itemViews[i] = new MarketGridItemCell(_context, _controller);
                itemViews[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The tag is set to the flat index during binding below, so a recycled
                        // cell reports the item it shows now.
                        Integer pos = (Integer) v.getTag();
                        _gridCallback.gridItemClicked(pos);
                    }
                });
                itemViews[i].setExpandNowListener(new ExpandNowListener() {
                    @Override
                    public void expandNowClicked(MarketGridItemCell sender) {
                        Integer pos = (Integer) sender.getTag();
                        _gridCallback.expandNowClicked(pos, sender);
                    }

                    @Override
                    public void cooldownCompleted() {
                        // Forces getView on the visible rows, which repopulates each cell and
                        // re-reads the cooldown state.
                        notifyDataSetChanged();
                    }
                });

                rowView.addView(itemViews[i]);

            }

            // Stored so a recycled row gets its cells back without another lookup.
            rowView.setTag(itemViews);

        } else {
            rowView = (LinearLayout)convertView;
            itemViews = (MarketGridItemCell[])rowView.getTag();
        }

        // Column counter from 0 to 2; with it, row 2 maps to flat indices 6, 7 and 8.
        int count = 0;
        for (MarketGridItemCell itemView : itemViews) {
            // what is the index of the item this list is representing?
            int realIndex = position * NUM_VIEWS_IN_ROW + count;
            // we need to account for the missing items at the end of the last line
            if (realIndex >= _marketplaceItems.size()) {
                // INVISIBLE keeps the slot's space, so the cells of a short last row stay in the
                // same columns as the rows above.
                itemView.setVisibility(View.INVISIBLE);
            } else {
                // Set before any click can be handled, since both listeners cast this tag to
                // Integer.
                itemView.setTag(realIndex);
                // Reset because a recycled row may have hidden this cell as a trailing empty slot.
                itemView.setVisibility(View.VISIBLE);
                IMarketCard thisItem = _marketplaceItems.get(realIndex);
                itemView.populateWithMarketCard(thisItem);
            }
            count++;
        }
        return rowView;
    }
}
