/*
 * Shows a full-screen dialog with two tabs for Facebook friends. One tab lists friends already
 * playing, all preselected, so they can be sent game invites in one batch. The other lists friends
 * not playing: tapping one opens a Facebook wall-post invite, and a search box filters that grid
 * by name. Each time the dialog becomes visible, unless a post preview has been opened,
 * refreshData starts a background load and hides the tabs behind a spinner; onDataRefreshed then
 * fills both selectors on the UI thread. refreshTabs sets the headers, buttons and grids for the
 * chosen tab and logs view counts, and onDismiss uses the same tab flags to log how the user left.
 */
package com.meldelix.zooville.ui.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.localization.ZMLocalizationToken;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.social.VilleFacebookManager;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.mobileville.social.VilleSocialNeighborLoadListener;
import com.meldelix.toybox.facebook.FacebookUser;
import com.meldelix.toybox.facebook.listeners.BaseFacebookDialogListener;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.social.gifting.FriendListFilter;
import com.meldelix.zooville.ui.social.gifting.FriendNameListFilter;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.TTFButtonWithView;
import com.meldelix.zooville.views.TTFEditText;
import com.meldelix.zooville.views.TTFTextView;
import com.meldelix.zooville.views.ZooActivityIndicator;

import java.util.ArrayList;

import org.andengine.R;

/**
 * Selection state lives in the two selector views. This fragment keeps its own references to the
 * loaded lists so that refreshTabs can size headers and choose visibility from them.
 */
public class AddFriendsDialog extends ZDialogFragment {
    @SuppressWarnings("unused")
	private static final String TAG = AddFriendsDialog.class.getSimpleName();

    /**
     * Tag used both to build the TabHost and to pick a branch in refreshTabs; any tag that is not
     * this one takes the Facebook-friends branch.
     */
    private static final String TAB_CURRENTLY_PLAYING = "currently_playing";
    private static final String TAB_INVITE_FRIENDS = "invite_friends";

    /**
     * Optional source of the Facebook manager. It is null when the fragment is built with the
     * no-arg constructor, and onCreateView then takes the manager from the controller's social
     * manager.
     */
    private FacebookConnectionListener _listener;

    //Data
    private FacebookUser _currentUser;
    /**
     * First name of the current Facebook user, set in onDataRefreshed and passed to the preview
     * dialog; it stays null until the first load completes.
     */
    private String _cachedUserFacebookName;
    /**
     * Friends not playing the game; these feed the wall-post grid.
     */
    private ArrayList<VilleSocialNeighbor> _vsnFriends;
    /**
     * Friends already playing; these feed the invite grid. refreshTabs treats null, as before the
     * first load, the same as an empty list.
     */
    private ArrayList<VilleSocialNeighbor> _appFriends;

    //Views
    private TextView _titleTextView;
    private TextView _subHeaderText;
    private MultiFriendSelector _inviteFriendsMFS;
    private FacebookPostMultiFriendSelector _postFriendsMFS;
    private TTFEditText _filterFriendsPostEditText;
    private TTFButton _addFriendsButton;
    private TextView _addFriendsButtonText;
    private ZooActivityIndicator _spinner;
    private FrameLayout _spinnerContainer;
    private TextView _noFriendsPlayingTextView;
    private ViewGroup _addFriendsHeaderLayout;
    private ViewGroup _postHeaderLayout;
    private ViewGroup _previewPostButtonContentLayout;
    private TTFTextView _previewPostButtonTextView;
    private TTFButtonWithView _previewPostButton;

    /**
     * Translated once, on first use in resetSearchFilterField, and then reused.
     */
    private String _searchFilterPlaceholder;

    /**
     * Records which tab has already logged its "viewed" count. Both flags start false, so the
     * first tab shown logs its view, and refreshTabs never leaves both true.
     */
    private boolean _isViewingZooNeighborsTab;
    private boolean _isViewingFacebookFriendsTab;
    /**
     * Set when the preview dialog is opened, and nothing in this class sets it back to false after
     * that click; while true, onBecameVisible skips reloading.
     */
    private boolean _previewLaunched;
    /**
     * The add button sends invites only while this is false; selecting a cell sets it back to
     * false.
     */
    private boolean _friendsJustAdded = false;
    /**
     * Set only by the close button, and read in onDismiss to tell closing to the zoo apart from
     * going back.
     */
    private boolean _dismissToZoo;

    //Tab Host
    private TabHost _tabHost;

    /**
     * Lets the framework re-create the fragment; in that case _listener stays null.
     */
    public AddFriendsDialog() {
        //Need a no-arg constructor
    }

    public AddFriendsDialog(FacebookConnectionListener fbListener){
        _listener = fbListener;
        _previewLaunched = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless full-screen style, so the layout supplies all the chrome.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void onBecameVisible() {
        super.onBecameVisible();
        // After a preview has been launched, returning to this dialog keeps the current lists and
        // any friends already removed from the post grid, instead of reloading them.
        if (!_previewLaunched){
            refreshData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final ZMLocalization lm = _controller.getLocalizationManager();

        //Create the root view
        View view = inflater.inflate(R.layout.add_friends_dialog_layout, container, false);

        //Get the FacebookManager
        ZooVilleFacebookManager faceMan = null;
        // A manager supplied by the listener takes precedence over the controller's; both
        // selectors get the same instance.
        if (_listener != null) {
            faceMan = _listener.getFacebookManager();
        } else {
            faceMan = _controller.getSocialManager().getFacebookManager();
        }

        /* ----------------- LOOK-UP VIEWS ----------------- */

        _titleTextView = (TTFTextView) view.findViewById(R.id.title_text);
        _noFriendsPlayingTextView = (TTFTextView) view.findViewById(R.id.no_friends_playing_text);
        // Loading text shown until onDataRefreshed swaps in the no-friends-playing message.
        _noFriendsPlayingTextView.setText(lm.translate("Main", "FindingFacebookFriends"));

        _addFriendsHeaderLayout = (ViewGroup) view.findViewById(R.id.add_friends_header_layout);
        _postHeaderLayout = (ViewGroup) view.findViewById(R.id.post_header_layout);
        _filterFriendsPostEditText = (TTFEditText) view.findViewById(R.id.post_search_filter_text);
        _filterFriendsPostEditText.setOnEditorActionListener(_searchFilterEditTextListener);
        _filterFriendsPostEditText.setOnFocusChangeListener(_searchFilterOnFocusChangeListener);

        // The hint is set before the watcher is attached.
        resetSearchFilterField();

        // Every edit reaches applyNameFilterSearchString through afterTextChanged, including the
        // clear button's setText.
        _filterFriendsPostEditText.addTextChangedListener(_searchFilterTextWatcher);

        final ImageButton searchClearButton = (ImageButton) view.findViewById(R.id.gift_search_filter_clear_button);
        searchClearButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Setting the text fires the watcher, so the filter is re-applied with the cleared
                // text; the hint is then restored and the keyboard hidden.
                _filterFriendsPostEditText.setText("");
                resetSearchFilterField();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchClearButton.getWindowToken(), 0);
            }
        });

        _addFriendsButton = (TTFButton) view.findViewById(R.id.add_friends_button);
        _addFriendsButtonText = (TextView) view.findViewById(R.id.add_friends_button_text);
        _inviteFriendsMFS = (MultiFriendSelector) view.findViewById(R.id.invite_friend_grid);
        _inviteFriendsMFS.setFacebookManager(faceMan);
        _inviteFriendsMFS.setLocalizationManager(lm);

        _spinnerContainer = (FrameLayout) view.findViewById(R.id.spinner_container);
        _spinner = new ZooActivityIndicator(getActivity());
        // The spinner hides itself when stopped; onDataRefreshed also hides its container.
        _spinner.setHideWhenStopped(true);
        _spinnerContainer.addView(_spinner);

        _inviteFriendsMFS.setMultiFriendSelectorListener(new MultiFriendSelectorListener(){

            @Override
            public void onCellSelected(FacebookFriendGridCell cell) {
                // A new selection re-arms the add button and makes it visible again.
                _friendsJustAdded = false;
                _addFriendsButton.setVisibility(View.VISIBLE);
                _addFriendsButtonText.setVisibility(View.VISIBLE);

                updateAddFriendsButtonText();
            }

            @Override
            public void onCellDeselected(FacebookFriendGridCell cell) {

                // The button is hidden once the last checked friend is deselected;
                // updateAddFriendsButtonText makes the same check and refreshes the label.
                if (_inviteFriendsMFS._checkedItems.size() == 0) {
                    _addFriendsButton.setVisibility(View.GONE);
                    _addFriendsButtonText.setVisibility(View.GONE);
                }

                updateAddFriendsButtonText();
            }
        });

        _postFriendsMFS = (FacebookPostMultiFriendSelector) view.findViewById(R.id.post_friend_grid);
        _postFriendsMFS.setLocalizationManager(lm);
        _postFriendsMFS.setFacebookManager(faceMan);

        final ZooVilleFacebookManager manager = faceMan;
        _postFriendsMFS.setMultiFriendSelectorListener(new MultiFriendSelectorListener(){
            @Override
            public void onCellSelected(FacebookFriendGridCell cell) {
                // Only cells tagged with a neighbor start a post. The selection callback serves as
                // a tap hook here, not as a checked state.
                if (cell.getTag() instanceof VilleSocialNeighbor) {
                    final VilleSocialNeighbor friend = (VilleSocialNeighbor) cell.getTag();
                    manager.postFacebookMessageFriendInvite(friend.getFacebookId(), new BaseFacebookDialogListener() {

                        @Override
                        protected void handleError(String error) {
                        }

                        @Override
                        public void onComplete(Bundle values) {
                            // Counts the invite and acts on the friend only when the result bundle
                            // carries a post_id.
                            if (values.getString("post_id") != null) {
                                _controller.count("social", "fb_all", "invite", null, null, null, "1");
                                // The friend leaves the post grid so they can't be posted to
                                // twice, and an in-game invite is sent to the same zid.
                                _postFriendsMFS.removeFriend(friend);
                                manager.inviteFacebookFriends(new long[] {
                                  friend.getZid()
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onCellDeselected(FacebookFriendGridCell cell) {
            }
        });

        _addFriendsButton.setOnClickListener(new ShieldedOnClickListener() {

            @Override
            public void onClickImpl(View v) {
                // While this flag is true, the click does nothing at all.
                if (!_friendsJustAdded) {
                    int numSelectedFriends = _inviteFriendsMFS._checkedItems.size();

                    //Organize the Zids for the request
                    final long[] zids = new long[numSelectedFriends];
                    int x = 0;
                for (int i = 0, count = _inviteFriendsMFS._checkedItems.size(); i < count; i++) {
                        VilleSocialNeighbor vsn = _inviteFriendsMFS._checkedItems.get(i);
                        zids[x++] = vsn.getZid();
                        // _finishedItems is kept free of duplicates, so a friend invited in two
                        // batches appears there only once.
                        if(!_inviteFriendsMFS._finishedItems.contains(vsn)) {
                            _inviteFriendsMFS._finishedItems.add(vsn);
                        }
                    }

                    // Logs the batch size, for example "3" for three friends.
                    _controller.count("social", "fb_playing", "invite", null, null, null, String.valueOf(zids.length));

                    _addFriendsButtonText.setText(_controller.getLocalizationManager().translate("Main", "AddFriendClickedButton"));

                    // Selections are cleared before the request so the grid redraws unchecked.
                    // updateAddFriendsButtonText is not called here, so the button stays visible
                    // and shows the clicked text.
                    _inviteFriendsMFS._checkedItems.clear();
                    _inviteFriendsMFS.notifyAdapterDataSetChanged();

                    // The invite request and the neighbor refresh both run off the UI thread.
                    // reEnableClicks runs in onPostExecute, so only after both calls have
                    // returned.
                    final ZAsyncTask<Void, Void, Void> sendInvitesTask = new ZAsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            manager.inviteFacebookFriends(zids);
                            _controller.getSocialManager().refreshSocialNeighbors();
                            return null;
                        }
                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);

                            reEnableClicks();
                        }
                    };
                    // post stuff
                    executeTask(sendInvitesTask, false);
                }
            }
        });

        _previewPostButtonContentLayout = (ViewGroup) view.findViewById(R.id.preview_post_button_content_layout);
        _previewPostButtonTextView = (TTFTextView) view.findViewById(R.id.preview_post_button_textview);
        _previewPostButton = (TTFButtonWithView) view.findViewById(R.id.preview_post_button);
        _previewPostButtonTextView.setText(lm.translate("Main", "PreviewWallPost"));
        _previewPostButton.setLinkedShiftableView(_previewPostButtonContentLayout);

        _previewPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _controller.count("social", "fb_all", "previewed", null, null, null, "1");
                // Set before spawning the preview, so the onBecameVisible that follows its close
                // skips refreshData.
                _previewLaunched = true;
                // The cached name is still null if the preview is opened before the first load
                // finishes.
                DialogFragment dialog = new FacebookInvitePreviewDialog(_cachedUserFacebookName);
                DialogFragmentUtil.spawnDialogFragment(dialog, getActivity().getSupportFragmentManager());
            }
        });

        _subHeaderText = (TextView) view.findViewById(R.id.sub_header_text);

        /* ----------------- BUILD TAB LAYOUT ----------------- */
        _tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // A TabHost looked up from a layout must be set up before tabs can be added.
        _tabHost.setup();

        @SuppressWarnings("unused")
		final Resources res = getActivity().getResources();

        // The indicator is inflated without a parent; the TabHost attaches it.
        TextView tab1 = (TextView)inflater.inflate(R.layout.tab_button_layout, null);
        tab1.setText(lm.translate("Main", "AddFriendsTab1Label1"));
        TabHost.TabSpec spec = _tabHost.newTabSpec(TAB_CURRENTLY_PLAYING);
        spec.setIndicator(tab1);
        spec.setContent(R.id.currently_playing_tab_layout);
        _tabHost.addTab(spec);

        TextView tab2 = (TextView)inflater.inflate(R.layout.tab_button_layout, null);
        tab2.setText(lm.translate("Main", "AddFriendsTab2Label1"));
        spec = _tabHost.newTabSpec(TAB_INVITE_FRIENDS);
        spec.setIndicator(tab2);
        spec.setContent(R.id.invite_friends_tab_layout);
        _tabHost.addTab(spec);

        // The listener is attached after the tabs are added, so the automatic selection of the
        // first tab does not call refreshTabs. The switch to the invite tab below does, and it
        // sets up that tab's views and logs its first "viewed" count.
        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                refreshTabs(tabId);
            }
        });

        _tabHost.setCurrentTabByTag(TAB_INVITE_FRIENDS);

        /* ----------------- BUILD BUTTONS LAYOUT ----------------- */

        //Close Button
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new ShieldedOnClickListener() {
            @Override
            public void onClickImpl(View v) {
                _dismissToZoo = true;
                // Pops the whole back stack, not just this dialog, to return to the zoo.
                DialogFragmentUtil.popBackFullStack(getActivity().getSupportFragmentManager());
            }
        });

        //Back Button
        ImageButton backButton = (ImageButton) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new ShieldedOnClickListener() {
            @Override
            public void onClickImpl(View v) {
                // Back only dismisses this dialog, leaving _dismissToZoo false for onDismiss.
                dismiss();
            }
        });

        // Nothing is checked yet, so this hides the add button until data arrives.
        updateAddFriendsButtonText();
        return view;
    }
    /**
     * A navigation count is logged only when the user leaves from the playing tab, tagged "zoo"
     * for the close button and "back" otherwise; leaving from the other tab logs nothing.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (_isViewingZooNeighborsTab) {
            if (_dismissToZoo) {
                _controller.count("social", "fb_playing", "navigated", "zoo", null, null, "1");
            } else {
                _controller.count("social", "fb_playing", "navigated", "back", null, null, "1");
            }
        }
    }

    /* ----------------- EditText Filter Event Listeners ----------------- */

    private void resetSearchFilterField() {
        // The translation is fetched once and cached in the field.
        if (_searchFilterPlaceholder == null) {
            _searchFilterPlaceholder = _controller.getLocalizationManager().translate("Main", "FilterSearchboxPlaceholderText");
        }
        _filterFriendsPostEditText.setHint(_searchFilterPlaceholder);
    }

    private TextView.OnEditorActionListener _searchFilterEditTextListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // The Done action hides the keyboard and drops focus. Any other action returns false,
            // so the default handling still runs.
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                handled = true;
            }
            return handled;
        }
    };

    private TextWatcher _searchFilterTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The filter is re-applied on every change, one keystroke at a time.
            applyNameFilterSearchString(s.toString());
        }
    };

    private View.OnFocusChangeListener _searchFilterOnFocusChangeListener = new View.OnFocusChangeListener()  {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    /* ----------------- PUBLIC METHODS ----------------- */

    public void updateAddFriendsButtonText() {
        // For example, 3 checked friends give an Invite token for 3 and an AddFriendsButton text
        // with numFriends 3, and the button is shown. With 0 checked, both the button and its
        // label are hidden.
        int numSelectedFriends = _inviteFriendsMFS._checkedItems.size();
        if (numSelectedFriends > 0) {

            ZMLocalizationToken inviteToken = _controller.getLocalizationManager().translateToken("Main", "Invite", Integer.valueOf(numSelectedFriends));
            _addFriendsButtonText.setText(_controller.getLocalizationManager().translate("Main", "AddFriendsButton", "invites", inviteToken, "numFriends", Integer.valueOf(numSelectedFriends)));
            _addFriendsButton.setVisibility(View.VISIBLE);
            _addFriendsButtonText.setVisibility(View.VISIBLE);
        } else {
            _addFriendsButton.setVisibility(View.GONE);
            _addFriendsButtonText.setVisibility(View.GONE);
        }
    }

    private void refreshTabs(String tabId) {
        ZMLocalization lm = _controller.getLocalizationManager();

        // Each tab's "viewed" count fires only when switching to it from the other state, not on
        // repeated refreshes of the same tab.
        if (TAB_CURRENTLY_PLAYING.equals(tabId)) {
            if (!_isViewingZooNeighborsTab) {
                _isViewingZooNeighborsTab = true;
                _isViewingFacebookFriendsTab = false;
                _controller.count("social", "fb_playing", "viewed", null, null, null, "1");
            }
            _titleTextView.setText(lm.translate("Main", "AddFriendsTab1Label1"));
            _subHeaderText.setVisibility(View.VISIBLE);
            _addFriendsHeaderLayout.setVisibility(View.VISIBLE);
            _postHeaderLayout.setVisibility(View.GONE);

            _previewPostButton.setVisibility(View.INVISIBLE);
            // A null or empty list hides the grid and shows the no-friends text instead.
            _inviteFriendsMFS.setVisibility((_appFriends == null || _appFriends.size() == 0) ? View.GONE : View.VISIBLE);
            _noFriendsPlayingTextView.setVisibility((_appFriends == null || _appFriends.size() == 0) ? View.VISIBLE : View.GONE);

            // For example, 1 friend picks "FriendPlaying", while 0, 2 or more pick
            // "FriendsPlaying"; a null list counts as 0.
            String subHeaderLocalization = ((_appFriends != null && _appFriends.size() == 1) ? "FriendPlaying" : "FriendsPlaying");
            _subHeaderText.setText(lm.translate("Main", subHeaderLocalization, "numfriends", String.valueOf((_appFriends != null) ? _appFriends.size() : 0)));

            _postFriendsMFS.setVisibility(View.GONE);

        } else {
            if (!_isViewingFacebookFriendsTab) {
                // A navigation count is logged only when coming from the playing tab, so the first
                // visit logs only a view.
                if (_isViewingZooNeighborsTab) {
                    _controller.count("social", "fb_playing", "navigated", "fb_all", null, null, "1");
                }
                _isViewingZooNeighborsTab = false;
                _isViewingFacebookFriendsTab = true;
                _controller.count("social", "fb_all", "viewed", null, null, null, "1");
            }
            _titleTextView.setText(lm.translate("Main", "AddFriendsTab2Label1"));
            _postFriendsMFS.setVisibility(View.VISIBLE);
            _addFriendsHeaderLayout.setVisibility(View.GONE);
            _postHeaderLayout.setVisibility(View.VISIBLE);

            // The sub header is hidden on this tab, but its text is still updated from
            // _vsnFriends.
            _subHeaderText.setVisibility(View.INVISIBLE);
            _previewPostButton.setVisibility(View.VISIBLE);

            String subHeaderLocalization = ((_vsnFriends != null) && _vsnFriends.size() == 1) ? "FriendPlaying" : "FriendsPlaying";
            _subHeaderText.setText(lm.translate("Main", subHeaderLocalization, "numfriends", String.valueOf((_vsnFriends != null) ? _vsnFriends.size() : 0)));
        }
    }

    private void refreshData() {

        // The background task only starts the load. onFacebookFriendsLoaded may come later, and
        // onDataRefreshed moves the view work onto the UI thread.
        final ZAsyncTask<Void, Void, Void> loadNeighborsTask = new ZAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                _controller.getSocialManager().updateFacebookFriends(new VilleSocialNeighborLoadListener() {
                    public void onSocialNeighborsLoaded() {
                    }

                    @Override
                    public void onCommunityNeighborsLoaded() {
                    }

                    @Override
                    public void onFacebookFriendsLoaded() {
                        AddFriendsDialog.this.onDataRefreshed();
                    }
                });
                return null;
            }
        };

        executeTask(loadNeighborsTask, false);
        // Tabs are hidden and the spinner started right after the task is queued; onDataRefreshed
        // undoes both.
        _tabHost.setVisibility(View.INVISIBLE);
        _spinnerContainer.setVisibility(View.VISIBLE);
        _spinner.startAnimating();
    }

    private void onDataRefreshed() {
        // With no game activity, nothing is updated and the spinner keeps running.
        final ZooVilleGameActivity zvga = _controller.getZooVilleGameActivity();
        if (zvga != null) {
            zvga.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A late callback after the dialog is gone does nothing, because the work runs
                    // only while a fragment tagged with TAG is found in the activity's manager.
                    if (zvga.getSupportFragmentManager().findFragmentByTag(TAG) != null) {
                        Log.d(TAG, "onDataRefreshed running");
                        _tabHost.setVisibility(View.VISIBLE);
                        _spinner.stopAnimating();
                        _spinnerContainer.setVisibility(View.GONE);

                        VilleFacebookManager facebookManager = _controller.getSocialManager().getFacebookManager();

                        _currentUser = facebookManager.getCurrentFacebookUser();

                        // The manager's lists are cast raw to ArrayList to fit the fields.
                        _vsnFriends = (ArrayList) facebookManager.getFriendsNotPlayingGame();
                        _appFriends = (ArrayList) facebookManager.getFriendsPlayingGame();

                        _inviteFriendsMFS.setFriends(_appFriends);
                        // All playing friends start selected, so the add button then shows their
                        // full count.
                        _inviteFriendsMFS.selectAll();
                        _postFriendsMFS.setFriends(_vsnFriends);
                        // A new name filter is installed on each load, replacing any set before;
                        // applyNameFilterSearchString works only when the filter is a
                        // FriendNameListFilter.
                        _postFriendsMFS.setFriendListFilter(new FriendNameListFilter(null, true));

                        String subHeaderLocalization = ((_vsnFriends.size() == 1) ? "FriendPlaying" : "FriendsPlaying");
                        _subHeaderText.setText(_controller.getLocalizationManager().translate("Main", subHeaderLocalization, "numfriends", String.valueOf(_vsnFriends.size())));

                        // With no friends playing, or no tabs built, the current tab is refreshed
                        // to show the no-friends text. Otherwise switching to the playing tab
                        // fires onTabChanged, which calls refreshTabs.
                        if (_appFriends.size() <= 0 || _tabHost.getTabWidget().getTabCount() <= 0) {
                            _noFriendsPlayingTextView.setText(_controller.getLocalizationManager().translate("Main", "NoFriendsPlaying"));
                            refreshTabs(_tabHost.getCurrentTabTag());
                        } else {
                            _tabHost.setCurrentTabByTag(TAB_CURRENTLY_PLAYING);
                        }

                        // Requires getCurrentFacebookUser to have returned a user.
                        _cachedUserFacebookName = _currentUser.getFirstName();

                        // Runs after selectAll so the label counts the preselected friends.
                        AddFriendsDialog.this.updateAddFriendsButtonText();
                    }
                }
            });
        }
    }

    private void applyNameFilterSearchString(String updatedString) {

        // Typing re-filters the post grid only when setSearchString reports true. With no filter,
        // or one of another type, the search box has no effect.
        FriendListFilter filter = _postFriendsMFS.getFriendListFilter();

        if (filter != null && filter instanceof FriendNameListFilter) {
            if (((FriendNameListFilter) filter).setSearchString(updatedString)) {
                _postFriendsMFS.applyFriendListFilter();
            }
        }
    }
}
