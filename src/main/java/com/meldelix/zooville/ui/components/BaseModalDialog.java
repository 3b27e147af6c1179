/*
 * Builds a full-screen, frameless modal dialog fragment whose layout is chosen by a style
 * constant, then fills that layout with a title, an optional content view, a cancel button and a
 * row of extra buttons. The constructors only record the style, the title or title id, the button
 * texts or string ids, and the button styles. onCreateView restores any saved title and button
 * state, inflates the layout and wires every button, so setters such as setContentView,
 * setListener and setCancelButtonText must be called before the view is created. A click dismisses
 * the dialog first and then reports to the shared BaseDialogListener, either as a button index or
 * as a cancel. Static helpers build alerts, generic dialogs and non-cancelable loading dialogs,
 * and hand them to DialogFragmentUtil for showing.
 */
package com.meldelix.zooville.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.dreamzoo.DreamZooApplication;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.marketplace.MarketplaceFragment;
import com.meldelix.zooville.views.TTFButton;
import com.meldelix.zooville.views.ZooActivityIndicator;

import org.andengine.R;

public class BaseModalDialog extends ZDialogFragment
{
    /**
     * Layout styles passed as dialogRes; any value not matched in onCreateView's switch falls back
     * to the base_modal_dialog layout and logs a warning.
     */
    public static final int DIALOG_STYLE_LARGE = 0;
    public static final int DIALOG_STYLE_SMALL = 1;
    public static final int DIALOG_STYLE_SMALL_WITH_TITLE = 2;
    public static final int DIALOG_STYLE_SMALL_WITH_TITLE_AND_CANCEL = 3;
    public static final int DIALOG_STYLE_SMALL_HIGH = 4;
    public static final int DIALOG_STYLE_X_BUTTON = 5;
    public static final int DIALOG_STYLE_LARGE_WOOD = 6;
    public static final int DIALOG_STYLE_LARGE_BROWN = 8;
    public static final int DIALOG_STYLE_LARGE_BROWN_WITH_WHITE_TITLE = 9;

    /**
     * Per-button drawable styles, indexed in parallel with the extra button texts; primary keeps
     * the drawables from the inflated button layout.
     */
    public static final int DIALOG_BUTTON_STYLE_PRIMARY = 0;
    public static final int DIALOG_BUTTON_STYLE_SECONDARY = 1;
    public static final int DIALOG_BUTTON_STYLE_SPECIAL = 2;
    
    // Keys for saved state
    private static final String INSTANCE_KEY_BMD_HAS_TITLE = "bmdHasTitle";
    private static final String INSTANCE_KEY_BMD_TITLE = "bmdTitle";
    private static final String INSTANCE_KEY_BMD_BUTTON_TYPES = "bmdButtonTypes";
    private static final String INSTANCE_KEY_BMD_BUTTON_TEXTS = "bmdButtonTexts";
    /**
     * String resource ids for the extra buttons; when non-empty, onCreateView resolves them into
     * _otherButtonTexts and replaces whatever texts were there.
     */
    protected int[] _otherButtonTextIds; 
    protected CharSequence _title;
    /**
     * Extra button labels in display order; each label's index is the position later passed to
     * dialogButtonClicked.
     */
    protected CharSequence[] _otherButtonTexts; 
    /**
     * Null or empty means the cancel button gets the localized "Cancel" string when the view is
     * built.
     */
    private CharSequence _cancelButtonText = null;
    /**
     * Read only when _hasTitle is true and _title is still null at view creation.
     */
    private int _titleResId;
    /**
     * May be null or shorter than the button list; positions past its end get the primary style.
     */
    protected int[] _buttonTypes;
    private int _dialogType = DIALOG_STYLE_LARGE;
    /**
     * Cleared by the no-title constructors and by the SMALL style in onCreateView; setTitle sets
     * it again.
     */
    private boolean _hasTitle = true;
    /**
     * Layout id inflated as content only when no content view was set and the id is positive.
     */
    protected int _contentViewId;
    protected View _contentView;
    protected BaseDialogListener _listener;

    private DialogInterface.OnDismissListener _onDismissListener = null;

    private LinearLayout _buttonRegion;
    /**
     * Holds the first extra button created (index 0), not the layout's cancel_button view; stays
     * null when there are no extra buttons.
     */
    protected Button _bottomCancelButton;
    /**
     * Read in onCreateView, so it must be set before the view is created to replace the layout
     * background with the cell_black_alpha color.
     */
    public boolean _useBlackAlphaBackground = false;

    /**
     * Each constructor copies the button arrays with clone, so later changes to the caller's
     * arrays do not reach the dialog; passing a null array throws NullPointerException.
     */
    public BaseModalDialog(int dialogRes, int titleRes, int[] otherButtonsRes)
    {
        super();
        
        _dialogType = dialogRes;
        _titleResId = titleRes;
        _otherButtonTextIds = otherButtonsRes.clone();
    }
    
    public BaseModalDialog(int dialogRes, int titleRes, int[] otherButtonsRes, int[] buttonTypes)
    {
        super();
        
        _dialogType = dialogRes;
        _titleResId = titleRes;
        _otherButtonTextIds = otherButtonsRes.clone();
        _buttonTypes = buttonTypes.clone();
    }

    public BaseModalDialog(int dialogRes, int titleRes, CharSequence[] otherButtons)
    {
        super();
        
        _dialogType = dialogRes;
        _titleResId = titleRes;
        _otherButtonTexts = otherButtons.clone();
    }
    
    public BaseModalDialog(int dialogRes, int titleRes, CharSequence[] otherButtons, int[] buttonTypes)
    {
        super();
        
        _dialogType = dialogRes;
        _titleResId = titleRes;
        _otherButtonTexts = otherButtons.clone();
        _buttonTypes = buttonTypes.clone();
    }

    /**
     * When title is non-null, _titleResId stays 0 and is never read, because onCreateView only
     * resolves the id while _title is null.
     */
    public BaseModalDialog(int dialogRes, CharSequence title, int[] otherButtonsRes)
    {
        super();
        
        _dialogType = dialogRes;
        _title = title;
        _otherButtonTextIds = otherButtonsRes.clone();
    }
    
    public BaseModalDialog(int dialogRes, CharSequence title, int[] otherButtonsRes, int[] buttonTypes)
    {
        super();
        
        _dialogType = dialogRes;
        _title = title;
        _otherButtonTextIds = otherButtonsRes.clone();
        _buttonTypes = buttonTypes.clone();
    }

    public BaseModalDialog(int dialogRes, CharSequence title, CharSequence[] otherButtons)
    {
        super();
    
        _dialogType = dialogRes;
        _title = title;
        _otherButtonTexts = otherButtons.clone();
    }

    public BaseModalDialog(int dialogRes, CharSequence title, CharSequence[] otherButtons, int[] buttonTypes)
    {
        super();
        
        _dialogType = dialogRes;
        _title = title;
        _otherButtonTexts = otherButtons.clone();
        _buttonTypes = buttonTypes.clone();
    }

    /**
     * No Title.
     */
    
    public BaseModalDialog(int dialogRes, int[] otherButtonsRes)
    {
        super();
        _hasTitle = false;
        _dialogType = dialogRes;
        _otherButtonTextIds = otherButtonsRes.clone();
    }

    public BaseModalDialog(int dialogRes, CharSequence[] otherButtons)
    {
        super();
    
        _hasTitle = false;
        _dialogType = dialogRes;
        _otherButtonTexts = otherButtons.clone();
    }
    
    /**
     * Chains this(int) into this(int, CharSequence[]), giving a SMALL dialog with no title and an
     * empty list of extra buttons.
     */
    public BaseModalDialog()
    {
        this(BaseModalDialog.DIALOG_STYLE_SMALL);
    }
    
    public BaseModalDialog(int dialogRes)
    {
        this(dialogRes, new CharSequence[0]);
    }
    
    /**
     * Zero extra buttons, so only the layout's cancel button remains, unless the style hides it.
     */
    public BaseModalDialog(int dialogRes, CharSequence title)
    {
        this(dialogRes, title, new int[0]);
    }
    
    public BaseModalDialog(int dialogRes, int titleRes)
    {
        this(dialogRes, titleRes, new int[0]);
    }
    
    /**
     * Takes effect only if called before onCreateView, since the title text is read there.
     */
    public void setTitle(String title)
    {
        _title = title;

        // we're explicitly setting the title, hence flip the "has title" boolean
        _hasTitle = true;
    }
    
    public BaseDialogListener getListener()
    {
        return _listener;
    }
    
    public void setListener(BaseDialogListener listener)
    {
        _listener = listener;
    }
    
    public void setCancelButtonText(CharSequence newText)
    {
        _cancelButtonText = newText;
    }
    
    public void setContentView(View view)
    {
        _contentView = view;
    }
    
    public void setContentViewId(int id)
    {
        _contentViewId = id;
    }
    
    /**
     * Inflates one button into _buttonRegion, styles it from _buttonTypes[buttonPos] and wires its
     * click to report buttonPos. Example: with _buttonTypes {1} and three texts, button 0 gets the
     * secondary drawables while buttons 1 and 2 keep the primary look.
     */
    private Button addToButtonRegion(LayoutInflater inflater, CharSequence buttonText, final int buttonPos)
    {
        int buttonStyle = DIALOG_BUTTON_STYLE_PRIMARY;
        
        if(_buttonTypes != null && buttonPos < _buttonTypes.length)
        {
            buttonStyle = _buttonTypes[buttonPos];
        }
        
        // attachToRoot is false, so the addView call below is the single place where the button
        // joins the region.
        TTFButton buttonView = (TTFButton)inflater.inflate(R.layout.dialog_button_layout,
            _buttonRegion, false);
        
        buttonView.setText(buttonText);
        
        if(buttonStyle == DIALOG_BUTTON_STYLE_SECONDARY)
        {
            buttonView.setUpStateDrawable(getResources().getDrawable(R.drawable.uitoolkit_btn_secondary_up));
            buttonView.setDownStateDrawable(getResources().getDrawable(R.drawable.uitoolkit_btn_secondary_down));
        }
        else if(buttonStyle == DIALOG_BUTTON_STYLE_SPECIAL)
        {
            buttonView.setUpStateDrawable(getResources().getDrawable(R.drawable.uitoolkit_btn_special_up));
            buttonView.setDownStateDrawable(getResources().getDrawable(R.drawable.uitoolkit_btn_special_down));
        }
        
        buttonView.setOnClickListener(new ShieldedOnClickListener()
        {
            @Override
            public void onClickImpl(View v)
            {
                // Skips the click when there is no activity or the activity reports its state as
                // saved, leaving the dialog open and the listener uncalled.
                if (getBaseActivity() == null || getBaseActivity().isStateSaved() == true)
                {
                    return;
                }
                
                // dismiss before notifying the listener
                dismiss();
                if(_listener != null)
                {
                    // The position is the index into _otherButtonTexts, not a view id.
                    _listener.dialogButtonClicked(BaseModalDialog.this, buttonPos);
                }
            }
        });
        
        _buttonRegion.addView(buttonView);
        return buttonView;
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a full-screen theme leaves all framing and buttons to the inflated
        // layout.
        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Saved values overwrite what the constructors set; when the framework recreates the
        // fragment through the no-argument constructor, these entries are what bring back the
        // title and the button labels and styles.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(INSTANCE_KEY_BMD_HAS_TITLE) == true)
            {
                _hasTitle = savedInstanceState.getBoolean(INSTANCE_KEY_BMD_HAS_TITLE);
            }
            
            if (savedInstanceState.containsKey(INSTANCE_KEY_BMD_TITLE) == true)
            {
                _title = savedInstanceState.getCharSequence(INSTANCE_KEY_BMD_TITLE);
            }
            
            if (savedInstanceState.containsKey(INSTANCE_KEY_BMD_BUTTON_TYPES) == true)
            {
                _buttonTypes = savedInstanceState.getIntArray(INSTANCE_KEY_BMD_BUTTON_TYPES);
            }
            
            if (savedInstanceState.containsKey(INSTANCE_KEY_BMD_BUTTON_TEXTS) == true)
            {
                _otherButtonTexts = savedInstanceState.getCharSequenceArray(INSTANCE_KEY_BMD_BUTTON_TEXTS);
            }
        }
        
        
        View dialogView = null;
        // Whichever layout is inflated, the code below looks up button_region, cancel_button and
        // content_view in it, plus title_text when a title is shown.
        switch (_dialogType)
        {
            case DIALOG_STYLE_LARGE:
            {
                dialogView = inflater.inflate(R.layout.prompt_dialog_large, 
                    container, false);
                break;
            }
            case DIALOG_STYLE_SMALL:
            {
                // SMALL forces the title off, even if one was given to the constructor or set
                // through setTitle.
                _hasTitle = false;
                dialogView = inflater.inflate(R.layout.prompt_dialog_small, container, false);
                break;
            }
            case DIALOG_STYLE_SMALL_HIGH:
            {
            	dialogView = inflater.inflate(R.layout.prompt_dialog_small_330x200, container, false);
            	break;
            }
            case DIALOG_STYLE_SMALL_WITH_TITLE:
            {
                dialogView = inflater.inflate(R.layout.prompt_dialog_small, container, false);
                break;
            }
            case DIALOG_STYLE_SMALL_WITH_TITLE_AND_CANCEL:
            {
            	dialogView = inflater.inflate(R.layout.prompt_dialog_small_with_x_button, container, false);
            }
            break;
            case DIALOG_STYLE_X_BUTTON:
            {
                dialogView = inflater.inflate(R.layout.prompt_dialog_with_x_button, 
                    container, false);
                break;
            }
            case DIALOG_STYLE_LARGE_WOOD:
            {
                dialogView = inflater.inflate(R.layout.base_modal_dialog, 
                    container, false);
                break;
            }
            // Both brown styles share one layout; the white-title variant differs only in the
            // title color applied further down.
            case DIALOG_STYLE_LARGE_BROWN:
            case DIALOG_STYLE_LARGE_BROWN_WITH_WHITE_TITLE:
            {
                dialogView = inflater.inflate(R.layout.prompt_dialog_brown_large, 
                    container, false);
                break;
            }
            default:
            {
                Log.w("BaseModalDialog", "Dialog type provided not recognized... assuming default dialog layout.");
                dialogView = inflater.inflate(R.layout.base_modal_dialog, 
                    container, false);
                break;
            }
        }
        
        if(_useBlackAlphaBackground)
        {
            dialogView.setBackgroundColor(getActivity().getResources().getColor(R.color.cell_black_alpha));
        }
        
        _buttonRegion = (LinearLayout)dialogView.findViewById(R.id.button_region);
        final View cancelButton = dialogView.findViewById(R.id.cancel_button);
        // The X_BUTTON style keeps the cancel_button's own text; every other style sets a custom
        // or localized label, but only when that view is a Button.
        if(_dialogType != DIALOG_STYLE_X_BUTTON && cancelButton instanceof Button)
        {
            if (_cancelButtonText == null || "".equals(_cancelButtonText) == true)
            {
                // _controller comes from the base class; the fallback is stored back into the
                // field, so later rebuilds reuse it.
                _cancelButtonText = _controller.getLocalizationManager().translate(
                    "Main", "Cancel");
            }
            ((Button)cancelButton).setText(_cancelButtonText);
        }
        
        // these styles show no cancel button
        if (_dialogType == DIALOG_STYLE_LARGE_WOOD || _dialogType == DIALOG_STYLE_SMALL_WITH_TITLE || 
        		_dialogType == DIALOG_STYLE_SMALL_HIGH)
        {
            // A click listener is still attached below, but a view that is GONE receives no
            // clicks.
            cancelButton.setVisibility(View.GONE);
        }
        
        
        if (_dialogType == DIALOG_STYLE_SMALL_WITH_TITLE_AND_CANCEL)
        {
        	 // This style has a separate close view; it plays a sound and dismisses without
        	 // calling the listener, unlike cancel_button and onCancel.
        	 View cancelButtonX = dialogView.findViewById(R.id.cancel_button_X);
        	 cancelButtonX.setOnClickListener(new ShieldedOnClickListener()
        {
            @Override
            public void onClickImpl(View v)
            {
                if (getBaseActivity() == null || getBaseActivity().isStateSaved() == true)
                {
                    return;
                }

                _controller.playSound("tab");
                dismiss();
            }
            });
        
        }

        // Reports a cancel to the listener after dismissing, under the same activity-state guard
        // as the extra buttons.
        cancelButton.setOnClickListener(new ShieldedOnClickListener()
        {
            @Override
            public void onClickImpl(View v)
            {
                if (getBaseActivity() == null || getBaseActivity().isStateSaved() == true)
                {
                	return;
                }
                
                // dismiss before notifying the listener
                dismiss();
                if(_listener != null)
                {
                    _listener.cancelButtonClicked(BaseModalDialog.this);
                }
            }
        });
        
        if (_hasTitle)
        {
            // Resolved from _titleResId only when no text title exists; storing the result lets
            // onSaveInstanceState keep it.
            if (_title == null)
            {
                _title = getResources().getString(_titleResId);
            }
            TextView titleView = (TextView)dialogView.findViewById(R.id.title_text);
            titleView.setText(_title);
            
            if(_dialogType == BaseModalDialog.DIALOG_STYLE_LARGE_BROWN_WITH_WHITE_TITLE)
            {
                titleView.setTextColor(getResources().getColor(R.color.text_white));
            }
        }
        if (_contentView == null && _contentViewId > 0)
        {
            // Inflated with no parent, so layout params declared on the XML root are not applied.
            _contentView = inflater.inflate(_contentViewId, null);
        }
        
        if (_contentView != null)
        {
            final FrameLayout contentView = (FrameLayout)dialogView.findViewById(R.id.content_view);
            
            // A view can have only one parent; detaching it first lets the same content view be
            // reused when the dialog view is rebuilt, where addView would otherwise throw
            // IllegalStateException.
            ViewParent contentParent = _contentView.getParent();
            if (contentParent != null 
                && contentParent instanceof ViewGroup)
            {
                ((ViewGroup)contentParent).removeView(_contentView);
            }
            contentView.addView(_contentView);
        }
        
        // Ids take priority over texts: with two ids, the texts array is rebuilt on every view
        // creation as two resolved strings, discarding texts given to the constructor.
        if(_otherButtonTextIds != null && _otherButtonTextIds.length > 0)
        {
            _otherButtonTexts = new CharSequence[_otherButtonTextIds.length];
            for(int i = 0; i < _otherButtonTextIds.length; i++)
            {
                _otherButtonTexts[i] = getString(_otherButtonTextIds[i]);
            }
        }
        
        if(_otherButtonTexts != null)
        {
            int buttonIndex = 0;
            for(CharSequence buttonText : _otherButtonTexts)
            {
                Button button = addToButtonRegion(inflater, buttonText, buttonIndex);
                
                if(buttonIndex == 0)
                {
                    _bottomCancelButton = button;
                }
                
                buttonIndex++;
            } 
        }

        return dialogView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // Stores what onCreateView reads back; _otherButtonTexts already holds resolved strings
        // when the buttons came from ids, so the ids need not be saved.
        outState.putBoolean(INSTANCE_KEY_BMD_HAS_TITLE, _hasTitle);
        outState.putCharSequence(INSTANCE_KEY_BMD_TITLE, _title);
        outState.putIntArray(INSTANCE_KEY_BMD_BUTTON_TYPES, _buttonTypes);
        outState.putCharSequenceArray(INSTANCE_KEY_BMD_BUTTON_TEXTS, _otherButtonTexts);
    }
    
    /**
     * Set a listener to be invoked when the dialog is dismissed.
     *
     * @param listener The {@link DialogInterface.OnDismissListener} to use.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        _onDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The extra dismiss listener runs before the base class handles the dismissal.
        if (_onDismissListener != null)
        {
            _onDismissListener.onDismiss(dialog);
        }
        
        super.onDismiss(dialog);
    }

    @Override
	public void onCancel(DialogInterface dialog)
	{
		// A back press on a cancelable dialog lands here and reaches the listener as
		// cancelButtonClicked, the same as tapping cancel_button.
		super.onCancel(dialog);
		if (_listener != null)
		{
			_listener.cancelButtonClicked(BaseModalDialog.this);
		}
	}
    
    /**
     * The title is the localized "Oops_title" string taken from the application's controller; the
     * context's application object must be of the class cast here, or the cast throws.
     */
    public static BaseModalDialog alert(Context context, CharSequence alertMessage, BaseDialogListener listener)
    {
        String defaultTitle = ((DreamZooApplication)context.getApplicationContext())
            .getController().getLocalizationManager()
            .translate("Main", "Oops_title");
        return BaseModalDialog.alertWithTitle(context, defaultTitle, alertMessage, listener);
    }
    
    public static BaseModalDialog alertWithTitle(Context context, CharSequence alertTitle, 
        CharSequence alertMessage, BaseDialogListener listener)
    {
        // Alerts use the small style with an X close view, and the message goes into
        // alert_dialog_layout as content; the dialog is only built here, so the caller must show
        // it.
        BaseModalDialog alertDialog = new BaseModalDialog(BaseModalDialog.DIALOG_STYLE_SMALL_WITH_TITLE_AND_CANCEL, alertTitle);
        alertDialog.setCancelButtonText(((DreamZooApplication)context.getApplicationContext())
                    .getController().getLocalizationManager()
                    .translate("Main", "Cancel"));

        View alertContent = View.inflate(context, R.layout.alert_dialog_layout, null);
        TextView alertText = (TextView)alertContent.findViewById(R.id.alert_text_content);
        alertText.setText(alertMessage);
        alertDialog.setContentView(alertContent);
        
        // A null listener leaves _listener unset, so clicks just dismiss the dialog.
        if(listener != null)
        {
            alertDialog.setListener(listener);
        }
        
        return alertDialog;
    }
    
    /**
     * Convenience method for instantiating, showing a BaseModalDialog in a single quick
     * swoop.
     * 
     * @param parentActivity
     * @param fragmentTag
     * @param title
     * @param dialogStyle
     * @param childView
     * @param buttons
     * @param buttonTypes
     */
    public static BaseModalDialog spawnNewDialog(FragmentActivity parentActivity, String fragmentTag,
        String title, int dialogStyle, View childView, CharSequence[] buttons, int[] buttonTypes, 
        BaseDialogListener listener)
    {
        // Delegates with show set to true.
        return spawnNewDialog(parentActivity, fragmentTag, title, dialogStyle, childView, 
            buttons, buttonTypes, listener, true);
    }
    
    public static BaseModalDialog spawnNewDialog(FragmentActivity parentActivity, String fragmentTag,
        String title, int dialogStyle, View childView, CharSequence[] buttons, int[] buttonTypes, 
        BaseDialogListener listener, boolean show)
    {
        BaseModalDialog newFragment = null;

        // The constructor is chosen by which arrays are null; buttonTypes given without buttons is
        // ignored and the dialog gets only its title.
        if (buttons != null && buttonTypes != null)
        {
            newFragment = new BaseModalDialog(dialogStyle, title, buttons, buttonTypes);
        }
        else if (buttons != null && buttonTypes == null)
        {
            newFragment = new BaseModalDialog(dialogStyle, title, buttons);
        }
        else // (buttons == null)
        {
            newFragment = new BaseModalDialog(dialogStyle, title);
        }

        newFragment.setContentView(childView);
        newFragment.setListener(listener);

        // Hands the fragment to DialogFragmentUtil under fragmentTag; it is returned either way,
        // so the caller can dismiss it later.
        DialogFragmentUtil.spawnBaseModalDialogFragment(
            newFragment, fragmentTag, parentActivity.getSupportFragmentManager(), show);
        return newFragment;
    }
    
    public static BaseModalDialog spawnLoadingDialog(FragmentActivity parentActivity, String fragmentTag,
        ZMLocalization localizer)
    {
        String loadingText = localizer.translate("Main", "Loading");
        final ZooActivityIndicator activityIndicator = new ZooActivityIndicator(parentActivity);
        // The anonymous subclass ties the spinner's animation to the fragment lifecycle, running
        // it from onResume until onPause.
        BaseModalDialog loadingDialog = new BaseModalDialog(BaseModalDialog.DIALOG_STYLE_SMALL_WITH_TITLE, loadingText) {
            @Override
            public void onResume()
            {
                super.onResume();
                activityIndicator.startAnimating();
            }
            
            @Override
            public void onPause()
            {
                super.onPause();
                activityIndicator.stopAnimating();
            }
        };
        // Not cancelable, so a back press does not close it; the caller must dismiss the returned
        // dialog.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(activityIndicator);
        
        DialogFragmentUtil.spawnBaseModalDialogFragment(
            loadingDialog, fragmentTag, parentActivity.getSupportFragmentManager(), true);
        return loadingDialog;
    }
    
    public static BaseModalDialog spawnIAPLoadingDialog(FragmentActivity parentActivity, String fragmentTag,
            ZMLocalization localizer, final MarketplaceFragment marketPlace)
    {
        String loadingText = localizer.translate("Main", "Loading");
        final ZooActivityIndicator activityIndicator = new ZooActivityIndicator(parentActivity);
        BaseModalDialog loadingDialog = new BaseModalDialog(BaseModalDialog.DIALOG_STYLE_SMALL_WITH_TITLE, loadingText) {
            @Override
            public void onResume()
            {
                super.onResume();
                activityIndicator.startAnimating();
            }
            
            @Override
            public void onPause()
            {
                super.onPause();
                activityIndicator.stopAnimating();
                // Also cancels the marketplace's IAP timeout timer every time this dialog pauses.
                marketPlace.cancelIapTimeoutTimer();
                Log.d("IAP test", "we cancel timer from onPause");
            }
        };
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(activityIndicator);

        DialogFragmentUtil.spawnBaseModalDialogFragment(
            loadingDialog, fragmentTag, parentActivity.getSupportFragmentManager(), true);
        return loadingDialog;
    }
}
