/*
 * Shows the game's settings dialog: a list of user settings framed by a header with the zoo name
 * field and Facebook controls and a footer with support, legal and version links. onCreateView
 * builds the views, wires the click listeners and then loads the zoo name on a background task.
 * onDismiss writes an edited name back. Facebook login and logout callbacks redraw the header
 * widgets on the UI thread. Links that leave the app set flags that onResume turns into analytics
 * counts once the user returns.
 */
package com.meldelix.zooville.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.toybox.facebook.listeners.FacebookFriendImageListener;
import com.meldelix.toybox.facebook.listeners.FacebookLoginListener;
import com.meldelix.toybox.facebook.listeners.SimpleFacebookListener;
import com.meldelix.toybox.utils.CurrentDevice;
import com.meldelix.zooville.social.ZooVilleFacebookManager;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.social.FacebookConnectionListener;
import com.meldelix.zooville.ui.social.FacebookLogoutConfirmationDialog;
import com.meldelix.zooville.views.TTFButton;

import java.util.Random;

import org.andengine.R;

public class SettingsView extends ZDialogFragment
{
	public static final String TAG = SettingsView.class.getSimpleName();
	/**
	 * Static, so every instance shares it; it is set in onCreateView and read by the helpers and
	 * callbacks after that.
	 */
	private static ZMLocalization _localizer;
	
	private EditText _zooNameEditText;
	private View _fbAvatarFrame;
	private ImageView _fbProfilePic;
	private TextView _connectedFbUserTextView;
	private TTFButton _fbButton;
	private TextView _fbButtonFloatingText;
	/**
	 * Cleared after a successful Facebook login so that dismissing the dialog does not write the
	 * typed zoo name back.
	 */
	private boolean _shouldUpdateVilleName = true;
	/**
	 * The name the field was loaded with; saveNameAsync saves only when the typed text differs
	 * from it.
	 */
	private String _originalZooName;
	
	/**
	 * Set when a link opens an outside screen and consumed in onResume, so the view is counted
	 * once after the user comes back.
	 */
	private boolean _hasShownPrivacyPolicy;
	private boolean _hasShownTermsOfService;
	
	private ZooVilleFacebookManager _facebookManager;
	private FacebookConnectionListener _facebookListener;
	
	public SettingsView()
	{
		
	}
	
	/**
	 * parentActivity is not read; a non-null listener supplies both the listener and its Facebook
	 * manager.
	 */
	public SettingsView(FragmentActivity parentActivity, FacebookConnectionListener facebookListener)
	{
		if(facebookListener != null)
		{
			_facebookListener = facebookListener;
			_facebookManager = facebookListener.getFacebookManager();
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
	}
	
	/**
	 * Any listener and manager stored by the constructor are replaced here with ones built from
	 * the controller.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// init facebook listener
		_facebookListener = new FacebookConnectionListener(getActivity(), _controller.getSocialManager(), 
				getActivity().getSupportFragmentManager(), _controller.getZooVilleGameActivity()._hudLayout, 
				_controller.getLocalizationManager());
		_facebookManager = _facebookListener.getFacebookManager();
		
		// create views
		View settingsView = View.inflate(getActivity(), R.layout.settings_view_layout, null);
		
		// update title 
		_localizer = _controller.getLocalizationManager();
		String title = _localizer.translate("Main", "HUDMenuSettings");
		TextView titleView = (TextView)settingsView.findViewById(R.id.title_text);
		titleView.setText(title);
		
		// The header and footer are inflated separately and attached to the list, so they scroll
		// together with the settings rows.
		ViewGroup header = (ViewGroup)inflater.inflate(R.layout.settings_list_header, null);
		ViewGroup footer = (ViewGroup)inflater.inflate(R.layout.settings_list_footer, null);
		
		// update labels
		TextView zooNameStaticTextView = (TextView)header.findViewById(R.id.zoo_name_static_text);
		zooNameStaticTextView.setText(_localizer.translate("Main", "SettingsZooName"));

		TextView customerServiceTextView = (TextView)footer.findViewById(R.id.settings_customer_service_header);
		customerServiceTextView.setText(_localizer.translate("Main", "AboutCustomerService"));
		
		TextView forumsTextView = (TextView)footer.findViewById(R.id.settings_forums_header);
		forumsTextView.setText(_localizer.translate("Main", "AboutVisit"));
		
		ListView listView = (ListView)settingsView.findViewById(R.id.settings_listview);
		listView.addHeaderView(header);
		listView.addFooterView(footer);
		
		// create adapter
		BaseUserSettings settings = _controller.getUserSettings();
		listView.setAdapter(new SettingsListAdapter(getActivity(), settings, _localizer));
		
		_zooNameEditText = (EditText)header.findViewById(R.id.zoo_name_input_text);
		_zooNameEditText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Counts only the tap on the field; the save is counted separately when the dialog
				// closes.
				_controller.count("settings", "zoo_name", "edit", null, null, null, "1");
			}
		});
		
		_connectedFbUserTextView = (TextView)header.findViewById(R.id.settings_connected_as);
		_fbAvatarFrame = header.findViewById(R.id.settings_avatar);
		_fbProfilePic = (ImageView)header.findViewById(R.id.settings_user_pic);
		
		_fbButton = (TTFButton)header.findViewById(R.id.facebook_connect_button);
		if (_fbButton != null)
		{
			_fbButton.setOnClickListener(_fbButtonClickListener);
		}
		_fbButtonFloatingText = (TextView)header.findViewById(R.id.facebook_connect_button_floating_text);
		
		// Runs once the header widgets are looked up, because it returns early while any of them
		// is still null.
		refreshFacebookWidgets();
		
		ImageView copyrightButton = (ImageView)footer.findViewById(R.id.image_copyright);
		if (copyrightButton != null)
		{
			copyrightButton.setOnClickListener(_copyRightClickListener);
		}
		
		TTFButton privacyButton = (TTFButton)footer.findViewById(R.id.settings_footer_privacy_policy_button);
		if (privacyButton != null)
		{
			privacyButton.setOnClickListener(_privacyPoliceClickListener);
		}
		
		privacyButton.setText(_localizer.translate("Main", "SettingsPrivacyPolicy"));
		
		TTFButton tosButton = (TTFButton)footer.findViewById(R.id.settings_footer_tos_button);
		if (tosButton != null)
		{
			tosButton.setOnClickListener(_tosClickListener);
		}
		
		tosButton.setText(_localizer.translate("Main", "SettingsTermsOfService"));
		
		Button supportEmail = (Button)footer.findViewById(R.id.settings_footer_support_email);
		if (supportEmail != null)
		{
			supportEmail.setOnClickListener(_emailClickListener);
		}
		
		Button forumsLink = (Button)footer.findViewById(R.id.settings_footer_forums_link);
		if (forumsLink != null)
		{
			forumsLink.setOnClickListener(_forumsClickListener);
		}
		
		TextView debugInfoView = (TextView)footer.findViewById(R.id.settings_footer_debug_info);
		// Builds "v" plus the package version name, plus "." and AppRevision when that config
		// value is not empty; for example 1.4 and revision 210 give "v1.4.210".
		StringBuilder debugInfo = new StringBuilder();
		
		try
		{
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			debugInfo.append("v");
			debugInfo.append(packageInfo.versionName);
			
			String appRev = _controller.getConfig().optString("AppRevision");
			
			if (appRev != null && appRev.length() > 0)
			{
				debugInfo.append(".");
				debugInfo.append(appRev);
			}
			
		}
		catch(PackageManager.NameNotFoundException e)
		{				
			// no-op
		}
		
		debugInfoView.setText(Html.fromHtml(debugInfo.toString()));
		
		// Show the user zid.
		TextView debugInfoUserZidView = (TextView)footer.findViewById(R.id.text_debug_info);
		debugInfoUserZidView.setText(Html.fromHtml("" + Long.toString(_controller.getUserZid())));
		
		// In developer mode the user zid is copied to the clipboard as soon as the dialog opens,
		// and a long press on the version label copies the full support info.
		if (_controller.getConfig().isDeveloperMode())
		{
			ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardManager != null)
			{
				clipboardManager.setText(Long.toString(_controller.getUserZid()));              
				Toast.makeText(getActivity(), "Copied Info to clipboard", Toast.LENGTH_SHORT).show();
			}
			
			debugInfoView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboardManager != null)
					{
						clipboardManager.setText(buildSupportInfo(false));		                    
		                Toast.makeText(getActivity(), "Copied Info to clipboard", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
		                shareIntent.setType("text/plain");
		                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Dream Zoo Debug Info");
		                shareIntent.putExtra(Intent.EXTRA_TEXT, buildSupportInfo(false));
						
						getActivity().startActivity(Intent.createChooser(shareIntent, "Share Debug Info"));
					}
					
					return true;
				}
			});
		}
		
		View cancelButton = settingsView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(onCloseButtonClickedListener);
		
		// The connect prompt counts as viewed only when a manager exists and has no valid session.
		if (_facebookManager != null && !_facebookManager.isSessionValid())
		{
			_controller.count("dialog", "fb_connect", "viewed", "settings", null, null, "1");
		}
		
		// The field starts empty and is filled once the background task finishes.
		loadDataAsync();
		
		return settingsView;
	}
	
	/**
	 * The name is fetched off the UI thread; onPostExecute writes it only if the task was not
	 * cancelled and the dialog is still alive, so a closed dialog's field is never touched.
	 */
	protected void loadDataAsync()
	{
		executeTask(new ZAsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				return getZooName();
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				if(!isCancelled() && isDialogAlive())
				{
					setZooName(result);
				}
			}
			
		}, true);
	}
	
	/**
	 * Suggests a random name only when a quest effect manager exists, the market is locked and no
	 * name is stored yet; otherwise it returns the stored name, which may be null or empty.
	 */
	protected String getZooName()
	{
		String zooName = _controller.getVilleName();
		
		if (_controller.getQuestEffectManager() != null &&
			_controller.getQuestEffectManager().isMarketLocked() && 
			TextUtils.isEmpty(zooName))
		{
			zooName = getRandomName();
		}
		
		return zooName;
	}
	
	/**
	 * Records the loaded value as the original for saveNameAsync, shows null as an empty field,
	 * and moves the cursor to the end of a non-null name.
	 */
	protected void setZooName(String name)
	{
		_originalZooName = name;
		_zooNameEditText.setText(name == null ? "" : name);
		
		if(name != null)
		{
			_zooNameEditText.setSelection(name.length());
		}
	}
	
	/**
	 * Splits the translated comma-separated list and picks one entry uniformly; with "A,B,C" the
	 * index is 0, 1 or 2.
	 */
	protected String getRandomName()
	{
		String[] randomNames = _localizer.translate("Main", "TownNames").split(",");
		int randomIndex = new Random().nextInt(randomNames.length);
		return randomNames[randomIndex];
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// Saving happens after the superclass handles the dismissal, whichever way the dialog was
		// closed.
		saveNameAsync();
	}
	
	/**
	 * A null original becomes "" so that the equals test works; for example, original null and
	 * typed "Safari" saves "Safari" if the controller accepts it as a valid name. The analytics
	 * count and the update both run in the background task, which gets the name as its parameter.
	 */
	protected void saveNameAsync()
	{
		final String name = _zooNameEditText.getText().toString();
		
		if(_originalZooName == null)
		{
			_originalZooName = "";
		}
		
		if (_shouldUpdateVilleName && _controller.isValidVilleName(name) && !name.equals(_originalZooName))
		{
			executeTask(new ZAsyncTask<String, Void, Void>()
			{
				@Override
				protected Void doInBackground(String... params)
				{
					_controller.count("settings", "zoo_name", "edit", "saved", null, null, "1");
					_controller.updateVilleName(params[0]);
					return null;
				}
			}, false, name);
		}
	}
	
	/**
	 * Counts each legal page viewed since the last resume, clears its flag so it is counted once,
	 * then calls reEnableClicks on the six shielded listeners.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (_hasShownPrivacyPolicy)
		{
			_hasShownPrivacyPolicy = false;
			_controller.count("settings", "privacy", null, null, null, null, "1");
		}
		
		if (_hasShownTermsOfService)
		{
			_hasShownTermsOfService = false;
			_controller.count("settings", "tos", null, null, null, null, "1");
		}
		
		reEnableAllShieldedClickListeners();
	}
	
	private void reEnableAllShieldedClickListeners()
	{
		_copyRightClickListener.reEnableClicks();
		_emailClickListener.reEnableClicks();
		_fbButtonClickListener.reEnableClicks();
		_forumsClickListener.reEnableClicks();
		_privacyPoliceClickListener.reEnableClicks();
		_tosClickListener.reEnableClicks();
	}
	
	/**
	 * Can be called from login and logout callbacks, so it first checks that all five header
	 * widgets exist. A valid session shows the logout art, the greeting and the avatar; otherwise
	 * the login art is shown and the avatar and greeting are hidden.
	 */
	private void refreshFacebookWidgets()
	{
		if (_fbButton == null || _fbButtonFloatingText == null || _fbAvatarFrame == null || _connectedFbUserTextView == null || _fbProfilePic == null)
		{
			return;
		}
		
		if (_facebookManager != null && _facebookManager.isSessionValid())
		{
			_fbButtonFloatingText.setText(_localizer.translate("Main", "fbLogout"));
			_fbButton.setUpStateResource(R.drawable.set_facebook_logout);
			_fbButton.setDownStateResource(R.drawable.set_facebook_logout);
			String firstName = _facebookManager.getCurrentFacebookUser().getFirstName();
			// Without a first name a generic connected message is used instead of the templated
			// greeting.
			if (TextUtils.isEmpty(firstName))
			{
				_connectedFbUserTextView.setText(_localizer.translate("Main", "SettingsFBConnectedNoName"));
			}
			else
			{
				_connectedFbUserTextView.setText(_localizer.translate("Main", "SettingsFBConnectedAs", "first_name",
					firstName));
			}
			_fbAvatarFrame.setVisibility(View.VISIBLE);
			_connectedFbUserTextView.setVisibility(View.VISIBLE);
			
			long currentUserFbId = _facebookManager.getCurrentFacebookUser().getId();

			FacebookFriendImageListener imageListener = new FacebookFriendImageListener()
			{				
				@Override
				public void onDownloadImageError(long fbId)
				{
				}
				
				// The download callback may not run on the UI thread, so the bitmap is posted to
				// it, and only while the fragment still has an activity.
				@Override
				public void onDownloadImage(long fbId, final Bitmap image)
				{
					if (_fbProfilePic != null && getActivity() != null)
					{
						
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								_fbProfilePic.setImageBitmap(image);
							}
						});
						
					}						
				} 
			};
			
			
			_facebookManager.getCurrentUserFBImage(getActivity(), currentUserFbId, false, false, imageListener);			
		}
		else
		{
			_fbButtonFloatingText.setText(_localizer.translate("Main", "fbLogin"));
			_fbButton.setUpStateResource(R.drawable.set_facebook_sml);
			_fbButton.setDownStateResource(R.drawable.set_facebook_sml);
			_fbAvatarFrame.setVisibility(View.GONE);
			_connectedFbUserTextView.setVisibility(View.GONE);
		}
	}
	
	public void onCopyrightClick()
	{
		getActivity().startActivity(
				new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.url_meldelix_main))));
	}
	
	/**
	 * The flag is set before launching the browser so that the following onResume counts the view.
	 */
	public void onPrivacyPolicyClick()
	{
		_hasShownPrivacyPolicy = true;
		
		getActivity().startActivity(
				new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.url_meldelix_privacy))));
	}
	
	public void onTOSClick()
	{
		_hasShownTermsOfService = true;
		
		getActivity().startActivity(
				new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.url_meldelix_tos))));
	}
	
	public void onForumsClick()
	{
		_controller.count("settings", "forums", null, null, null, null, "1");
		
		getActivity().startActivity(
				new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.url_meldelix_forums))));
	}
	
	/**
	 * Opens a mail chooser addressed to the support address from resources, with the device and
	 * account details as the body.
	 */
	public void onEmailClick()
	{
		_controller.count("settings", "cust_support", null, null, null, null, "1");

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getActivity().getResources().getString(R.string.email_meldelix_support)});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Dream Zoo Support");
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildSupportInfo(true));
        
		getActivity().startActivity(Intent.createChooser(sendIntent, "Send Mail"));
	}
	
	/**
	 * Produces lines like "Maker Model OS version", then app version, user zid, device id, "Lv.12"
	 * and "Lang:en"; blankLines adds two empty lines in front so an email user can type above the
	 * details.
	 */
	public String buildSupportInfo(boolean blankLines)
	{
		StringBuilder b = new StringBuilder();
		
		if (blankLines)
		{
			b.append("\n\n");
		}
		
		b.append(CurrentDevice.getManufacturer());
		b.append(" ");
		b.append(CurrentDevice.getModelAndVersion());
		b.append(" ");
		b.append(CurrentDevice.getOperatingSystem());
		b.append(" ");
		b.append(CurrentDevice.getOSVersion());
		b.append("\n");
		b.append(CurrentDevice.getPackageVersionName(this.getActivity()));
		b.append("\n");
		b.append(_controller.getUserZid());
		b.append("\n");
		b.append(_controller.getUserSettings().getDeviceId());
		b.append("\n");
		b.append("Lv.");
		b.append(_controller.getLevel());
		b.append("\n");
		b.append("Lang:");
		b.append(_controller.getUserSettings().getLocale());
		return b.toString();
	}
	
	/**
	 * These listener fields are instance initializers, so they already exist when onCreateView
	 * attaches them even though they are declared below it.
	 */
	private ShieldedOnClickListener _copyRightClickListener = new ShieldedOnClickListener()
	{
		@Override
		public void onClickImpl(View v)
		{
			onCopyrightClick();
		}	
	};
	
	private ShieldedOnClickListener _privacyPoliceClickListener = new ShieldedOnClickListener()
	{
		@Override
		public void onClickImpl(View v)
		{
			onPrivacyPolicyClick();
		}	
	};
	
	private ShieldedOnClickListener _tosClickListener = new ShieldedOnClickListener()
	{
		@Override
		public void onClickImpl(View v)
		{
			onTOSClick();
		}	
	};
	
	private ShieldedOnClickListener _emailClickListener = new ShieldedOnClickListener()
	{
		@Override
		public void onClickImpl(View v)
		{
			onEmailClick();
		}	
	};
	
	private ShieldedOnClickListener _forumsClickListener = new ShieldedOnClickListener()
	{
		@Override
		public void onClickImpl(View v)
		{
			onForumsClick();
		}	
	};
	
	/**
	 * With no valid session it starts a login. Otherwise it shows the logout confirmation, passing
	 * this dialog to it, and re-enables the button right away because the confirmation handles the
	 * next step.
	 */
	public void onFacebookClick()
	{
		if(!_facebookManager.isSessionValid())
		{
			connectToFb();
		}
		else
		{
			DialogFragment dialog = new FacebookLogoutConfirmationDialog(this);
			DialogFragmentUtil.spawnDialogFragment(dialog, getActivity().getSupportFragmentManager());
			_fbButtonClickListener.reEnableClicks();
		}
	}
	
	private ShieldedOnClickListener _fbButtonClickListener = new ShieldedOnClickListener()
	{
		@Override
		public void onClickImpl(View v)
		{
			onFacebookClick();
		}	
	};

	
	/**
	 * Only acts when a connection listener exists; on success it counts the logout and redraws the
	 * Facebook widgets on the UI thread if an activity is still attached. Errors are ignored, so
	 * the widgets keep their logged-in state.
	 */
	public void logoutFb()
	{
		if (_facebookListener != null)
		{
			_facebookManager.logout(new SimpleFacebookListener()
			{
				@Override
				public void onSuccess()
				{
					_controller.count("settings", "facebook", "logout", null, null, null, "1");
					if(getActivity() != null)
					{
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								refreshFacebookWidgets();
							}
						});
					}
				}
				@Override
				public void onError()
				{
					
				}
			});
		}		
	}

	/**
	 * Each login callback is forwarded to the shared connection listener. Success also stops the
	 * name save on dismiss, counts the login, and on the UI thread redraws the widgets and shows
	 * the connected dialog.
	 */
	public void connectToFb()
	{
		if (_facebookListener != null)
		{
			try
			{
				_controller.count("dialog", "fb_connect", "clicked", "settings", "connect", null, "1");
				
				_facebookManager.login(new FacebookLoginListener() {

					@Override
					public void onSuccess() {

						_shouldUpdateVilleName = false;
						_facebookListener.onSuccess();
						
						_controller.count("settings", "facebook", "login", null, null, null, "1");
						if(getActivity() != null)
						{
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									refreshFacebookWidgets();
									
									showConnectedToFacebookDialog();
								}
							});
						}
						
					}
					
					@Override
					public void onError()
					{
						_facebookListener.onError();
					}
					
					@Override
					public void onInitialConnect()
					{
						_facebookListener.onInitialConnect();
					}

					@Override
					public void onCancel()
					{
						_facebookListener.onCancel();
						
					}

					@Override
					public void onDialogDismissed()
					{
						_facebookListener.onDialogDismissed();
					}
				});
			}
			catch(WindowManager.BadTokenException e)
			{
				Log.w(TAG, "Facebook login dialog caused crash with BadTokenException.");
				Log.w(TAG, e.getMessage());
				if(getActivity() != null)
				{
					Toast t = Toast.makeText(getActivity(),_controller.getLocalizationManager().translate("Main", "FacebookError_UnableToConnect"), Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
			finally
			{
				_fbButtonClickListener.reEnableClicks();
			}
		}
		else
		{
			_fbButtonClickListener.reEnableClicks();
		}
	}

	
	/**
	 * Delegates to the game activity, passing the same connection listener that handled the login.
	 */
	private void showConnectedToFacebookDialog()
	{
		_controller.getZooVilleGameActivity().showConnectedToFacebookDialog(_facebookListener);		
	}	
}
