package com.meldelix.mobile.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.meldelix.mobile.R;
import com.meldelix.mobile.controller.BaseController;
import com.meldelix.mobile.message.ZMSimpleMessage;
import com.meldelix.mobile.message.ZMSimpleMessageManager;
import com.meldelix.mobile.promo.CrossPromo;
import com.meldelix.mobile.promo.CrossPromoDialogType;
import com.meldelix.mobile.promo.CrossPromoListener;
import com.meldelix.mobile.promo.ZMPromotionManager;

import java.util.List;

/**
 * Base activity of the generic mobile layer. Tracks the resumed, saved-state and window-focus
 * flags, receives the controller's ACTION_SHOW_* broadcasts while it exists and shows their
 * screens through the hooks the game activity overrides, and runs the simple-message and
 * cross-promotion flows.
 */
public abstract class AbstractBaseActivity extends FragmentActivity {
	private static final String TAG = AbstractBaseActivity.class.getSimpleName();

	/** Error code that makes proceedAfterNetworkAuthError leave the app. */
	public static final int ERROR_CODE_EXIT = -666;
	/** ZMSimpleMessage._type of a daily bonus, shown through showRewardDialog. */
	public static final int MESSAGE_TYPE_DAILY_BONUS = 4;

	private boolean _stateSaved;
	private boolean _activityResumed;
	private boolean _windowHasFocus;
	private boolean _receiverRegistered;
	private AlertDialog _errorDialog;
	private boolean _appStartErrorShown;

	private final BroadcastReceiver _showReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onShowBroadcast(intent);
		}
	};

	private final CrossPromoListener _crossPromoListener = new CrossPromoListener() {
		@Override
		public void promoAccepted(CrossPromo promo) {
			Log.i(TAG, "cross promo accepted: " + promo._promoID);
			openUrl(promo._destinationUrl);
		}

		@Override
		public void promoViewed(CrossPromo promo) {
			Log.i(TAG, "cross promo viewed: " + promo._promoID);
		}

		@Override
		public void promoFailed(CrossPromo promo) {
			Log.w(TAG, "cross promo transaction failed: " + promo._promoID);
		}
	};

	public abstract BaseController getController();

	// ===========================================================
	// Lifecycle and flags
	// ===========================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_stateSaved = false;
		registerShowReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		_stateSaved = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		_stateSaved = false;
		_activityResumed = true;
	}

	@Override
	protected void onPause() {
		_activityResumed = false;
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		_stateSaved = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		_windowHasFocus = hasFocus;
	}

	@Override
	protected void onDestroy() {
		if (_receiverRegistered) {
			unregisterReceiver(_showReceiver);
			_receiverRegistered = false;
		}
		dismissErrorDialog();
		super.onDestroy();
	}

	/** True between onSaveInstanceState and the next onStart/onResume: fragments must not change then. */
	public boolean isStateSaved() {
		return _stateSaved;
	}

	public boolean isActivityResumed() {
		return _activityResumed;
	}

	public boolean isWindowHasFocus() {
		return _windowHasFocus;
	}

	/** True when this app's process is the foreground one (or this activity is resumed). */
	public boolean isAppOnForeground(Context context) {
		if (_activityResumed) {
			return true;
		}
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && packageName.equals(process.processName)) {
				return true;
			}
		}
		return false;
	}

	/** Leaves the game. */
	public void exit() {
		dismissErrorDialog();
		finish();
	}

	// ===========================================================
	// Hooks the game activity overrides
	// ===========================================================

	/** True while a dialog fragment is on the back stack. */
	public boolean isDialogShowing() {
		return getSupportFragmentManager().getBackStackEntryCount() > 0;
	}

	public void showModalWait() {
	}

	public void hideModalWait() {
	}

	/** Handles an "internal://…" link of a message or promo button. */
	public void routeInternalUrl(String url) {
		Log.w(TAG, "no route for internal url " + url);
	}

	public abstract void showSurvey();

	protected abstract void showCrossPromoDialog(CrossPromo promo, boolean useSystemDialog, BaseDialogListener listener);

	protected abstract void showMessageDialog(ZMSimpleMessage msg, BaseDialogListener listener);

	protected abstract void showRewardDialog(ZMSimpleMessage msg, BaseDialogListener listener);

	/** Called when the user answers a network or server error; ERROR_CODE_EXIT means quit. */
	protected abstract void proceedAfterNetworkAuthError(int errorCode, boolean canceled);

	// ===========================================================
	// Broadcasts
	// ===========================================================

	private void registerShowReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BaseController.ACTION_SHOW_SIMPLE_MESSAGES);
		filter.addAction(BaseController.ACTION_SHOW_SURVEY);
		filter.addAction(BaseController.ACTION_SHOW_SERVER_DOWN_ERROR);
		filter.addAction(BaseController.ACTION_SHOW_TOO_MANY_SERVER_ERRORS);
		filter.addAction(BaseController.ACTION_SHOW_APP_START_ERROR);
		filter.addAction(BaseController.ACTION_SHOW_NETWORK_AUTH_ERROR);
		filter.addAction(BaseController.ACTION_SHOW_FORCED_UPGRADE);
		filter.addAction(BaseController.ACTION_SHOW_NETWORK_CONNECT_ERROR);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(_showReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// not exported: only senders signed as this app hold the permission
			registerReceiver(_showReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		_receiverRegistered = true;
	}

	/** Shows the screen that belongs to one of the controller's ACTION_SHOW_* broadcasts. */
	protected void onShowBroadcast(Intent intent) {
		String action = intent.getAction();
		if (action == null || isFinishing()) {
			return;
		}
		if (BaseController.ACTION_SHOW_SIMPLE_MESSAGES.equals(action)) {
			if (!isDialogShowing()) {
				showSimpleMessage();
			}
		} else if (BaseController.ACTION_SHOW_SURVEY.equals(action)) {
			showSurvey();
		} else if (BaseController.ACTION_SHOW_APP_START_ERROR.equals(action)) {
			showAppStartError();
		} else if (BaseController.ACTION_SHOW_NETWORK_AUTH_ERROR.equals(action)) {
			showRetryDialog("Sign-in problem", "Your game session could not be verified.", intent.getIntExtra("errorCode", 1));
		} else if (BaseController.ACTION_SHOW_SERVER_DOWN_ERROR.equals(action)) {
			showRetryDialog("Server unavailable", "The game server is down for maintenance. Please try again later.", 2);
		} else if (BaseController.ACTION_SHOW_TOO_MANY_SERVER_ERRORS.equals(action)) {
			showRetryDialog("Server problem", "The game server is having trouble. Please try again later.", 5);
		} else if (BaseController.ACTION_SHOW_NETWORK_CONNECT_ERROR.equals(action)) {
			// Retry starts a new session (the one that needed an answer was dropped), Quit leaves
			showRetryDialog(getString(R.string.no_connection_title), getString(R.string.no_connection_message), 0);
		} else if (BaseController.ACTION_SHOW_FORCED_UPGRADE.equals(action)) {
			showForcedUpgrade(intent.getStringExtra("upgradeUrl"));
		}
	}

	/** The fatal start-up error: OK leaves the game. Shown once. */
	public void showAppStartError() {
		if (_appStartErrorShown || isFinishing()) {
			return;
		}
		_appStartErrorShown = true;
		showErrorDialog(new AlertDialog.Builder(this)
				.setTitle("Unable to start")
				.setMessage("The game could not be started. Please try again later.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				}));
	}

	/** Retry answers with the error code, Quit with ERROR_CODE_EXIT. */
	private void showRetryDialog(String title, String message, final int errorCode) {
		showErrorDialog(new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						proceedAfterNetworkAuthError(errorCode, false);
					}
				})
				.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						proceedAfterNetworkAuthError(ERROR_CODE_EXIT, true);
					}
				}));
	}

	/** Upgrade opens the store link, then either button leaves the game. */
	private void showForcedUpgrade(final String upgradeUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("Update required")
				.setMessage("A new version of the game is available. Please update to keep playing.")
				.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				});
		if (upgradeUrl != null && upgradeUrl.length() > 0) {
			builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openUrl(upgradeUrl);
					exit();
				}
			});
		}
		showErrorDialog(builder);
	}

	/** One error dialog at a time: a newer one replaces the one showing. */
	private void showErrorDialog(AlertDialog.Builder builder) {
		dismissErrorDialog();
		_errorDialog = builder.setCancelable(false).create();
		_errorDialog.show();
	}

	private void dismissErrorDialog() {
		if (_errorDialog != null) {
			if (_errorDialog.isShowing()) {
				_errorDialog.dismiss();
			}
			_errorDialog = null;
		}
	}

	/** internal:// links go to routeInternalUrl, others to a viewer. */
	protected void openUrl(String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		if (url.startsWith("internal")) {
			routeInternalUrl(url);
			return;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "nothing can open " + url);
		}
	}

	// ===========================================================
	// Simple messages and cross promotions
	// ===========================================================

	/**
	 * Shows the next queued simple message, a blocking one first. A non-blocking message is marked
	 * displayed and taken off the queue; a blocking one stays and closing it leaves the game.
	 * Returns whether a message was shown.
	 */
	public boolean showSimpleMessage() {
		BaseController controller = getController();
		ZMSimpleMessageManager messageManager = controller == null ? null : controller.getMessageManager();
		if (messageManager == null) {
			return false;
		}
		ZMSimpleMessage msg = messageManager.getNextMessage(true);
		boolean blocking = msg != null;
		if (msg == null) {
			msg = messageManager.getNextMessage(false);
		}
		if (msg == null) {
			return false;
		}
		if (!blocking) {
			messageManager.markMessageDisplayed(msg, controller.getUserSettings());
			messageManager.removeMessage(msg);
		}
		BaseDialogListener listener = new SimpleMessageListener(msg, blocking);
		if (msg._type == MESSAGE_TYPE_DAILY_BONUS) {
			showRewardDialog(msg, listener);
		} else {
			showMessageDialog(msg, listener);
		}
		return true;
	}

	/**
	 * Shows the promotion manager's cross promotion if it has not been shown yet, and reports it
	 * viewed. Returns whether one was shown.
	 */
	public boolean showCrossPromotions() {
		BaseController controller = getController();
		final ZMPromotionManager promotionManager = controller == null ? null : controller.getPromotionManager();
		if (promotionManager == null) {
			return false;
		}
		final CrossPromo promo = promotionManager.getPromotion();
		if (promo == null || promotionManager.alreadyDisplayedCrossPromo(promo)) {
			return false;
		}
		final boolean useSystemDialog = promotionManager.useSystemDialog();
		promotionManager.onDisplayCrossPromo(promo);
		promotionManager.markViewed(promo, _crossPromoListener);
		showCrossPromoDialog(promo, useSystemDialog, new BaseDialogListener() {
			@Override
			public void dialogButtonClicked(DialogFragment dialog, int buttonIndex) {
				// An offer is accepted by its accept button: button 0 of a system dialog, or the
				// second of the speech bubble's cancel/accept pair.
				boolean offer = promo.getDialogTypeFromState() == CrossPromoDialogType.Offer;
				int acceptIndex = (dialog != null && offer) ? 1 : 0;
				if (offer && buttonIndex == acceptIndex) {
					promotionManager.acceptWithDestinationUrl(promo, _crossPromoListener);
				}
			}

			@Override
			public void cancelButtonClicked(DialogFragment dialog) {
			}
		});
		return true;
	}

	private class SimpleMessageListener implements BaseDialogListener {
		private final ZMSimpleMessage _msg;
		private final boolean _blocking;

		SimpleMessageListener(ZMSimpleMessage msg, boolean blocking) {
			_msg = msg;
			_blocking = blocking;
		}

		@Override
		public void dialogButtonClicked(DialogFragment dialog, int buttonIndex) {
			String[] actions = _msg._buttonActions;
			if (actions != null && buttonIndex >= 0 && buttonIndex < actions.length) {
				openUrl(actions[buttonIndex]);
			}
			if (_blocking) {
				exit();
			}
		}

		@Override
		public void cancelButtonClicked(DialogFragment dialog) {
			if (_blocking) {
				exit();
			}
		}
	}
}
