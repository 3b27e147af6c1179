/*
 * A full-screen dialog that shows the player's zoo code, several action buttons and one scrolling
 * list with two sections: confirmed and pending neighbors, then community players. Each time it
 * becomes visible, updateNeighbors asks the social manager, on a worker thread, to reload, passing
 * this dialog as the load listener. The load callbacks gather the lists in a ZAsyncTask, store
 * them in the two list fields the adapter reads and notify the adapter. Two running flags hold
 * back the single "viewed" tracking count until both kinds of neighbors have been applied. Tapping
 * a grid cell can start a visit to that neighbor's zoo.
 */
package com.meldelix.zooville.ui.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.controller.operation.VisitNeighborOperation;
import com.meldelix.mobileville.social.VilleSocialManager;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.mobileville.social.VilleSocialNeighborLoadListener;
import com.meldelix.zooville.social.SendGiftPromptDialog;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.social.ZooVilleSocialManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.social.gifting.GiftSelectDialog;
import com.meldelix.zooville.ui.social.zoocode.InviteZooCodeDialog;
import com.meldelix.zooville.ui.social.zoocode.ZooCodeInfoDialog;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.TTFTextView;
import com.meldelix.zooville.views.ZooActivityIndicator;

import java.util.ArrayList;

import org.andengine.R;

public class NeighborsDialog extends ZDialogFragment implements
    VilleSocialNeighborLoadListener {

  public static final String TAG = NeighborsDialog.class.getSimpleName();

  public static final float TAB_ICON_WIDTH = 40;
  public static final float TAB_ICON_HEIGHT = 40;

  private TTFTextView _titleTextView;
  private TTFTextView _zooCodeLabel;
  private ImageButton _closeButton;
  private TTFTextView _zooCodeTextView;
  private TTFButton _zooCodeInviteButton;
  private TTFButton _zooCodeShareButton;
  private TTFButton _addFriendsButton;
  private ViewGroup _addFriendsButtonContentLayout;
  private TTFTextView _addFriendsButtonTextView;
  private ImageView _addFriendsButtonImageView;
  private TTFButton _sendGiftsButton;
  private ViewGroup _sendGiftsButtonContentLayout;
  private TTFTextView _sendGiftsButtonTextView;
  private ImageView _sendGiftsButtonImageView;
  private ImageButton _zooCodeInfoButton;

  private ListView _neighborFriendSelector;
  private ZooVilleFacebookManager _facebookManager;
  private ZooVilleSocialManager _socialManager;

  private ZMLocalization _lm;

  /**
   * Either passed to the first constructor or built with default wiring in onCreateView; supplies
   * the Facebook manager and handles the add-friends flow.
   */
  private FacebookConnectionListener _listener;

  private int _confirmedNeighboursCount = 0;

  /**
   * Backs the first section, with confirmed neighbors followed by pending ones. It is replaced as
   * a whole on each social load, and while it is null the adapter counts zero rows.
   */
  private ArrayList<VilleSocialNeighbor> _confirmedAndPendingNeighbors;

  /**
   * Backs the community section; while it is null or empty the adapter shows an activity indicator
   * row in place of grid rows.
   */
  private ArrayList<VilleSocialNeighbor> _communityNeighbors;

  /**
   * Each flag is true from onCreateView or updateNeighbors until its load result has been applied;
   * updateZTrackNeighbors counts a view only when both are false.
   */
  private boolean _socialNeighborsUpdateRunning;
  private boolean _communityNeighborsUpdateRunning;

  public NeighborsDialog(FacebookConnectionListener fbListener) {
    _listener = fbListener;
  }

  /**
   * With this constructor _listener stays null until onCreateView builds a default one.
   */
  public NeighborsDialog() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_FRAME,
        R.style.NoAndroidSoundsFullScreen);
  }

  /**
   * The list layout is a header at position 0, the neighbor rows (or one "no neighbors" text row
   * when there are none), the community header, then the community rows (or one activity indicator
   * row). Example with 5 neighbors and 9 community players: 2 and 3 rows, so 7 positions in all,
   * with headers at 0 and 3, neighbors at 1-2 and community at 4-6.
   */
  protected BaseAdapter _neighborAdapter = new BaseAdapter() {
    private static final int VIEW_TYPE_SECTION_HEADER = 0;
    private static final int VIEW_TYPE_TEXT_VIEW = 1;
    private static final int VIEW_TYPE_ZOOS = 2;
    private static final int VIEW_TYPE_ACTIVITY_INDICATOR = 3;
    private static final int NUM_VIEW_TYPES = VIEW_TYPE_ACTIVITY_INDICATOR + 1;
    // The number of cells per grid row; the row-count arithmetic, the cell weights and the cell
    // array size all depend on it.
    private int _numberOfColumns = 4;

    // Each cell gets a layout weight of 1/4, so the four cells share a row's width equally. Clicks
    // go to the shared _gridCellClickListener, and the cell reads _facebookManager, which
    // onCreateView sets before the adapter is attached.
    protected NeighborFacebookFriendGridCell generateItemView() {
      NeighborFacebookFriendGridCell cell = new NeighborFacebookFriendGridCell(
          _controller.getZooVilleGameActivity(),
          _controller, _facebookManager);
      cell.setOnClickListener(_gridCellClickListener);
      cell.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
          android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
          android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1.0f / _numberOfColumns));
      return cell;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = null;
      TTFTextView textView = null;
      // Recycled views are only cast safely because the list hands back a convertView of the same
      // type that getItemViewType reports for this position.
      final int viewType = this.getItemViewType(position);

      if (viewType == VIEW_TYPE_SECTION_HEADER) {
        textView = (TTFTextView)convertView;
        view = textView;
        if (view == null) {
          textView = new TTFTextView(
              _controller.getZooVilleGameActivity(), null);
          view = textView;
          textView.setTextColor(NeighborsDialog.this.getResources()
              .getColor(R.color.text_dark_brown));
          textView.setLines(1);
          float textSize = TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP, 26, _controller.getZooVilleGameActivity().getResources()
                          .getDisplayMetrics());
          textView.setTextSize(textSize);
          textView.setMaxTextSize(textSize);
          textView.setMinTextSize(textSize);
          textView.setGravity(android.view.Gravity.CENTER);
          textView.setPadding(0, 5, 0, 0);
          textView.setClickable(false);
        }

        // "Neighbors" for ZooVille Friends, "Other Players" for community neighbors
        final String headerKey;
        // Only two header positions exist: 0 is the neighbors header, and any other header
        // position is the community header.
        if (position == 0 ) {
          headerKey = "Neighbors";
        } else {
          headerKey = "OtherPlayers";
        }
        textView.setText(_lm.translate("Main", headerKey));
      } else if (viewType == VIEW_TYPE_TEXT_VIEW) {
        textView = (TTFTextView)convertView;
        view = textView;
        if (view == null) {
          float textSize = TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP, 17, _controller.getZooVilleGameActivity().getResources()
                      .getDisplayMetrics());
          textView = new TTFTextView(
              _controller.getZooVilleGameActivity(), null);
          view = textView;
          textView.setTextColor(NeighborsDialog.this.getResources()
              .getColor(R.color.text_dark_gray));
          textView.setTextSize(textSize);
          textView.setGravity(android.view.Gravity.CENTER);
          textView.setMaxTextSize(textSize);
          textView.setMinTextSize(textSize);
        }
        textView.setText(_lm.translate("Main", "NoNeighbors"));
      } else if (viewType == VIEW_TYPE_ACTIVITY_INDICATOR) {
        // The indicator is created anew on every call and never taken from convertView; it starts
        // animating at once.
        ZooActivityIndicator zai = new ZooActivityIndicator(_controller.getZooVilleGameActivity());
        zai.setHideWhenStopped(true);
        zai.startAnimating();
        view = zai;
      } else if (viewType == VIEW_TYPE_ZOOS) {
        LinearLayout layout = null;
        NeighborFacebookFriendGridCell cells[] = null;
        // The condition amounts to convertView being a LinearLayout; its tag holds the cell array
        // made the first time this row was built.
        if (convertView != null && (convertView == null || convertView instanceof LinearLayout)) {
          layout = (LinearLayout)convertView;

          cells = (NeighborFacebookFriendGridCell[])layout.getTag();
        }
        if (layout == null) {
          layout = new LinearLayout(_controller.getZooVilleGameActivity());
          layout.setLayoutParams(new AbsListView.LayoutParams(
              AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
          layout.setOrientation(LinearLayout.HORIZONTAL);
          layout.setGravity(android.view.Gravity.CENTER);
          layout.setWeightSum(1.0f);
          cells = new NeighborFacebookFriendGridCell[_numberOfColumns];
          for (int i = 0; i < _numberOfColumns; ++i) {
            cells[i] = generateItemView();
            layout.addView(cells[i]);
          }
          layout.setTag(cells);
        }

        // The row index is counted within its section. For example, with 2 neighbor rows the
        // community header sits at 3, so position 5 is community row 1 and position 2 is neighbor
        // row 1.
        boolean isNeighbor = positionIsNeighbor(position);
        int row = isNeighbor ?
            position - 1 :
            position - (positionCommunityHeader() + 1);
        ArrayList<VilleSocialNeighbor> currentFriends;
        if (isNeighbor) {
          currentFriends = _confirmedAndPendingNeighbors;
        } else {
          currentFriends = _communityNeighbors;
        }

        Log.d(TAG, "Updating Social View: " + currentFriends.toString()
            + " (" + currentFriends.size() + ")");
        // The first list index this row shows is row * 4; row 1 covers indices 4-7. Cells beyond
        // the end of the list become INVISIBLE, which keeps their width so the filled cells stay
        // in their columns, and their tags are cleared.
        int i = row * _numberOfColumns;
        for (NeighborFacebookFriendGridCell cell: cells) {
          if (i >= 0 && i < currentFriends.size()) {
            VilleSocialNeighbor thisFriend = currentFriends.get(i);
            Bitmap defaultMockUserBitmap = null;
            // The identity check skips setup, and loading the placeholder bitmap, when a recycled
            // cell already shows this neighbor; the tag is set afterwards so the next bind can
            // make the same check.
            if (cell.getTag() != thisFriend) {
              defaultMockUserBitmap = ((BitmapDrawable)_controller.getZooVilleGameActivity().getResources().
                  getDrawable(R.drawable.visitorhud_ui_profile_image_lou_zoo)).getBitmap();
              cell.setupForFriend(thisFriend, defaultMockUserBitmap, null, _socialManager.isPendingNeighbor(thisFriend));
              cell.setTag(thisFriend);
            }
            cell.setVisibility(View.VISIBLE);
            i++;
          } else {
            cell.setVisibility(View.INVISIBLE);
            cell.setTag(null);
          }
        }
        view = layout;
      }

      return view;
    }

    @Override
    public int getCount() {
      // Each section takes at least one row, text or activity indicator, even when empty; the 2
      // covers the two header rows.
      int rows = numFriendsRows();
      int numCommunityRows = numCommunityRows();
      if (rows == 0) {
        rows = 1;
      }
      if (numCommunityRows == 0) {
        numCommunityRows = 1;
      }
      return rows + numCommunityRows + 2;
    }

    // Only reached for positions after the neighbors header, where anything up to the last
    // neighbor row belongs to the first section.
    private boolean positionIsNeighbor(int position) {
      return position <= numFriendsRows();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    private int numFriendsRows() {
      int r = 0;
      if (_confirmedAndPendingNeighbors != null) {
        r += _confirmedAndPendingNeighbors.size();
      }
      // This is rounding-up division, so 5 neighbors give (5 + 3) / 4 = 2 rows, and 0 or a null
      // list gives 0.
      return (r + (_numberOfColumns - 1)) / _numberOfColumns;
    }

    private int numCommunityRows() {
      if (_communityNeighbors == null) {
        return 0;
      }
      return (_communityNeighbors.size() + (_numberOfColumns - 1))
          / _numberOfColumns;
    }

    private int positionCommunityHeader() {
      // With no neighbor rows, the "no neighbors" text row takes position 1, which puts the
      // community header at 2; otherwise it follows the last neighbor row.
      return numFriendsRows() == 0 ? 2 : numFriendsRows() + 1;
    }

    @Override
    public int getItemViewType(int position) {
      int positionCommunityHeader = positionCommunityHeader();
      if (position == 0 || position == positionCommunityHeader) {
        return VIEW_TYPE_SECTION_HEADER;
      } else if (numCommunityRows() == 0 && positionCommunityHeader == position - 1) {
        return VIEW_TYPE_ACTIVITY_INDICATOR;
      } else if (position == 1 && numFriendsRows() == 0) {
        return VIEW_TYPE_TEXT_VIEW;
      }
      return VIEW_TYPE_ZOOS;
    }

    @Override
    public int getViewTypeCount() {
      return NUM_VIEW_TYPES;
    }

    @Override
    public boolean hasStableIds() {
      // Ids are the positions themselves, as getItemId returns.
      return true;
    }

    @Override
    public boolean isEmpty() {
      // Always reports non-empty, because the header rows are shown even when both lists are
      // empty.
      return false;
    }
  };

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(
        R.layout.neighbor_dialog_layout, container, false);

    // When no listener came through the constructor, a default one is built from the controller's
    // social manager, fragment manager, HUD layout and localization manager.
    if (_listener == null) {
      _listener = new FacebookConnectionListener(getActivity(),
          _controller.getSocialManager(),
          getActivity().getSupportFragmentManager(), _controller
              .getZooVilleGameActivity()._hudLayout, _controller
              .getLocalizationManager());
    }

    _lm = _controller.getLocalizationManager();
    _socialManager = _controller.getSocialManager();

    _titleTextView = (TTFTextView)view.findViewById(R.id.title_text);
    _zooCodeLabel = (TTFTextView)view.findViewById(R.id.neighbor_dialog_zoo_code_label);
    _zooCodeTextView = (TTFTextView)view.findViewById(R.id.neighbor_dialog_zoo_code_textview);
    _zooCodeTextView.setText(_socialManager.getZooCodeManager().getZooCodeForDisplay());
    _zooCodeInviteButton = (TTFButton)view.findViewById(R.id.neighbor_dialog_zoo_code_invite_button);
    _zooCodeInfoButton = (ImageButton)view.findViewById(R.id.neighbor_dialog_zoo_code_info_button);
    _zooCodeShareButton = (TTFButton)view.findViewById(R.id.neighbor_dialog_share_zoo_code_button);
    _closeButton = (ImageButton)view.findViewById(R.id.close_button);
    _addFriendsButton = (TTFButton)view.findViewById(R.id.neighbor_dialog_add_friends_button);
    _addFriendsButtonContentLayout = (ViewGroup)view.findViewById(R.id.neighbor_dialog_add_friends_button_content_layout);
    _addFriendsButtonTextView = (TTFTextView)view.findViewById(R.id.neighbor_dialog_add_friends_button_textview);
    _addFriendsButtonImageView = (ImageView)view.findViewById(R.id.neighbor_dialog_add_friends_button_imageview);
    _sendGiftsButton = (TTFButton)view.findViewById(R.id.neighbor_dialog_send_gifts_button);
    _sendGiftsButtonContentLayout = (ViewGroup)view.findViewById(R.id.neighbor_dialog_send_gifts_button_content_layout);
    _sendGiftsButtonTextView = (TTFTextView)view.findViewById(R.id.neighbor_dialog_send_gifts_button_textview);
    _sendGiftsButtonImageView = (ImageView)view.findViewById(R.id.neighbor_dialog_send_gifts_button_imageview);

    _titleTextView.setText(_controller.getLocalizationManager().translate("Main",
        "NeighborTab"));
    _addFriendsButtonTextView.setText(_lm.translate("Main",
        "FriendListAddFriendsButtonText"));
    _sendGiftsButtonTextView.setText(_lm.translate("Main",
        "FriendListSendGiftsButtonText"));
    _zooCodeLabel.setText(_lm.translate("Main",
            "YourFriendCode"));
    _zooCodeInviteButton.setText(_lm.translate("Main",
            "AddFriendCodeButton"));

    // Counts the request together with the current neighbor total, then passes control to the
    // listener's add-friends flow.
    _addFriendsButton.setOnClickListener(new ShieldedOnClickListener() {
      @Override
      public void onClickImpl(View v) {
        // Track that the user is looking to send new addFriend requests
        _controller.count("social", "neighbors", "add_friends",
            String.valueOf(getZTrackTotalNeightbors()), null, null, "1");
        _listener.onAddFriendsClick();
        reEnableClicks();
      }
    });

    _sendGiftsButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZDialogFragment dialog;
        _controller.count("social", "neighbors", "send_gift",
            String.valueOf(getZTrackTotalNeightbors()), null, null, "1");
        _controller.count("social", "gift", "viewed", null, null, null, null);
        // With at least one confirmed neighbor the gift selection opens. Otherwise the whole back
        // stack, this dialog included, is popped, and a prompt tied to _listener opens in its
        // place.
        if (_socialManager.getConfirmedNeighbors().size() > 0) {
          dialog = new GiftSelectDialog();
        } else {
          dialog = new SendGiftPromptDialog(_listener);
          DialogFragmentUtil
              .popBackFullStack(NeighborsDialog.this.getActivity()
                  .getSupportFragmentManager());
        }
        DialogFragmentUtil.spawnDialogFragment(dialog, NeighborsDialog.this
            .getActivity().getSupportFragmentManager());
      }
    });

    _zooCodeInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 _controller.count("friend_code", "info", "viewed", null, null, null, "1");
				 ZooCodeInfoDialog dialog = new ZooCodeInfoDialog();
				 DialogFragmentUtil.spawnDialogFragment(dialog,
						 NeighborsDialog.this.getActivity().getSupportFragmentManager());
			}
		});
    _zooCodeInviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_controller.count("friend_code", "invite", "viewed", null, null, null, "1");
				 InviteZooCodeDialog dialog = new InviteZooCodeDialog();
				 DialogFragmentUtil.spawnDialogFragment(dialog,
						 NeighborsDialog.this.getActivity().getSupportFragmentManager());
			}
		});
    _closeButton.setOnClickListener(new ShieldedOnClickListener() {
        @Override
        public void onClickImpl(View v) {
          NeighborsDialog.this.dismiss();
        }
    });

    // Shares the displayed zoo code as plain text through the system chooser.
    _zooCodeShareButton
        .setOnClickListener(new ShieldedOnClickListener() {
          @Override
          public void onClickImpl(View v) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My zoo code");
            shareIntent.putExtra(Intent.EXTRA_TEXT, _socialManager.getZooCodeManager().getZooCodeForDisplay());
            startActivity(Intent.createChooser(shareIntent,
                "Send your code to friends!"));
            reEnableClicks();
          }
        });

    // Must run after _listener is set above and before the adapter is attached, because
    // generateItemView passes this manager to every cell.
    _facebookManager = _listener.getFacebookManager();
    _neighborFriendSelector = (ListView) view
        .findViewById(R.id.neighbor_friend_grid);
    _neighborFriendSelector.setAdapter(_neighborAdapter);
    // Jumps to the top of the list only when the quest effect manager exists and asks for it.
    if (_controller.getQuestEffectManager() != null &&
        _controller.getQuestEffectManager().isScrollToTopOfFriendsList()) {
      _neighborFriendSelector.setSelection(0);
    }

    // Both flags start as true so that no "viewed" count is sent before the first results arrive.
    _socialNeighborsUpdateRunning = true;
    _communityNeighborsUpdateRunning = true;
    return view;
  }

  @Override
  public void onBecameVisible() {
    super.onBecameVisible();
    // Every time the dialog becomes visible, both kinds of neighbor are reloaded.
    updateNeighbors();
  }

  /**
   * A visit starts only when the visit manager allows it and the zid is not the current one. The
   * steps are: track, mark the neighbor as loading, set up the visiting HUD, play the sound, pop
   * every dialog off the stack, then begin the visit operation. Any other tap re-enables the
   * shared listener.
   */
  private void onGridCellClick(NeighborFacebookFriendGridCell view) {
    if (view._neighbor != null && view._neighbor instanceof VilleSocialNeighbor) {
      VilleSocialNeighbor neighbor = view._neighbor;
      if (_controller.getVisitActionManager().canVisit(neighbor.getZid()) && neighbor.getZid() != _controller.getCurrentZid()) {
        // Track loading a neighbour zoo.
        _controller.count(
            "social", "neighbors", "visit_neighbor",
            String.valueOf(getZTrackTotalNeightbors()),
            neighbor.getType() == VilleSocialManager.SocialType.FACEBOOK ?
                "fb_neighbor" :
                "community_neighbor",
            null, "1");
        _socialManager.setLoadingNeighbor(neighbor);
        _controller.getZooVilleGameActivity().
          _visitingHUDLayout.setNeighbour(neighbor, _controller);
        _controller.playSound("ambloop_10 jeep_short_mon");
        DialogFragmentUtil.popBackFullStack(getFragmentManager());
        _controller.getOperationStack().beginOperation(new VisitNeighborOperation(neighbor.getZid()));
        return; // We've consumed the click, no need to re-enable clicks
      }
    }
    _gridCellClickListener.reEnableClicks();
  };

  /**
   * All grid cells share this single listener.
   */
  private ShieldedOnClickListener _gridCellClickListener = new ShieldedOnClickListener() {
    @Override
    public void onClickImpl(final View v) {
      onGridCellClick((NeighborFacebookFriendGridCell) v);
    }
  };

  @Override
  public void onSocialNeighborsLoaded() {
    if (getActivity() != null) {
      // Builds a new list holding confirmed neighbors followed by pending ones. It comes back null
      // if the manager or adapter is missing, and the adapter then treats it as zero neighbors.
      executeTask(new ZAsyncTask<Void, Void, ArrayList<VilleSocialNeighbor>>() {
        @Override
        protected ArrayList<VilleSocialNeighbor> doInBackground(final Void... params) {
          ArrayList<VilleSocialNeighbor> confirmedAndPendingNeighbors = null;
          if (_socialManager != null && _neighborAdapter != null) {
            confirmedAndPendingNeighbors = new ArrayList<VilleSocialNeighbor>();
            confirmedAndPendingNeighbors.addAll(_socialManager.getConfirmedNeighbors());
            confirmedAndPendingNeighbors.addAll(_socialManager.getPendingNeighbors());
          }
          return confirmedAndPendingNeighbors;
        }

        @Override
        protected void onPostExecute(final ArrayList<VilleSocialNeighbor> result) {
          // The result is applied only if the task was not cancelled and the dialog is still
          // alive, so a late result never touches a closed dialog.
          if (!isCancelled() && isDialogAlive() && _socialManager != null &&
              _neighborAdapter != null) {
            _confirmedAndPendingNeighbors = result;
            _neighborAdapter.notifyDataSetChanged();

            _socialNeighborsUpdateRunning = false;
            updateZTrackNeighbors();
          }
        }
      }, true);

    }
  }

  @Override
  public void onCommunityNeighborsLoaded() {
    if (getActivity() != null) {
      executeTask(new ZAsyncTask<Void, Void, ArrayList<VilleSocialNeighbor>>() {
        @Override
        protected ArrayList<VilleSocialNeighbor> doInBackground(final Void... params) {
          // The manager's community list is returned as it is, without being copied.
          return _socialManager != null && _neighborAdapter != null ? _socialManager.getCommunityNeighbors() : null;
        }

        @Override
        protected void onPostExecute(final ArrayList<VilleSocialNeighbor> result) {
          if (!isCancelled() && isDialogAlive() && _socialManager != null && _neighborAdapter != null) {
            // An empty or null result sets off another full updateNeighbors round, so reloading
            // repeats while no community neighbors come back. Meanwhile the indicator row stays in
            // place.
            if (result == null || result.size() == 0) {
              updateNeighbors();
            }
            _communityNeighbors = result;
            _neighborAdapter.notifyDataSetChanged();

            _communityNeighborsUpdateRunning = false;
            updateZTrackNeighbors();
          }
        }
      }, true);
    }
  }

  @Override
  public void onFacebookFriendsLoaded() {
    // The loads are started from a worker thread, so the adapter notification is posted to the UI
    // thread.
    _controller.getZooVilleGameActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _neighborAdapter.notifyDataSetChanged();
      }
    });
  }

  private void updateNeighbors() {
    // Both flags are reset before the reload, so the next view count waits for both new results.
    _socialNeighborsUpdateRunning = true;
    _communityNeighborsUpdateRunning = true;
    _controller.runOnWorkerThread(new Runnable() {
      @Override
      public void run() {
        _socialManager.updateSocialNeighbors(NeighborsDialog.this);
        _socialManager.updateFacebookFriends(NeighborsDialog.this);
      }
    });
  }

  /**
   * Runs after each applied load but sends a count only once the second of the two loads has
   * landed.
   */
  private void updateZTrackNeighbors() {
    if (!_socialNeighborsUpdateRunning && !_communityNeighborsUpdateRunning) {
      _controller.count(
          "social", "neighbors", "viewed",
          String.valueOf(getZTrackTotalNeightbors()),
          null, null, "1");
    }
  }

  /**
   * The neighbor count field plus the community list size; a null community list counts as zero.
   */
  private int getZTrackTotalNeightbors() {
    int totalNeighbors = _confirmedNeighboursCount;
    if (_communityNeighbors != null) {
      totalNeighbors += _communityNeighbors.size();
    }
    return totalNeighbors;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }
}
