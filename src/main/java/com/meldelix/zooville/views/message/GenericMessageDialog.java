/*
 * Builds and shows a modal message dialog with a title, a body text and one or more buttons,
 * either from a ZMSimpleMessage or from plain strings. The message-based factory and the
 * five-argument factory both funnel into the six-argument factory. That factory inflates the
 * layout, fills in the body, creates the dialog and hands it to DialogFragmentUtil under a tag
 * built from the title and message. A dialog recreated from saved state hides its view in
 * onViewCreated and dismisses itself once the base class reports it visible, so a restored copy is
 * closed instead of shown again.
 */
package com.meldelix.zooville.views.message;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.meldelix.mobile.message.ZMSimpleMessage;
import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;

import org.andengine.R;

public class GenericMessageDialog extends BaseModalDialog {
    private static final String GENERIC_MESSAGE_DIALOG_TAG = "Generic Message Dialog";
    /**
     * Set only when the view is rebuilt from saved state; onBecameVisible then dismisses this
     * instance.
     */
    private boolean _killOnRelaunch;

    public GenericMessageDialog()
    {
        super(0);
    }

    @Override
    protected void onBecameVisible()
    {
        super.onBecameVisible();
        
        if (_killOnRelaunch)
        {
            dismiss();
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // A non-null bundle means the fragment is being recreated, for example after a
        // configuration change, so the view is hidden and no stale dialog shows before it is
        // dismissed.
        if (savedInstanceState != null)
        {
            view.setVisibility(View.INVISIBLE);
            _killOnRelaunch = true;
        }
    }
    
    public static GenericMessageDialog spawnGenericMessageDialog(FragmentActivity parentActivity, BaseDialogListener listener, ZMSimpleMessage msg, boolean commit)
    {
        String title = "";
        if (msg != null)
        {
            title = msg._title;
        }
        
        String message = "";
        if (msg != null)
        {
            message = msg._body;
        }
        
        CharSequence[] buttonLabels;
        // With no message or no labels the dialog falls back to a single OK button, so this path
        // always yields at least one button.
        if (msg == null || msg._buttonLabels == null || msg._buttonLabels.length <= 0)
        {
            buttonLabels = new CharSequence[1];
            buttonLabels[0] = "OK";
        }
        else
        {
            buttonLabels = new CharSequence[msg._buttonLabels.length];
            for (int i = 0; i < msg._buttonLabels.length; ++i)
            {
                buttonLabels[i] = msg._buttonLabels[i];
            }
        }
        
        return GenericMessageDialog.spawnGenericMessageDialog(parentActivity, listener, title, message, buttonLabels, commit);
    }
    
    public static GenericMessageDialog spawnGenericMessageDialog(FragmentActivity parentActivity, BaseDialogListener listener, String title, String message, CharSequence[] buttonLabels)
    {
        return spawnGenericMessageDialog(parentActivity, listener, title, message, buttonLabels, true);

    }
    
    public static GenericMessageDialog spawnGenericMessageDialog(FragmentActivity parentActivity, BaseDialogListener listener, String title, String message, CharSequence[] buttonLabels, boolean commit)
    {
        View dialogView = View.inflate(parentActivity, R.layout.generic_message_dialog_layout, null);
        
        if (title == null)
        {
            title = "";
        }
        
        if (message == null)
        {
            message = "";
        }
        
        {
            TextView body = (TextView)dialogView.findViewById(R.id.generic_message_dialog_body_text);
            body.setText(unescape(message));
        }

        // Every button gets type 0; this overload offers no way to choose another type.
        int [] buttonTypes = new int[buttonLabels.length];
        for (int i = 0; i < buttonTypes.length; ++i)
        {
            buttonTypes[i] = 0;
        }

        // Example: title "Hi" and message "Welcome" give "Generic Message Dialog Hi " followed by
        // the message's hash code, so dialogs with the same title and message share one tag.
        String dialogTag = GENERIC_MESSAGE_DIALOG_TAG + " "+title+" "+Integer.toString(message.hashCode());
        
        //Now make and return the dialog
        GenericMessageDialog dialog = new GenericMessageDialog();
        dialog.setTitle(title);
        if (buttonLabels != null)
        {
            dialog._otherButtonTexts = buttonLabels;
        }
        if (buttonTypes != null)
        {
            dialog._buttonTypes = buttonTypes;
        }
        dialog.setContentView(dialogView);
        dialog.setListener(listener);
        
        DialogFragmentUtil.spawnBaseModalDialogFragment(dialog, dialogTag, parentActivity.getSupportFragmentManager(), commit);
        return dialog;
    }
    
    /**
     * The pattern matches a literal backslash followed by n, and the replacement yields a real
     * newline, so escaped line breaks in message text display as separate lines.
     */
    private static String unescape(String s){
        return s.replaceAll("\\\\n", "\\\n");
    }
}
