/*
 * A grid cell for one neighbor showing name, level, remaining visit actions, a Facebook badge,
 * recent-visit and already-invited markers, and a picture. The constructor stores the controller
 * before init, because init reads localized labels through it. setupForFriend binds a neighbor and
 * picks the picture: mock community users use the mock image view, other non-Facebook neighbors
 * who are not pending get no picture, and the rest get a default from getRefreshedImage.
 * updateImage later swaps in a downloaded picture on the UI thread.
 */
package com.meldelix.zooville.ui.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.mobileville.social.VilleSocialManager;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.views.ZooActivityIndicator;

import org.andengine.R;

public class NeighborFacebookFriendGridCell extends AbstractFriendGridCell
{
	protected ImageView _facebookIconImageView;
	protected TextView _friendNameTextView;
	protected TextView _getHeartsLabel;
	protected TextView _heartsValueTextView;
	protected ImageView _friendImageView;
	protected TextView _levelTextView;
	protected ImageView _levelImageView;
	protected ViewGroup _recentlyVisitedLayout;
	protected TextView _recentlyVisitedTextView;
	protected ImageView _louMockImageView;
	protected TextView _invitedTextView;
	protected View _friendCellBackground;
	protected RelativeLayout _spinnerOverlay;
	protected ZooActivityIndicator _spinner;
	private ZooVilleController _controller;
	
	public NeighborFacebookFriendGridCell(Context context, ZooVilleController controller, ZooVilleFacebookManager facebookManager)
	{
		super(context, facebookManager);
		// Must be set before init, which reads localized strings through the controller.
		_controller = controller;
		init(context);
	}
	
	protected void init(Context context)
	{
		final String inflater = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(inflater);
		// Inflates the layout straight into this cell, so the findViewById calls below search its
		// children.
		layoutInflater.inflate(R.layout.neighbor_facebook_friend_grid_cell, this);
		setSoundEffectsEnabled(false);
		
		_friendImageView = (ImageView)findViewById(R.id.friend_image);
		_friendNameTextView = (TextView)findViewById(R.id.friend_name);
		_getHeartsLabel = (TextView)findViewById(R.id.get_label);
		_heartsValueTextView = (TextView)findViewById(R.id.number_hearts_text);
		_levelTextView = (TextView)findViewById(R.id.level_text);
		_facebookIconImageView = (ImageView)findViewById(R.id.facebook_icon);
		_recentlyVisitedTextView = (TextView)findViewById(R.id.recently_visited_textview);
		_recentlyVisitedLayout = (ViewGroup)findViewById(R.id.recently_visited_layout);
		_levelImageView = (ImageView)findViewById(R.id.level_image);
		_louMockImageView = (ImageView)findViewById(R.id.mock_friend);
		_invitedTextView = (TextView)findViewById(R.id.invited_text_overlay);
		_friendCellBackground = findViewById(R.id.friend_cell_background);
		_spinnerOverlay = (RelativeLayout)findViewById(R.id.spinner_overlay);
		_spinner = (ZooActivityIndicator)findViewById(R.id.spinner);

		_getHeartsLabel.setText(_controller.getLocalizationManager().translate("Main", "Get"));
		_recentlyVisitedTextView.setText(_controller.getLocalizationManager().translate("Main", "RecentlyVisited"));
		_invitedTextView.setText(_controller.getLocalizationManager().translate("Main", "AlreadyInvited"));
	}

	@Override
	protected void showUpdateSpinner()
	{
	}

	@Override
	protected void hideUpdateSpinner()
	{
	}

	public void setChecked(boolean isChecked)
	{
	}

	public void setupForFriend(VilleSocialNeighbor thisFriend, Bitmap defaultMockUserBitmap, Bitmap defaultCommunityBitmap, boolean isPending)
	{
		// A null neighbor leaves the cell showing whatever it showed before.
		if (thisFriend == null)
		{
			return;
		}
		_neighbor = thisFriend;
		// The tag is the neighbor's zid as a Long, not the neighbor object.
		setTag(Long.valueOf(thisFriend.getZid()));
		boolean isFacebookFriend = thisFriend.getType() == VilleSocialManager.SocialType.FACEBOOK;
		boolean isZooVilleFriend = thisFriend.getType() == VilleSocialManager.SocialType.COMMUNITY;
		boolean isThirdPartyFriend = thisFriend.getType() == VilleSocialManager.SocialType.ZOOCODE;
		_facebookIconImageView.setVisibility(isFacebookFriend ? View.VISIBLE : View.GONE);
		
		long level = thisFriend.getLevel();
		// Level UI is hidden when the level is below 1 or the neighbor is a mock user; the text is
		// only updated when the level is positive.
		boolean removeLevelUI = (level < 1 || thisFriend.isMockUser());
		_levelTextView.setVisibility(removeLevelUI ? View.GONE : View.VISIBLE);
		_levelImageView.setVisibility(removeLevelUI ? View.GONE : View.VISIBLE);
		if(level > 0)
		{
			_levelTextView.setText(String.valueOf(thisFriend.getLevel()));
		}
		
		// The hearts count is the number of visit actions left for this neighbor.
		_heartsValueTextView.setText(Integer.toString(_controller.getVisitActionManager().getNumberOfActionsRemaining(thisFriend.getZid())));
		
		// Cleared for each new binding so a picture download can be requested again for this
		// neighbor.
		_hasRequestedImageDownload = false;
		
		// Mock community users show only the mock image, with the friend image cleared.
		if(VilleSocialManager.SocialType.COMMUNITY == _neighbor.getType() && _neighbor.isMockUser())
		{
			_friendImageView.setImageBitmap(null);
			_louMockImageView.setImageBitmap(defaultMockUserBitmap);
		}
		else
		{
			// Non-Facebook neighbors who are not pending get no picture; Facebook neighbors and
			// pending invites get a default image.
			if(VilleSocialManager.SocialType.FACEBOOK != _neighbor.getType() && !isPending)
			{
				_friendImageView.setImageBitmap(null);
			}
			else
			{
				// Try to load the right default image
				_friendImageView.setImageBitmap(getRefreshedImage(defaultMockUserBitmap, defaultCommunityBitmap, false));
			}
				
			// Clears the mock image so a reused cell does not keep it from a mock neighbor.
			_louMockImageView.setImageBitmap(null);
		}
		
		// The background marks whether this neighbor can still be visited.
		if(_controller.getVisitActionManager().canVisit(thisFriend.getZid()))
		{
			_friendCellBackground.setBackgroundResource(R.drawable.social_cell_social_02);
		}
		else
		{
			_friendCellBackground.setBackgroundResource(R.drawable.social_cell_social_02_visted);
		}
		_friendNameTextView.setText(thisFriend.getZooName());
		boolean didVisitRecently = _controller.getSocialManager().didNeighborRecentlyVisit(thisFriend);
		_recentlyVisitedLayout.setVisibility(didVisitRecently ? View.VISIBLE : View.GONE);
		_invitedTextView.setVisibility(isPending ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void updateImage(final Bitmap image)
	{
		// Posting puts the view changes on the UI thread, whichever thread calls this.
		this.post(new Runnable(){

			@Override
			public void run()
			{
				// Clears the mock image so only the downloaded picture shows.
				_louMockImageView.setImageBitmap(null);
				_friendImageView.setImageBitmap(image);
			}
			
		});
	}
}
