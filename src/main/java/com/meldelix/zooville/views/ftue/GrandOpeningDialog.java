/*
 * Full-screen dialog that shows the player's zoo name with localized grand-opening text, a
 * change-name button and a done button. The change-name button opens a ZooNamingDialog with this
 * dialog as its listener. The naming dialog reports back through onNewNameGenerated, which updates
 * both _zooName and the shown title. The name is saved under the "zooName" key so it survives when
 * the fragment is recreated, and the done button only dismisses the dialog.
 */
package com.meldelix.zooville.views.ftue;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.zooville.ui.NamingListener;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZFullscreenDialogFragment;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;

import org.andengine.R;

public class GrandOpeningDialog extends ZFullscreenDialogFragment implements NamingListener
{
  public static final String TAG = GrandOpeningDialog.class.getSimpleName();

  private TextView _zooNameTextView;
  /**
   * Null when the no-argument constructor is used and nothing has been restored; it is "" when the
   * named constructor gets null.
   */
  private String _zooName;

  /**
   * Used when the system recreates the fragment; the name then comes back in onCreate from saved
   * state.
   */
  public GrandOpeningDialog()
  {
  }
  
  public GrandOpeningDialog(String zooName)
  {
    _zooName = zooName;
    
    if (zooName == null)
    {
      _zooName = "";
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    // A null name is not written, so a restore keeps whatever onCreate already had, which is null.
    if (_zooName != null)
    {
      outState.putString("zooName", _zooName);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The style is set here, before the dialog and its view are created, so that it takes effect.
    setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen); 
    
    if (savedInstanceState != null && savedInstanceState.containsKey("zooName"))
    {
      _zooName = savedInstanceState.getString("zooName");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.grand_opening_layout, container, false);
    
    TextView titleTextView = (TextView) rootView.findViewById(R.id.title_text);
    // Every label is read from the localization manager's "Main" table on each view creation, so
    // the texts follow the current language.
    titleTextView.setText(_controller.getLocalizationManager().translate("Main", "grandOpening"));

    _zooNameTextView = (TextView) rootView.findViewById(R.id.title_text_zoo_name);
    _zooNameTextView.setText(_zooName);

    TextView rememberTextView = (TextView) rootView.findViewById(R.id.grand_opening_remember);
    rememberTextView.setText(_controller.getLocalizationManager().translate("Main", "Remember"));

    TextView bodyTextView = (TextView) rootView.findViewById(R.id.grand_opening_body_text);
    bodyTextView.setText(_controller.getLocalizationManager().translate("Main", "GrandOpenBlock1"));

    TextView subtext1TextView = (TextView) rootView.findViewById(R.id.grand_opening_subtext1);
    subtext1TextView.setText(_controller.getLocalizationManager().translate("Main", "GrandOpenOtherPeopleString"));

    TextView subtext2TextView = (TextView) rootView.findViewById(R.id.grand_opening_subtext2);
    subtext2TextView.setText(_controller.getLocalizationManager().translate("Main", "GrandOpenSmallText"));

    Button changeNameButton = (Button) rootView.findViewById(R.id.grand_opening_change_name_button);
    changeNameButton.setText(_controller.getLocalizationManager().translate("Main", "changeName"));
    changeNameButton.setOnClickListener(_changeNameClickListener);

    Button doneButton = (Button) rootView.findViewById(R.id.grand_opening_done_button);
    doneButton.setText(_controller.getLocalizationManager().translate("Main", "LetsGo"));
    doneButton.setOnClickListener(new DoneButtonClickListener());

    return rootView;
  }

  /**
   * Writes to _zooNameTextView, so it expects onCreateView to have run; the new name is also what
   * a later save stores and what the next naming dialog starts from.
   */
  @Override
  public void onNewNameGenerated(String nameGenerated, boolean isRandom)
  {
    _zooName = nameGenerated;
    _zooNameTextView.setText(nameGenerated);    
  }

  private class ChangeNameClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      DialogFragment zooNamingDialog = new ZooNamingDialog(_zooName, GrandOpeningDialog.this);
      DialogFragmentUtil.spawnDialogFragment(zooNamingDialog, getActivity().getSupportFragmentManager());
    }
  }
  
  private class DoneButtonClickListener extends ShieldedOnClickListener
  {
    @Override
    public void onClickImpl(View v)
    {
      dismiss();
    }
  }

  /**
   * Re-enables clicks on the change-name listener each time the dialog becomes visible again, for
   * example when the naming dialog on top of it closes.
   */
  @Override
  public void onBecameVisible()
  {
    super.onBecameVisible();
    _changeNameClickListener.reEnableClicks();
  }
  
  /**
   * A field initializer, so it is set before any constructor body runs and is ready when
   * onCreateView attaches it. It passes the current _zooName to the naming dialog each time it is
   * clicked.
   */
  private ShieldedOnClickListener _changeNameClickListener = new ShieldedOnClickListener()
  {
    @Override
    public void onClickImpl(View v)
    {
      DialogFragment zooNamingDialog = new ZooNamingDialog(_zooName, GrandOpeningDialog.this);
      DialogFragmentUtil.spawnDialogFragment(zooNamingDialog, getActivity().getSupportFragmentManager());
    }
  };
}
