/*
 * Shows a frameless, full-screen dialog that cannot be cancelled by the user, where the player
 * enters or picks a name that is stored through the controller as the ville name. loadDataAsync
 * fills the edit box: a non-empty name passed to the constructor is shown at once, otherwise a
 * background task takes the controller's saved name or a random localized one. _initialName
 * follows the name last shown or accepted and is what saveNameAsync writes. After saving, the
 * dialog either hands the name to its NamingListener or, with none, opens GrandOpeningDialog.
 */
package com.meldelix.zooville.views.ftue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.ui.NamingListener;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;

import java.util.Random;

import org.andengine.R;

public class ZooNamingDialog extends ZDialogFragment {
    public static final String TAG = ZooNamingDialog.class.getSimpleName();

    /**
     * The mode picks the source of the starting name: AS_IS uses the constructor's name, EXISTING
     * reads the controller's ville name, and both fall back to a random name when that is empty.
     */
    private static final byte MODE_USE_AS_IS = 0;
    private static final byte MODE_USE_EXISTING = 1;

    private TextView _promptText;

    private EditText _editText;

    /**
     * Overwritten by setZooName and doneButtonAction, so after loading it holds the name on screen
     * or the name accepted for saving.
     */
    private String _initialName;

    private NamingListener _zooNamingListener;

    /**
     * Filled from the localized TownNames list on the first random pick and reused after that.
     */
    private String[] _randomNames;

    /**
     * When false, onViewCreated dismisses the dialog at once; it only becomes false when restored
     * from saved state.
     */
    private boolean _showOnCreate;
    private byte _mode = MODE_USE_EXISTING;

    public ZooNamingDialog() {
        this(null, null, MODE_USE_EXISTING);
    }

    public ZooNamingDialog(String name) {
        this(name, null, MODE_USE_AS_IS);
    }

    public ZooNamingDialog(String name, NamingListener zooNamingListener) {
        this(name, zooNamingListener, MODE_USE_AS_IS);
    }

    /**
     * Every public constructor ends here; setCancelable(false) stops back presses and outside taps
     * from closing the dialog.
     */
    private ZooNamingDialog(String name, NamingListener zooNamingListener, byte mode) {
        _zooNamingListener = null;

        _initialName = "";

        _mode = MODE_USE_EXISTING;
        _showOnCreate = true;

        _initialName = name;
        _zooNamingListener = zooNamingListener;
        _mode = mode;

        // explicitly set cancelable to false
        this.setCancelable(false);
    }

    /**
     * The listener is not saved, so a dialog recreated after having one comes back with
     * showOnCreate false and is dismissed at once.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (_initialName != null) {
            savedInstanceState.putString("initialName", _initialName);
        }

        // always show on create if no naming listener is specified
        savedInstanceState.putBoolean("showOnCreate", _zooNamingListener == null);

        savedInstanceState.putByte("mode", _mode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before the dialog window is built to take effect.
        setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);

        if (savedInstanceState != null) {
            _showOnCreate = savedInstanceState.getBoolean("showOnCreate");
            _mode = savedInstanceState.getByte("mode");

            if (savedInstanceState.containsKey("initialName")) {
                _initialName = savedInstanceState.getString("initialName");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The name load starts last because setZooName writes into _editText, which must exist by
        // then.
        View retView = inflater.inflate(R.layout.zoo_naming_layout, container, false);

        // Title
        TextView titleText = (TextView) retView.findViewById(R.id.title_text);
        titleText.setText(_controller.getLocalizationManager().translate("Main", "Welcome"));

        // Prompt Text
        _promptText = (TextView) retView.findViewById(R.id.zoo_naming_prompt_text);
        _promptText.setText(_controller.getLocalizationManager().translate("Main", "NameYourTown"));

        // Edit text
        _editText = (EditText) retView.findViewById(R.id.zoo_naming_edittext);
        _editText.setMaxLines(1);
        _editText.setOnEditorActionListener(new NameEditActionListener());

        // Random button
        Button randomButton = (Button) retView.findViewById(R.id.zoo_naming_random_button);
        randomButton.setOnClickListener(new RandomButtonClickListener());
        randomButton.setText(_controller.getLocalizationManager().translate("Main", "EditNameRandomButtonText"));

        // Done button
        Button doneButton = (Button) retView.findViewById(R.id.zoo_naming_done_button);
        doneButton.setOnClickListener(new DoneButtonClickListener());
        doneButton.setText(_controller.getLocalizationManager().translate("Main", "OK"));

        // loading data
        loadDataAsync();

        return retView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!_showOnCreate) {
            dismiss();
        }
    }

    /**
     * Example: new ZooNamingDialog("Lakeside") shows Lakeside synchronously, while the no-arg form
     * or an empty name runs getZooName on a background thread.
     */
    protected void loadDataAsync() {
        if (_mode == MODE_USE_AS_IS && !TextUtils.isEmpty(_initialName)) {
            setZooName(_initialName);
        } else {
            executeTask(new ZAsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return getZooName();
                }

                @Override
                protected void onPostExecute(String value) {
                    // Drops the result if the task was cancelled or isDialogAlive reports false,
                    // so a closed dialog's views are not written to.
                    if (!isCancelled() && isDialogAlive()) {
                        setZooName(value);
                    }
                }
            }, true);
        }
    }

    /**
     * Null becomes empty, and the cursor goes after the last character: "Lakeside" puts it at
     * index 8.
     */
    protected void setZooName(String name) {
        if (name == null) { name = ""; }
        _editText.setText(name);
        _editText.setSelection(name.length());

        _initialName = name;
    }

    protected String getZooName() {
        String name = null;
        if (_mode == MODE_USE_EXISTING) {
            name = _controller.getVilleName();
        } else if (_mode == MODE_USE_AS_IS) {
            name = _initialName;
        }

        if (TextUtils.isEmpty(name)) {
            name = generateRandomName();
        }

        return name;
    }

    @Override
    protected void onBecameVisible() {
        super.onBecameVisible();

        // These need the layout to have been created first
        configureEditTextSize();
        configurePromptTextSize();
    }

    /**
     * setTextSize(float) takes scaled pixels, so the pixel height is divided by density: a 96 px
     * box at density 2.0 gives 96 × 0.5 / 2 = 24 sp, about half the box at default font scale.
     * Before layout getHeight() is 0.
     */
    private void configureEditTextSize() {
        // Scale the text within the EditText
        float deviceDensity = getResources().getDisplayMetrics().density;
        float textSize = _editText.getHeight() * 0.5f / deviceDensity;
        _editText.setTextSize(textSize);
    }

    /**
     * Same scheme with a 0.3 factor: a 100 px prompt at density 2.0 gets 15 sp.
     */
    private void configurePromptTextSize() {
        // Scale the text within the prompt
        float deviceDensity = getResources().getDisplayMetrics().density;
        float textSize = _promptText.getHeight() * 0.3f / deviceDensity;
        _promptText.setTextSize(textSize);
    }

    protected void applyRandomName() {
        setZooName(generateRandomName());
    }

    /**
     * Picks uniformly with nextInt(length): five names give an index from 0 to 4. An empty array
     * returns null, which setZooName shows as an empty box.
     */
    protected String generateRandomName() {
        if (_randomNames == null) {
            _randomNames = _controller.getLocalizationManager().translate("Main", "TownNames").split(",");
        }

        String name = null;
        if (_randomNames != null && _randomNames.length > 0) {
            int nameIndex = new Random().nextInt(_randomNames.length);
            name = _randomNames[nameIndex];
        }

        return name;
    }

    /**
     * Saves on a background thread, then closes the dialog and continues the flow on the main
     * thread.
     */
    protected void saveNameAsync() {
        executeTask(new ZAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                _controller.updateVilleName(_initialName);
                return null;
            }

            @Override
            protected void onPostExecute(Void arg) {
                // If the fragment was detached meanwhile, nothing follows: no dismiss, no grand
                // opening and no listener call.
                if (!isAdded()) return;
                /* Done, signal listener so that it can carry on */
                dismiss();
                if (_zooNamingListener == null) {
                    DialogFragment grandOpeningDialog = new GrandOpeningDialog(_initialName);
                    if (getActivity() != null && getActivity() instanceof ZooVilleGameActivity) {
                        DialogFragmentUtil.spawnDialogFragment(grandOpeningDialog, ((ZooVilleGameActivity) getActivity()).getSupportFragmentManager());
                    }
                } else {
                    _zooNamingListener.onNewNameGenerated(_initialName, false);
                }
            }
        }, false);
    }

    /**
     * Returns true once a valid name starts saving; a refused name stays as typed. filterProfanity
     * gets the typed name and the previous _initialName, and its result is what gets saved.
     */
    private boolean doneButtonAction() {
        String name = _editText.getText().toString();
        if (_controller.isValidVilleName(name)) {
            _initialName = _controller.filterProfanity(name, _initialName);

            saveNameAsync();
            return true;
        }
        return false;
    }

    /**
     * Treats the keyboard's Done key like the Done button. It reports the action as handled even
     * when the name is refused, so the IME takes no default step, and returns false for other
     * actions.
     */
    private class NameEditActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();

                doneButtonAction();

                handled = true;
            }
            return handled;
        }
    }

    private class RandomButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            applyRandomName();
        }
    }

    private class DoneButtonClickListener extends ShieldedOnClickListener {

        @Override
        public void onClickImpl(View view) {
            // a refused name leaves Done usable for the next try
            if (!doneButtonAction()) reEnableClicks();
        }
    }
}
