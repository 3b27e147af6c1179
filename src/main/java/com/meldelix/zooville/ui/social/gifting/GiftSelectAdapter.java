/*
 * Backs the gift list with one GiftCellView per gift. It draws from the list passed in, which it
 * holds as given rather than copying.
 */
package com.meldelix.zooville.ui.social.gifting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.proto.ProtoInventoryItem;

import java.util.List;

// Populates the gift list with gift cells
public class GiftSelectAdapter extends BaseAdapter
{
    private List<ProtoInventoryItem> _gifts;
    private ZMLocalization _localizer;
    private GiftSelectCellListener _cellListener;

    public GiftSelectAdapter(List<ProtoInventoryItem> entries, ZMLocalization localizer, GiftSelectCellListener listener)
    {
        _gifts = entries;
        _localizer = localizer;
        _cellListener = listener;
    }

    public int getCount()
    {
        return _gifts.size();
    }

    public Object getItem(int position)
    {
        return _gifts.get(position);
    }

    public long getItemId(int position)
    {
        // The row position doubles as the row's id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ProtoInventoryItem gift = _gifts.get(position);

        GiftCellView view;
        // A recycled view is reused only if it is a GiftCellView. Any other view, or no view, gets
        // a new cell built with the stored localizer.
        if ((convertView == null) || (convertView instanceof GiftCellView == false))
        {
            view = new GiftCellView(parent.getContext(), _localizer);
        }
        else
        {
            view = (GiftCellView)convertView;
        }
        
        // The gift and listener are bound on every call, because a reused cell still holds the
        // previous row's gift.
        view.setGift(gift);
        view.setGiftCellSendListener(_cellListener);

        return view;
    }
}
