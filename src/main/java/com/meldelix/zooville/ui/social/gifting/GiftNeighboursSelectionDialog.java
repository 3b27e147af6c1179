/*
 * Runs a full-screen picker where the player moves giftable neighbours from a friend grid into a
 * selected list and then sends the gift. Tapping a grid cell moves that neighbour into the list,
 * tapping a list row moves it back, and Select All moves every grid friend at once. Text in the
 * search box goes to the grid's name filter, which re-filters only when it accepts the new string.
 * Send is enabled only while the list is non-empty, and it hands the list and gift to the listener
 * before dismissing. Only the gift's proto id survives recreation.
 */
package com.meldelix.zooville.ui.social.gifting;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.mobileville.proto.ProtoInventoryItem;
import com.meldelix.mobileville.social.VilleSocialNeighbor;
import com.meldelix.zooville.social.ZooVilleSocialManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.social.FacebookFriendGridCell;
import com.meldelix.zooville.ui.social.MultiFriendSelectorListener;

import java.util.ArrayList;

import org.andengine.R;

//Full screen dialog for selecting one or more neighbours to send a gift to
public class GiftNeighboursSelectionDialog extends ZDialogFragment
{
    public static final String TAG = GiftNeighboursSelectionDialog.class.getSimpleName();
    /**
     * Bundle key for the gift's proto id; onSaveInstanceState writes it and onCreate reads it back
     * to rebuild the gift.
     */
    private static final String INSTANCE_KEY_GIFT_PROTO_ID = "giftProtoId";

    /**
     * When this is null, prepareMultiFriendSelector fills it from the social manager, which is the
     * path taken after recreation because the list is not saved.
     */
    private ArrayList<VilleSocialNeighbor> _giftableNeighbours = null;

    private ZooVilleSocialManager _socMan;
    private String _giftProtoName;
    private ProtoInventoryItem _giftItem;

    private Button _sendGiftsButton;
    private ListView _selectedFriendsListView;

    private MultiFriendListSelector _mfs;
    // Listener for gift send
    private GiftNeighboursSelectionListener _listener = null;

    private SelectedFriendAdapter _selectedFriendsAdapter = null;
    private EditText _searchFilterText;
    private String _searchFilterPlaceholder = null;

    /**
     * Stays true until the search text first changes. While it is true,
     * applyNameFilterSearchString ignores the text, and gaining focus clears the field.
     */
    private boolean _editTextShouldShowPlaceholder = true;

    /**
     * Set only when Send reaches a listener; onDismiss uses it to log the exit as "zoo" rather
     * than "back".
     */
    private boolean _wasGiftSent;
    
    /**
     * The framework needs this no-argument constructor to recreate the fragment; in that case
     * onCreate restores the gift from the saved bundle.
     */
    public GiftNeighboursSelectionDialog()
    {
        
    }
    
    public GiftNeighboursSelectionDialog(ProtoInventoryItem giftProto)
    {
       _giftItem = giftProto;
       _giftProtoName = giftProto.getProtoName();
    }

    public GiftNeighboursSelectionDialog(ProtoInventoryItem giftProto, ArrayList<VilleSocialNeighbor> giftableNeighbours)
    {
       _giftItem = giftProto;
       _giftProtoName = giftProto.getProtoName();
       _giftableNeighbours = giftableNeighbours;
    }
        
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);

        // Fetched here so that prepareMultiFriendSelector, which onCreateView calls later, can use
        // the social manager.
        _socMan = _controller.getSocialManager();
        // After recreation the gift object no longer exists, so it is looked up again in the proto
        // database by the saved id, and its name is reloaded for the title.
        if (savedInstanceState != null && savedInstanceState.containsKey(INSTANCE_KEY_GIFT_PROTO_ID))
        {
            int giftProtoId = savedInstanceState.getInt(INSTANCE_KEY_GIFT_PROTO_ID);
            _giftItem = _controller.getProtoDatabase().getProtoInventoryItemById(giftProtoId);
            _giftProtoName = _giftItem.getProtoName();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.gift_select_neighbours_layout, container, false);

        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new ShieldedOnClickListener()
        {
            @Override
            public void onClickImpl(View v)
            {
                dismiss();
            }
        });

        // Both the grid and the selected list must be found before prepareMultiFriendSelector
        // runs, because it wires up both of them.
        _mfs = (MultiFriendListSelector) view.findViewById(R.id.friend_grid);
        _selectedFriendsListView = (ListView) view.findViewById(R.id.friend_selected_friends_list);
        prepareMultiFriendSelector();
        
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText(_controller.getLocalizationManager().translate("Main", "FreeGiftNameToFriends", "giftName", _giftProtoName));

        TextView selectedFriendsTitleText = (TextView) view.findViewById(R.id.friend_selected_friends_text);
        selectedFriendsTitleText.setText(_controller.getLocalizationManager().translate("Main", "SelectedFriends"));

        _searchFilterText = (EditText) view.findViewById(R.id.gift_search_filter_text);
        _searchFilterText.setOnEditorActionListener(_searchFilterEditTextListener);
        _searchFilterText.setOnFocusChangeListener(_searchFilterOnFocusChangeListener);
        // Arms the placeholder flag before the text watcher is attached, so the first focus clears
        // the field and the first real edit starts filtering.
        resetSearchFilterField();
        _searchFilterText.setHint(_controller.getLocalizationManager().translate("Main", "FilterSearchboxPlaceholderText"));
        _searchFilterText.addTextChangedListener(_searchFilterTextWatcher);
        
        Button selectAllButton = (Button) view.findViewById(R.id.gift_select_all_friends);
        selectAllButton.setText(_controller.getLocalizationManager().translate("Main", "SelectAll"));
        selectAllButton.setOnClickListener(_selectAllClickListener);

        ImageButton clearFilterButton = (ImageButton) view.findViewById(R.id.gift_search_filter_clear_button);
        clearFilterButton.setOnClickListener(_clearEditTextListener);

        _sendGiftsButton = (Button) view.findViewById(R.id.gift_select_neighbour_send_gifts);
        _sendGiftsButton.setText(_controller.getLocalizationManager().translate("Main", "SendGifts"));
        _sendGiftsButton.setOnClickListener(_sendGiftsClickListener);

        // Runs last because it needs both _sendGiftsButton and the adapter made in
        // prepareMultiFriendSelector; with no neighbours chosen yet, the button starts disabled.
        updateSendGiftButton();
        return view;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the proto id is stored, and onCreate rebuilds the gift object and its name from it.
        outState.putInt(INSTANCE_KEY_GIFT_PROTO_ID, _giftItem._objectId);
    }

    /**
     * Grid callback. A tapped cell's tag must hold its VilleSocialNeighbor, which is then moved
     * from the grid into the selected list.
     */
    private MultiFriendSelectorListener _multiFriendSelectorListener = new MultiFriendSelectorListener()
    {
        @Override
        public void onCellSelected(FacebookFriendGridCell cell)
        {
            if(_selectedFriendsAdapter != null)
            {
                VilleSocialNeighbor vsn = (VilleSocialNeighbor)cell.getTag();
                _selectedFriendsAdapter.addFriend(vsn);
                // Scrolling to the count, one past the last index, brings the newly added row into
                // view at the end of the list.
                _selectedFriendsListView.smoothScrollToPosition(_selectedFriendsAdapter.getCount());

                // Taking the neighbour out of the grid stops the same person from being added to
                // the selected list twice.
                _mfs.removeFriend(vsn);

                updateSendGiftButton();
            }
        }

        @Override
        public void onCellDeselected(FacebookFriendGridCell cell)
        {

        }
    };

    private ShieldedOnClickListener _selectAllClickListener = new ShieldedOnClickListener()
    {
        public void onClickImpl(View v)
        {
            if(_mfs != null && _selectedFriendsAdapter != null)
            {
                // The grid's friends are added to the adapter before the grid is emptied; in the
                // reverse order there would be nothing left to add.
                _selectedFriendsAdapter.addFriends(_mfs.getFriends());
                _mfs.removeAllFriends();
                updateSendGiftButton();
            }

            // reEnableClicks runs on every path here, whereas the send and cancel handlers dismiss
            // the dialog instead.
            reEnableClicks();
        }
    };
    
    private ShieldedOnClickListener _sendGiftsClickListener = new ShieldedOnClickListener()
    {
        @Override
        public void onClickImpl(View v)
        {
            // Without a listener, nothing is counted or delivered and _wasGiftSent stays false,
            // yet the dialog still closes, so onDismiss logs "back".
            if (_listener != null)
            {
                _controller.count("social", "mfs", "gift_sent", _giftItem._protoName, null, null, null);
                _wasGiftSent = true;
                
                // The adapter is non-null here, because the button is enabled only after
                // updateSendGiftButton has seen it with a count above 0.
                ArrayList<VilleSocialNeighbor> neighbors = _selectedFriendsAdapter.getAllSelectedFriends();
                _listener.onNeighboursSelected(neighbors, _giftItem);
            }
            dismiss();
        }
    };

    private View.OnClickListener _clearEditTextListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The emptied text passes through the text watcher to the filter. The filter accepts
            // an empty string, so every neighbour shows again.
            _searchFilterText.setText("");
            _searchFilterText.requestFocus();
        }
    };
    
    private AdapterView.OnItemClickListener _selectedFriendsListListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if(_selectedFriendsAdapter != null)
            {
                // The friend is read before its row is removed, because removal shifts the
                // positions of the rows after it.
                VilleSocialNeighbor vsf = _selectedFriendsAdapter.getFriend(position);
                _mfs.addFriend(vsf, true);
                _selectedFriendsAdapter.removeFriend(position);

                updateSendGiftButton();
            }
        };
    };

    /**
     * Loads the placeholder text once and re-arms the flag; the text field itself is left
     * unchanged.
     */
    private void resetSearchFilterField()
    {
        if(_searchFilterPlaceholder == null)
        {
            _searchFilterPlaceholder = _controller.getLocalizationManager().translate("Main", "FilterSearchboxPlaceholderText");
        }
        _editTextShouldShowPlaceholder = true;
    }

    private TextView.OnEditorActionListener _searchFilterEditTextListener = new TextView.OnEditorActionListener()
    {
        // On Enter key hide the keyboard to allow us to see the list and its actions
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            boolean handled = false;
            // Only the Done action is consumed; for any other action this returns false so the
            // default handling runs.
            if (EditorInfo.IME_ACTION_DONE == actionId)
            {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                handled = true;
            }

            return handled;
        }
    };

    /**
     * Copies the giftable neighbours into a new list for the grid and installs a case-insensitive
     * name filter with no search text. It then creates the selected-list adapter that
     * updateSendGiftButton reads.
     */
    private void prepareMultiFriendSelector()
    {
        _mfs.setFacebookManager(_socMan.getFacebookManager());
        
        ArrayList<VilleSocialNeighbor> fullList = new ArrayList<VilleSocialNeighbor>();

        // Search through all neighbors and add giftable ones
        if (_giftableNeighbours == null)
        {
            _giftableNeighbours = _socMan.getGiftableNeighbors();
        }
        for (VilleSocialNeighbor vsn : _giftableNeighbours)
        {
            fullList.add(vsn);
        }

        // Use this list to populate the whole list and set it to be filtered by name and case-
        // insensitive.
        _mfs.setFriends(fullList);
        // A null search string is stored as empty, so the first filter pass returns every
        // neighbour.
        _mfs.setFriendListFilter(new FriendNameListFilter(null, true));

        _mfs.setMultiFriendSelectorListener(_multiFriendSelectorListener);
        
        // Created here, before onCreateView calls updateSendGiftButton, which reads the adapter's
        // count.
        _selectedFriendsAdapter = new SelectedFriendAdapter(null);
        _selectedFriendsListView.setAdapter(_selectedFriendsAdapter);
        _selectedFriendsListView.setOnItemClickListener(_selectedFriendsListListener);
    }

    private void updateSendGiftButton()
    {
        // A count of 0 disables the button, and a count of 1 or more enables it.
        boolean enabled = _selectedFriendsAdapter.getCount() > 0;
        _sendGiftsButton.setEnabled(enabled);
    }

    private void applyNameFilterSearchString(String updatedString)
    {
        FriendListFilter filter = _mfs.getFriendListFilter();

        // Skipped while the placeholder flag is set, and for any filter that is not a
        // FriendNameListFilter.
        if(!_editTextShouldShowPlaceholder && filter != null && filter instanceof FriendNameListFilter)
        {
            // Do search string correctness checks
            FriendNameListFilter name_filter = (FriendNameListFilter)filter;
            // setSearchString returns false when it keeps its old string, as when a 1- or
            // 2-character string would replace a non-empty one. For example, going from "abc" to
            // "ab" leaves the grid filtered by "abc" and skips the re-filter, while clearing to ""
            // is accepted and shows everyone.
            if(name_filter.setSearchString(updatedString))
            {
                _mfs.applyFriendListFilter();
            }
        }
    }

    private TextWatcher _searchFilterTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Do nothing
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // This has changed then we don't want to show the placeholder
            _editTextShouldShowPlaceholder = false;

            // Every edit is offered to the filter, including the empty text set on the first
            // focus.
            applyNameFilterSearchString(s.toString());
        }
    };
    
    private View.OnFocusChangeListener _searchFilterOnFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Each gain of focus is counted, whether or not the placeholder is still showing.
            if(hasFocus)
            {
                _controller.count("social", "mfs", "search", null, null, null, null);
            }
            
            if(hasFocus && _editTextShouldShowPlaceholder)
            {
                // Clear the field when it gets focus while still showing the placeholder
                _searchFilterText.setText("");
            }
        }
    };

    public void setGiftNeighboursSelectionListener(GiftNeighboursSelectionListener listener)
    {
        _listener = listener;
    }

    /**
     * Receives the selected neighbours and the gift when Send is tapped while a listener is set.
     */
    public interface GiftNeighboursSelectionListener
    {
        public void onNeighboursSelected (ArrayList<VilleSocialNeighbor> selectedNeighbours, ProtoInventoryItem gift);
    }

    /**
     * The keyboard is hidden only while the fragment is still attached to an activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Hide the keyboard in case it wasn't closed already
        if(getActivity() != null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        
        // The exit is logged as "zoo" after a delivered send, and as "back" for cancel, Send
        // without a listener, or any other dismissal.
        if (_wasGiftSent)
        {
            _controller.count("social", "mfs", "navigated", "zoo", null, null, null);
        }
        else
        {
            _controller.count("social", "mfs", "navigated", "back", null, null, null);
        }
        super.onDismiss(dialog);
    }

}
