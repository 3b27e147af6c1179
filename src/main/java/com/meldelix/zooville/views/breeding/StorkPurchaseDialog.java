/*
 * Builds and shows a modal that asks the player to buy a stork slot, and returns it. The factory
 * fills a custom view with a localized title, body and cost label, the slot's cost, and a cash or
 * coin icon, then attaches the caller's listener and spawns the dialog. The index overload looks
 * the slot up in the inventory's slot list and returns null when the list is null or the index is
 * out of range. An instance recreated from saved state hides its view and dismisses itself once
 * visible, because it has not gone through the factory that sets its content and listener.
 */
package com.meldelix.zooville.views.breeding;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.mobileville.enums.CurrencyType;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.inventory.ZooVilleInventoryManager.StorkSlot;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;

import java.util.List;

import org.andengine.R;

public class StorkPurchaseDialog extends BaseModalDialog {

    /**
     * Button identifiers reported to the listener; StorkDeliveryView treats 1 as the purchase.
     */
    public static final byte BUTTON_NOT_NOW   = 0;
    public static final byte BUTTON_ALLOW  = 1;
    /**
     * Two buttons, passed to the base class constructor.
     */
    private static final byte BUTTON_COUNT = 2;
    
    /**
     * Static, so each factory call overwrites it for all instances.
     */
    private static ZMLocalization _localizer;
    /**
     * Set in onViewCreated when the dialog is rebuilt from saved state.
     */
    private boolean _killOnRelaunch = false;


    public static final String TAG = StorkPurchaseDialog.class.getSimpleName();

    public StorkPurchaseDialog()
    {
        super(BUTTON_COUNT);
    }

    @Override
    protected void onBecameVisible()
    {
        super.onBecameVisible();
        if(_killOnRelaunch)
        {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if(savedInstanceState != null)
        {
            // Hidden at once so nothing shows before onBecameVisible dismisses it.
            view.setVisibility(View.INVISIBLE);
            _killOnRelaunch = true;
        }
    }

    public static BaseModalDialog createStorkPurchaseDialog(FragmentActivity parentActivity, ZooVilleController inZooController, BaseDialogListener inListener, int storkSlotIndex){
        List<StorkSlot> storkSlots = inZooController.getInventoryManager().getStorkSlotStatus();

        // Example: with three slots, indexes 0 to 2 are accepted, while -1 or 3 return null and no
        // dialog is shown.
        if(storkSlots != null && storkSlotIndex >= 0 && storkSlotIndex < storkSlots.size()){
            return createStorkPurchaseDialog(parentActivity, inZooController, inListener, storkSlots.get(storkSlotIndex));
        }

        return null;
    }

    public static BaseModalDialog createStorkPurchaseDialog(FragmentActivity parentActivity, ZooVilleController inZooController, BaseDialogListener inListener, StorkSlot slot)
    {
        //Initializing localization manager
        _localizer = inZooController.getLocalizationManager();

        // Set up and create the dialog object
        String title = _localizer.translate("Main", "BreedingSlotPuchaseBreedingSlotTitle");

        // Instantiate the custom view and set the text
        View storkPurchaseView = View.inflate(parentActivity, R.layout.stork_purchase_dialog_layout, null);
        TextView messageTextView = (TextView)storkPurchaseView.findViewById(R.id.stork_purchase_dialog_text);
        messageTextView.setText(_localizer.translate("Main", "BreedingSlotPuchaseBreedingSlotBody"));

        // Set the translated "Breed Cost" label and the purchase cost amount
        TextView purchaseCostStaticTextView = (TextView)storkPurchaseView.findViewById(R.id.stork_purchase_dialog_cost_static);
        purchaseCostStaticTextView.setText(_localizer.translate("Main", "BreedCost"));

        // Set the next stork/slot purchase cost amount and currency icon
        TextView purchaseCostTextView = (TextView)storkPurchaseView.findViewById(R.id.stork_purchase_dialog_cost_amount);
        // Shows the slot's own cost as a plain integer.
        purchaseCostTextView.setText(Integer.toString(slot.getCost()));

        ImageView currencyIconImageView = (ImageView)storkPurchaseView.findViewById(R.id.stork_purchase_dialog_currency_icon);
        // Only CASH gets the cash icon; any other currency shows the coin icon.
        currencyIconImageView.setImageResource(slot._currency == CurrencyType.CURRENCY_TYPE_CASH ?
          R.drawable.market_frame_mar_frame_icon_cash : R.drawable.icon_coin);

        CharSequence[] buttons = { _localizer.translate("Main", "NotNow"),
                                   _localizer.translate("Main", "BreedingSlotPuchaseBreedingSlotConfirm")};
        int[] buttonTypes = {BUTTON_ALLOW, BUTTON_NOT_NOW};
        StorkPurchaseDialog purchaseStorkDialog = new StorkPurchaseDialog();

        purchaseStorkDialog.setTitle(title);
        purchaseStorkDialog.setContentView(storkPurchaseView);
        // The button types and texts are set directly on the base dialog's fields, not through
        // setters.
        purchaseStorkDialog._buttonTypes = buttonTypes;
        purchaseStorkDialog._otherButtonTexts = buttons;
        purchaseStorkDialog.setListener(inListener);

        // Spawned under TAG, so the returned instance is already being shown.
        DialogFragmentUtil.spawnBaseModalDialogFragment(purchaseStorkDialog, TAG, parentActivity.getSupportFragmentManager());

        return purchaseStorkDialog;
    }

}
