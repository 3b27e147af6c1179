/*
 * Shows a dialog offering to pay for an expedition's flat tire in up to two currencies, one per
 * slot. onCreateView fills the slots from the expedition's gold, cash and heart costs and tags
 * each slot with its ResourceType. onClick reads the tag, disables both slots, and charges the
 * controller on a background task. Back on the UI thread, a successful payment notifies the
 * listener and dismisses the dialog; a failed one shows a not-enough-resources dialog and
 * re-enables the slots. newInstance sets the fields directly, so an instance created any other way
 * has a null expedition and hides and dismisses itself.
 */
package com.meldelix.zooville.activities.expeditions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.enums.CurrencyType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.mobileville.proto.ProtoExpedition;
import com.meldelix.zooville.activities.ZooVilleGameActivity;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.ZDialogFragment;
import com.meldelix.zooville.ui.payments.NotEnoughResourcesDialogHelper;
import com.meldelix.zooville.views.TTFTextView;

import org.andengine.R;

public class InflateFlatTireDialog extends ZDialogFragment implements View.OnClickListener
{
    /**
     * Told which currency paid once a payment succeeds; cleared after dismissal so it is notified
     * only once.
     */
    ExpeditionInflateTireListener _listener;
    ProtoExpedition _expedition;
    private InflateTireSlot _inflateTireSlotOne;
    private InflateTireSlot _inflateTireSlotTwo;
    /**
     * Set on each click and read again by both halves of the payment task, so it must not change
     * while a task runs.
     */
    private ResourceType _inflateCurrency;
    /**
     * Set when the view is built without an expedition, so the dialog closes the next time it
     * becomes visible.
     */
    private boolean _killOnRelaunch = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_FRAME, R.style.NoAndroidSoundsFullScreen);
    }

    @Override
    public void onBecameVisible()
    {
        super.onBecameVisible();
        if(_killOnRelaunch)
        {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ZMLocalization localizationManager = _controller.getLocalizationManager();
        View inflateTireView = inflater.inflate(R.layout.expedition_inflate_tire_dialog, container, false);
        // Without an expedition or localization the slots get no setup, tag or click listener, and
        // only the cancel button works.
        if(_expedition != null && localizationManager != null)
        {
            // Set Title and Subtitle text
            TTFTextView titleTextView = (TTFTextView)inflateTireView.findViewById(R.id.title_text);
            titleTextView.setText(localizationManager.translate("Main", "ExpeditionSlotMachineFlatTirePopupTitle"));
            TTFTextView subtitleTextView = (TTFTextView)inflateTireView.findViewById(R.id.sub_title_text);
            subtitleTextView.setText(localizationManager.translate("Main", "ExpeditionSlotMachineFlatTirePopupSubHeader"));

            // Get the cost of inflating the tire in each currency
            int inflatePCCost = _expedition._inflateCashCost;
            int inflateGoldCost = _expedition._inflateGoldCost;
            int inflateLCost = _expedition._inflateLoveCost;

            _inflateTireSlotOne = (InflateTireSlot)inflateTireView.findViewById(R.id.expedition_ft_cell_one);
            _inflateTireSlotOne.setOnClickListener(this);
            _inflateTireSlotTwo = (InflateTireSlot)inflateTireView.findViewById(R.id.expedition_ft_cell_two);
            _inflateTireSlotTwo.setOnClickListener(this);
            // Each non-zero cost takes the current slot and moves on to slot two. For example,
            // gold 0, cash 5 and heart 3 put cash in slot one and heart in slot two. Once
            // curTireView reaches slot two it stays there, so a later currency replaces an earlier
            // one in that slot.
            InflateTireSlot curTireView = _inflateTireSlotOne;
            if(inflateGoldCost > 0)
            {
                curTireView.setupWithResource(localizationManager.translate("Main", "ExpeditionSlotMachineFlatTireGCFix"),
                        R.drawable.uitoolkit_ui_cost_igc, inflateGoldCost);
                // onClick reads this tag back to decide which currency to charge.
                curTireView.setTag(ResourceType.GOLD);
                curTireView = _inflateTireSlotTwo;
            }
            if(inflatePCCost != 0)
            {
                curTireView.setupWithResource(localizationManager.translate("Main", "ExpeditionSlotMachineFlatTirePCFix"),
                        R.drawable.uitoolkit_ui_cost_pc, inflatePCCost);
                curTireView.setTag(ResourceType.CASH);
                curTireView = _inflateTireSlotTwo;
            }
            if (inflateLCost != 0)
            {
                curTireView.setupWithResource(localizationManager.translate("Main", "ExpeditionSlotMachineFlatTireSCFix"),
                        R.drawable.uitoolkit_ui_cost_potion, inflateLCost);
                curTireView.setTag(ResourceType.HEART);
            }
        }
        View cancelButton = inflateTireView.findViewById(R.id.cancel_button);
        // Cancelling only dismisses the dialog; the listener is never called.
        cancelButton.setOnClickListener(new ShieldedOnClickListener()
        {
            @Override
            public void onClickImpl(View pView)
            {
                InflateFlatTireDialog.this.dismiss();
            }
        });
        return inflateTireView;
    }

    /**
     * The expedition and listener are held in fields rather than in the arguments bundle.
     */
    public static InflateFlatTireDialog newInstance(ProtoExpedition expedition, ExpeditionInflateTireListener listener)
    {
        InflateFlatTireDialog dialog = new InflateFlatTireDialog();
        dialog._expedition = expedition;
        dialog._listener = listener;
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // With nothing to show, the view is hidden and marked for dismissal rather than dismissed
        // during view creation.
        if(_expedition == null)
        {
            view.setVisibility(View.INVISIBLE);
            _killOnRelaunch = true;
        }
    }

    /**
     * Removing the click listener makes taps on the slots do nothing while a payment is in flight.
     */
    private void setButtonsEnabled(boolean enabled)
    {
        _inflateTireSlotOne.setOnClickListener(enabled ? this : null);
        _inflateTireSlotTwo.setOnClickListener(enabled ? this : null);
    }

    @Override
    public void onClick(View view)
    {
        // An untagged slot gives null here, and the click is ignored.
        _inflateCurrency = (ResourceType)view.getTag();
        if(_inflateCurrency == null)
        {
            return;
        }
        // Disabled before the task starts, so a second tap cannot start another payment or change
        // _inflateCurrency mid-task.
        setButtonsEnabled(false);
        executeTask(new ZAsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                // Stays false for any currency that has no case below.
                Boolean paymentSucceeded = false;
                switch(_inflateCurrency)
                {
                    case GOLD:
                        // The payment result alone decides whether the tire is inflated.
                        paymentSucceeded = _controller.processPayment(_expedition._inflateGoldCost, CurrencyType.CURRENCY_TYPE_GOLD);
                        break;
                    case CASH:
                        paymentSucceeded = _controller.processPayment(_expedition._inflateCashCost, CurrencyType.CURRENCY_TYPE_CASH);
                        break;
                    case HEART:
                        paymentSucceeded = _controller.processPayment(_expedition._inflateLoveCost, CurrencyType.CURRENCY_TYPE_LOVE);
                        break;
                }
                return paymentSucceeded;
            }

            @Override
            protected void onPostExecute(Boolean playerCanInflateTire)
            {
                // With no activity nothing is shown, the listener is not called, and the slots
                // stay disabled.
                ZooVilleGameActivity zooActivity = _controller.getZooVilleGameActivity();
                if(zooActivity != null)
                {
                    switch(_inflateCurrency)
                    {
                        case GOLD:
                            if(!playerCanInflateTire)
                            {
                                NotEnoughResourcesDialogHelper.showNotEnoughCoinsDialog(zooActivity, getFragmentManager(), _controller.getLocalizationManager());
                            }
                            break;
                        case CASH:
                            if(!playerCanInflateTire)
                            {
                                // The cash shortfall dialog is given a purchase offer sized to the
                                // cash cost.
                                IapProduct product = _controller.getBestFitIapProduct(_expedition._inflateCashCost);
                                NotEnoughResourcesDialogHelper.showNotEnoughCashDialog(zooActivity, getFragmentManager(), _controller, product);
                            }
                            break;
                        case HEART:
                            if(!playerCanInflateTire)
                            {
                                NotEnoughResourcesDialogHelper.showNotEnoughHeartsDialog(zooActivity, getFragmentManager(), _controller, true);
                            }
                            break;
                        // Any other currency is treated as a failed payment and shows the coins
                        // dialog.
                        default:
                            NotEnoughResourcesDialogHelper.showNotEnoughCoinsDialog(zooActivity, getFragmentManager(), _controller.getLocalizationManager());
                            playerCanInflateTire = false;
                            break;
                    }
                    // On success the listener is called before dismissal, then dropped so a late
                    // callback cannot reach it again.
                    if(playerCanInflateTire)
                    {
                        _listener.paidForFlatTireInflation(_inflateCurrency);
                        dismiss();
                        _listener = null;
                    }
                    else
                    {
                        // After a failure the slots are re-enabled so the player can choose again.
                        setButtonsEnabled(true);
                    }
                }
            }
        }, false);
    }
}
