/*
 * Shows a full-screen dialog that displays the player's own zoo code inside the AddFriendCodeIns
 * instruction text, with a close button and a copy button. The code is read once from the zoo code
 * manager when the view is built. It is kept in a field that the copy handler places on the system
 * clipboard after recording a copy event.
 */
package com.meldelix.zooville.ui.social.zoocode;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

public class ZooCodeInfoDialog extends ZDialogFragment
{
    public static final String TAG = ZooCodeInfoDialog.class.getSimpleName();

    private TTFTextView _titleTextView;
    private TTFTextView _contentTextView;
    private ImageButton _closeButton;
    private TTFButton _copyButton;

    /**
     * Captured once in onCreateView, so the copy button always copies the same code the dialog
     * displayed when it opened.
     */
    private String _zooCode;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called before the dialog's window exists, hence here rather than in
        // onCreateView.
        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.zoo_user_code_info_dialog, container, false);
        ZMLocalization lm = _controller.getLocalizationManager();

        _titleTextView = (TTFTextView)view.findViewById(R.id.title_text);
        _titleTextView.setText(lm.translate("Main", "YourFriendCodeTitle"));

        _zooCode = _controller.getSocialManager().getZooCodeManager().getZooCodeForDisplay();

        String contentString = lm.translate("Main", "AddFriendCodeIns", "friendCode", _zooCode);

        _contentTextView = (TTFTextView)view.findViewById(R.id.zoo_code_instruction_textview);
        _contentTextView.setText(contentString);

        _closeButton = (ImageButton)view.findViewById(R.id.cancel_button_X);
        _closeButton.setOnClickListener(new ShieldedOnClickListener()
        {
            public void onClickImpl(View view)
            {
                dismiss();
            }
        });

        _copyButton = (TTFButton)view.findViewById(R.id.zoo_code_copy_button);
        _copyButton.setText(lm.translate("Main", "CopyZooCodeButton"));
        _copyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The copy event is counted before the clipboard write, so a failing write still
                // leaves the event recorded.
                _controller.count("friend_code", "info", "copied", null, null, null, null);
                // The cast to android.text.ClipboardManager holds because the clipboard service
                // object extends that type; its setText puts the code on the clipboard as plain
                // text.
                ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                clipboardManager.setText(_zooCode);
            }
        });

        return view;
    }
}
