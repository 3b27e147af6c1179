/*
 * Backs a list view with the neighbours the player has picked and shows each one's zoo name. The
 * list passed in is stored directly and is returned by getAllSelectedFriends, so the adapter and
 * its callers work on the same list. Adds skip entries already present by equals, and the view is
 * notified only when the list actually changes.
 */
package com.meldelix.zooville.ui.social.gifting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelix.mobileville.social.VilleSocialNeighbor;

import java.util.ArrayList;
import java.util.List;

import org.andengine.R;

public class SelectedFriendAdapter extends BaseAdapter
{
  private ArrayList<VilleSocialNeighbor> _selectedFriends;
  
  public SelectedFriendAdapter(ArrayList<VilleSocialNeighbor> friends)
  {
    // A null argument starts an empty list, so the other methods never see null.
    if (friends == null)
    {
      _selectedFriends = new ArrayList<VilleSocialNeighbor>();
    }
    else
    {
      _selectedFriends = friends;
    }
  }
  
  public void addFriend(VilleSocialNeighbor friend)
  {
    if(!_selectedFriends.contains(friend))
    {
      _selectedFriends.add(friend);
      notifyDataSetChanged();
    }
  }
  
  public void addFriends(List<VilleSocialNeighbor> moreFriends)
  {
    // Tracks whether any friend was new, so a batch made only of duplicates, such as two
    // already-selected friends, triggers no refresh.
    boolean dataChanged = false;
    for (VilleSocialNeighbor friend : moreFriends)
    {
      if(!_selectedFriends.contains(friend))
      {
        _selectedFriends.add(friend);
        dataChanged = true;
      }
    }
    
    if (dataChanged)
    {
      notifyDataSetChanged();
    }
  }
  
  public void removeFriend(VilleSocialNeighbor friend)
  {
    if(_selectedFriends.remove(friend))
    {
      notifyDataSetChanged();
    }
  }
  
  /**
   * Unlike the object overload, this always notifies, and it throws for an index out of range.
   */
  public void removeFriend(int index)
  {
    _selectedFriends.remove(index);
    notifyDataSetChanged();
  }
  
  public VilleSocialNeighbor getFriend(int index)
  {
    return _selectedFriends.get(index);
  }
  
  public ArrayList<VilleSocialNeighbor> getAllSelectedFriends()
  {
    return _selectedFriends;
  }
  
  @Override
  public int getCount()
  {
    return _selectedFriends.size();
  }

  @Override
  public Object getItem(int position)
  {
    return _selectedFriends.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Positions serve as ids, so ids shift after a removal.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view;
    
    // A recycled row is reused when one is given; otherwise a new row is inflated. Either way the
    // name is set below.
    if(convertView != null)
    {
      view= convertView;
    }
    else
    {
      view = View.inflate(parent.getContext(), R.layout.gift_selected_facebook_friend_layout, null);
    }
    
    TextView text = (TextView)view.findViewById(R.id.gift_selected_fb_friend_name);
    text.setText(_selectedFriends.get(position).getZooName());
    
    return view;
  }

}
