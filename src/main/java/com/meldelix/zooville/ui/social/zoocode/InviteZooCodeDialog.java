/*
 * Shows a full-screen dialog where the player types a friend's zoo code and asks the zoo code
 * manager to add that player as a neighbor, with this dialog passed in as the transaction
 * listener. The add handler uppercases the input and rejects the player's own code or a code
 * failing isValidBase26ZooCode. Otherwise it starts the request and shows a pending message. The
 * listener callbacks later report success, failure or exhausted retries, and on success a
 * background task refreshes the neighbor list. All status text goes through
 * updateInviteStatusDisplay, and the callbacks read the last submitted code from shared state to
 * name it in their messages.
 */
package com.meldelix.zooville.ui.social.zoocode;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.zooville.social.ZooVilleZooCodeManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class InviteZooCodeDialog extends ZDialogFragment implements ZMTransactionListener
{
    public static final String TAG = InviteZooCodeDialog.class.getSimpleName();

    private TTFTextView _titleTextView;
    private TTFTextView _instructionsTextView;
    private EditText _friendCodeEditText;
    private TTFButton _addButton;
    private TTFButton _cancelButton;
    private TTFTextView _addStatusTextView;
    private TTFTextView _infoTextView;

    /**
     * Holds the uppercased code from the latest add click; the reply callbacks read it later, so
     * their messages name whatever code was entered most recently.
     */
    private String _zooCodeAlpha;
    private ZMLocalization _lm;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only if called before the dialog's window is created, which is why
        // it runs here in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.zoo_user_code_invite_dialog, container, false);

        // Cached in a field because the transaction callbacks and getErrorTextForResult need it
        // after the view has been built.
        _lm = _controller.getLocalizationManager();
        _titleTextView = (TTFTextView)view.findViewById(R.id.title_text);
        _instructionsTextView = (TTFTextView)view.findViewById(R.id.zoo_code_instruction_textview);
        _friendCodeEditText = (EditText)view.findViewById(R.id.zoo_code_add_edittext);
        _addButton = (TTFButton)view.findViewById(R.id.zoo_code_add_button);
        _cancelButton = (TTFButton)view.findViewById(R.id.zoo_code_cancel_button);
        _addStatusTextView = (TTFTextView)view.findViewById(R.id.zoo_code_add_status_textview);
        _infoTextView = (TTFTextView)view.findViewById(R.id.zoo_code_info_textview);

        ZooVilleZooCodeManager zooCodeManager = _controller.getSocialManager().getZooCodeManager();
 
        _titleTextView.setText(_lm.translate("Main", "AddFriendCodeTitle"));
        _instructionsTextView.setText(_lm.translate("Main", "AddFriendCodeDesc"));
        // Embeds the player's own display code in the info line so they can read it out to
        // friends.
        _infoTextView.setText(_lm.translate("Main", "AddFriendCodeIns", "friendCode", zooCodeManager.getZooCodeForDisplay()));
        // The status line starts empty and is filled only after an add attempt or a transaction
        // reply.
        _addStatusTextView.setText("");
        _cancelButton.setText(_lm.translate("Main", "Close"));
        _addButton.setText(_lm.translate("Main", "AddButton"));
        _friendCodeEditText.setHint(_lm.translate("Main", "AddFriendCodeTextFieldPlaceholder"));

        ImageButton cancelButton = (ImageButton)view.findViewById(R.id.cancel_button_X);
        cancelButton.setOnClickListener(new ShieldedOnClickListener(){
            public void onClickImpl(View view){
                dismiss();
            }
        });

        _addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                _controller.count("friend_code", "invite", "add_clicked", null, null, null, null);

                ZooVilleZooCodeManager zooCodeManager = _controller.getSocialManager().getZooCodeManager();

                 // Uppercasing before validation and sending means "abc" and "ABC" produce the
                 // same request and the same messages.
                 _zooCodeAlpha = _friendCodeEditText.getText().toString().toUpperCase();

                boolean validCode = zooCodeManager.isValidBase26ZooCode(_zooCodeAlpha);


                boolean clearEditText = false;
                boolean sendRequest = true;

                StringBuilder messageStringBuilder = new StringBuilder();
                // Default color
                int messageTextColorId = R.color.text_light_gray;

                // The own-code check runs before the validity check and compares without regard to
                // case, so the player's own code always gets CannotAddOwnCode rather than a send.
                if (_zooCodeAlpha.equalsIgnoreCase(zooCodeManager.getZooCodeForDisplay())) {
                    // Cannot add your own user code.
                    sendRequest = false;

                    messageTextColorId = R.color.text_red;

                    messageStringBuilder.append(_lm.translate("Main", "CannotAddOwnCode"));

                } else if (!validCode)
                {
                    sendRequest = false;

                    messageTextColorId = R.color.text_red;

                    // An empty field skips the code-specific sentence. For example, "" shows only
                    // AddFriendCodeError_0, while an invalid "Q1" shows the CannotAddFriendCode
                    // text for Q1, a space, then AddFriendCodeError_0.
                    if (_zooCodeAlpha.length() > 0)
                    {
                        messageStringBuilder.append(_lm.translate("Main", "CannotAddFriendCode", "friendCode", _zooCodeAlpha));
                        messageStringBuilder.append(" ");
                    }

                    messageStringBuilder.append(_lm.translate("Main", "AddFriendCodeError_0"));
                }

                if (sendRequest)
                {
                    // Returns whether a transaction was started; the reply then arrives in
                    // succeededWithResult, failedWithResult or maxRetriesReached on this dialog.
                    boolean transactionStarted = zooCodeManager.addNeighborByZooCode(_zooCodeAlpha, InviteZooCodeDialog.this);

                    if (!transactionStarted)
                    {
                        messageStringBuilder.append("Cannot add " + _zooCodeAlpha + ".");
                    }
                    else
                    {
                        // The field is cleared and the keyboard hidden only when a request is
                        // actually in flight, so a rejected code stays in place for editing.
                        clearEditText = true;

                        messageStringBuilder.append(_lm.translate("Main", "AddFriendCodePending", "friendCode", _zooCodeAlpha));
                        messageStringBuilder.append("...");
                    }
                }

                if (clearEditText)
                {
                    _friendCodeEditText.setText("");
                    InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(_friendCodeEditText.getWindowToken(), 0);
                }

                // The light gray default survives only on the send paths; both rejection branches
                // switch to red.
                updateInviteStatusDisplay(messageStringBuilder.toString(), messageTextColorId);

            }
        });

        _cancelButton.setOnClickListener(new ShieldedOnClickListener()
        {
            public void onClickImpl(View v)
            {
                dismiss();
            }
        });
        return view;
    }

    @Override
    protected void onBecameVisible()
    {
        super.onBecameVisible();

        // Hides the soft keyboard each time the dialog becomes visible, so the dialog is not shown
        // with the keyboard already up.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_friendCodeEditText.getWindowToken(), 0);
    }




    /**
     * Builds failure text from the optional failureReasons array. A missing or empty array gives
     * AddFriendCodeFailed. Otherwise the first non-null entry's error number picks the key; error
     * 3 gives the CannotAddFriendCode text for the entered code, a space, then
     * AddFriendCodeError_3. An entry without an error field maps to AddFriendCodeError_0 because
     * optInt defaults to 0. If every entry is null, the method returns null.
     */
    private String getErrorTextForResult(JSONObject result)
    {
        ZooVilleZooCodeManager zooCodeManager = _controller.getSocialManager().getZooCodeManager();

        String succeededText = null;
        JSONArray failureReasons = result.optJSONArray("failureReasons");

        if (failureReasons == null || failureReasons.length() == 0)
        {
            succeededText = _lm.translate("Main", "AddFriendCodeFailed");
        }
        else
        {
            // Get first error message
            int numFails = failureReasons.length();

            for (int i = 0; i < numFails; i++)
            {
                JSONObject errorObj = failureReasons.optJSONObject(i);

                if (errorObj == null)
                {
                    continue;
                }

                int errorCode = errorObj.optInt("error");

                succeededText = zooCodeManager.getZooCodeForDisplay(errorObj.optInt("zooCode"));

                succeededText = _lm.translate("Main", "CannotAddFriendCode", "friendCode", _zooCodeAlpha);

                succeededText = succeededText + " ";

                succeededText = succeededText + _lm.translate("Main", "AddFriendCodeError_" + errorCode);

                break;
            }
        }

        return succeededText;
    }


// ZMTransactionListener implementation

    @Override
    public void succeededWithResult(JSONObject result, ZMTransaction zmTransaction)
    {
        // A reply counts as success only when neighborsRequested is a non-empty array; a missing
        // or empty array falls back to the same failure text that failedWithResult shows, in red.
        int succeededColor = R.color.text_green;

        JSONArray neighbors = result.optJSONArray("neighborsRequested");

        String succeededText;

        if (neighbors == null || neighbors.length() == 0)
        {
            succeededText = getErrorTextForResult(result);
            succeededColor = R.color.text_red;
        }
        else
        {
            // The success message fills friendName with the entered code, since no name is read
            // from the result.
            succeededText = _lm.translate("Main", "AddFriendCodeSuccess", "friendName", _zooCodeAlpha);

            // Update neighbor list
            ZAsyncTask<Void, Void, Void> sendInvitesTask = new ZAsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... voids)
                {
                    _controller.getSocialManager().refreshSocialNeighbors();
                    return null;
                }
            };

            executeTask(sendInvitesTask, false);
        }

        updateInviteStatusDisplay(succeededText, succeededColor);
    }

    @Override
    public void failedWithResult(JSONObject result, ZMTransaction zmTransaction)
    {
        String friendCode = _friendCodeEditText.getText().toString();

        // Server-reported failures share getErrorTextForResult with the empty-neighbors case of
        // succeededWithResult, so both show identical wording.
        String succeededText = getErrorTextForResult(result);

        updateInviteStatusDisplay(succeededText, R.color.text_red);
    }

    @Override
    public void maxRetriesReached(ZMTransaction zmTransaction)
    {
        String friendCode = _friendCodeEditText.getText().toString();
        // No result object is available after retries run out, so only the generic
        // AddFriendCodeFailed message can be shown.
        String succeededText = _lm.translate("Main", "AddFriendCodeFailed");
        updateInviteStatusDisplay(succeededText, R.color.text_red);
    }

    /**
     * Posting through runOnUiThread lets this be called from any thread, including transaction
     * callbacks. The isDialogAlive and null checks skip the write if the dialog was dismissed, or
     * its view not yet built, by the time the post runs.
     */
    private void updateInviteStatusDisplay(final String msg, final int colorId)
    {
        _controller.getZooVilleGameActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isDialogAlive() && _addStatusTextView != null)
                {
                    // colorId is a color resource id and is resolved to an actual color value
                    // here; passing the raw id to setTextColor would give the wrong color.
                    int messageTextColorId = getResources().getColor(colorId);

                    _addStatusTextView.setText(msg);
                    _addStatusTextView.setTextColor(messageTextColorId);
                }
            }
        });
    }


}
