package com.meldelix.zooville.ui.payments;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.marketplace.MarketplaceFragment;
import com.meldelix.zooville.ui.social.FacebookConnectionListener;
import com.meldelix.zooville.ui.social.NeighborsDialog;

import java.text.NumberFormat;

import org.andengine.R;

/**
 * Builds and shows the dialogs for missing cash, coins (GOLD) or hearts. The get* builders only
 * construct a dialog, and the show* methods attach the button listeners and spawn it under one of
 * the tags below.
 */
public class NotEnoughResourcesDialogHelper {
    /* This class presents the dialogs that get displayed
     * when a user does not have enough of a given resource to do something
     * 
     * Functionality is as follows:
     * - The cash dialog displays the best fitting cash pack (along with price), if one is available,
     *   and a button that triggers the purchase of this pack.
     * - A button is displayed that takes the user to the appropriate tab in the marketplace.
     * - The marketplace button goes to the Items tab for the hearts dialog and to the Currency tab for the coins and cash dialogs.
     */
    
    //Fragment tags of the dialogs
    public static final String TAG_NOT_ENOUGH_COINS = "NotEnoughCoinsDialog";
    public static final String TAG_NOT_ENOUGH_HEARTS = "NotEnoughHeartsDialog";
    public static final String TAG_NOT_ENOUGH_CASH = "NotEnoughCashDialog"; 

    /******
     * 
     * Builders for the dialogs
     * 
     ******/    
    /**
     * Constructs a dialog (without launching it) that can be used to notify the user about insufficient resources.
     * This dialog is used to display that there are not enough coins.
     */
    public static BaseModalDialog getNotEnoughCoinsDialog(Context context, ZMLocalization localizer)
    {
        //Top buttons
        String title = localizer.translate("Main","NotEnoughCoinsTopTitle");
        // There is only one top button, and showDialog sends every button index to the Currency
        // tab of the marketplace.
        String[] topButtonTitles = new String[]{localizer.translate("Main", "NotEnoughCoinsButtonText")};
        // The first argument is 0 here, while the cash dialog passes 8. The meaning of this value
        // lies inside BaseModalDialog.
        BaseModalDialog dialog = new BaseModalDialog(0, title, topButtonTitles);
        
        //Body dialog text
        View view = View.inflate(context, R.layout.out_of_coins_dialog, null);
        TextView text = (TextView)view.findViewById(R.id.prompt_text);
        text.setText(localizer.translate("Main", "NotEnoughCoinsTitle"));
        dialog.setContentView(view);
        return dialog;
    }
    
    /**
     * Constructs a dialog (without launching it) that can be used to notify the user about insufficient resources.
     * This dialog is used to display that there are not enough hearts.
     */
    public static BaseModalDialog getNotEnoughHeartsDialog(Context context, ZMLocalization localizer, boolean hideNeighborsButton)
    {
        //Top buttons
        String title = localizer.translate("Main", "NotEnoughBalloonsTopTitle");
        // The button order matters: showNotEnoughHeartsDialog treats index 0 as the marketplace
        // button and any other index as the neighbors button.
        String[] topButtonTitles;
        if (hideNeighborsButton) 
        {
            // With the neighbors button hidden, only index 0 can be clicked, so the neighbors
            // branch of the listener is never reached.
            topButtonTitles = new String[1];
            topButtonTitles[0] = localizer.translate("Main", "NotEnoughCoinsButtonText");
        }
        else 
        {
            topButtonTitles = new String[2];
            topButtonTitles[0] = localizer.translate("Main", "NotEnoughCoinsButtonText");
            // Index 1 is the neighbors button.
            topButtonTitles[1] = localizer.translate("Main", "NotEnoughBalloonsButtonText");
        }
        BaseModalDialog dialog = new BaseModalDialog(0, title, topButtonTitles);    
        
        //Body dialog text
        View view = View.inflate(context, R.layout.out_of_hearts_dialog, null);
        TextView text = (TextView)view.findViewById(R.id.prompt_text);
        text.setText(localizer.translate("Main", "NotEnoughLoveTitle"));
        dialog.setContentView(view);
        return dialog;  
    }
    
    /**
     * This builder function constructs but does not start a dialog window that can be used
     * to display a certain purchase offer to the user.
     */
    public static BaseModalDialog getNotEnoughCashDialog(Context context, ZMLocalization localizer, 
                                                                 final OutOfCashListener listener, final IapProduct bestFitProduct)
    {
        //Set up the dialog with basic params
        final BaseModalDialog dialog = new BaseModalDialog(8, 
                                                localizer.translate("Main", "NotEnoughCashTitle"));
        View view = View.inflate(context, R.layout.out_of_cash_dialog, null);
        TextView purchaseText = (TextView)view.findViewById(R.id.prompt_text);
        // The body and sub-body are joined with a blank line between them, inside one TextView.
        purchaseText.setText(localizer.translate("Main", "NotEnoughCashBody")
                + "\n\n"
                + localizer.translate("Main", "NotEnoughCashSubBody"));
        
        final Button viewAllCurrenciesButton = (Button)view.findViewById(R.id.view_all_button);
        viewAllCurrenciesButton.setText(localizer.translate("Main", "NotEnoughCashButtonMarket"));
        // With a null listener, the "view all" button gets no click handler and does nothing.
        if(listener != null)
             viewAllCurrenciesButton.setOnClickListener(new ShieldedOnClickListener() {
                 @Override
                 public void onClickImpl(View v)
                 {
                     listener.clickedViewButton();
                     // The dialog is dismissed after the listener runs, so the listener sees the
                     // dialog while it is still showing.
                     dialog.dismiss();
                 }
             });
        
        //IAP views
        TextView zooCashTextView = (TextView)view.findViewById(R.id.zoo_cash_amount);
        Button zooCashBuyButton = (Button)view.findViewById(R.id.cash_buy_button);
        View currencyBackground = view.findViewById(R.id.premium_currency_background);
        View currencyIcon = view.findViewById(R.id.zoo_cash_icon);
        TextView notEnoughCurrencyTextView = (TextView)view.findViewById(R.id.cash_purchase_unavailable);
        
        // This handler is attached even when no product is available. In that case the buy button
        // is set to GONE further down.
        zooCashBuyButton.setOnClickListener(new ShieldedOnClickListener() {
            @Override
            public void onClickImpl(View v)
            {
                listener.clickedIapButton();
                dialog.dismiss();
            }
        });
        
        //Set up IAP UI
        if(bestFitProduct != null) //purchasable dialog
        {
            //CASH pack quantity
            zooCashTextView.setText(localizer.translate("Main", 
                    "NotEnoughCashButtonQuantity", "goldquantity", Integer.toString(bestFitProduct._quantity)));
            
            //Set a purchase price for the zoocash
            String priceStr = NumberFormat.getNumberInstance().format(bestFitProduct._price); 
            zooCashBuyButton.setText(localizer.translate("Main", "NotEnoughCashPriceString", "priceAmount", priceStr));
            
            //Cash purchase IAP visibility
            notEnoughCurrencyTextView.setVisibility(View.GONE);
        }
        else
        {
            //Hide all IAP UI
            zooCashTextView.setVisibility(View.GONE);
            zooCashBuyButton.setVisibility(View.GONE);
            currencyBackground.setVisibility(View.GONE);
            currencyIcon.setVisibility(View.GONE);
            
            // This text is set only in the no-product branch. The purchasable branch just hides
            // the view.
            notEnoughCurrencyTextView.setText(localizer.translate("Main", "NotEnoughCurrencyInAppPurchaseServerError_android"));
            notEnoughCurrencyTextView.setVisibility(View.VISIBLE);
        }
        dialog.setContentView(view);
        return dialog;
    }
    
    /**
     * Function that helps display a Not Enough Coins dialog
     */
    public static void showNotEnoughCoinsDialog(Context context, final FragmentManager fragmentManager, ZMLocalization localizer)
    {
        // Coins use the shared showDialog listener, which opens the Currency tab.
        showDialog(getNotEnoughCoinsDialog(context, localizer), TAG_NOT_ENOUGH_COINS, fragmentManager);
    }
    
    /**
     * Show dialog notifying the user about a lack of hearts
     */
    public static void showNotEnoughHeartsDialog(Context context, final FragmentManager fragmentManager, 
                                                 final ZooVilleController controller, boolean hideNeighborsButton)
    {
        
        // This listener is created up front so a neighbors dialog spawned later from the button
        // handler can use it.
        final FacebookConnectionListener fbListener = new FacebookConnectionListener(context, 
                controller.getSocialManager(), fragmentManager, 
                controller.getZooVilleGameActivity()._hudLayout, 
                controller.getLocalizationManager());
        
        BaseModalDialog dialog = getNotEnoughHeartsDialog(context, controller.getLocalizationManager(), hideNeighborsButton);
        
        //Set top button click listener
        dialog.setListener(new BaseDialogListener() {
            
            @Override
            public void dialogButtonClicked(DialogFragment dialogFragment, int index)
            {
                // Index 0 is the "NotEnoughCoinsButtonText" button. It opens the Items tab, not
                // Currency.
                if(index == 0) //Coins button
                {
                    //If we have a marketplace shown, adjust that
                    MarketplaceFragment marketplace 
                        = (MarketplaceFragment)fragmentManager.findFragmentByTag(MarketplaceFragment.class.getSimpleName());
                    if(marketplace != null)
                    {
                        // Popping the back stack to the marketplace's id with flag 0 keeps the
                        // marketplace itself and removes everything above it, so it becomes
                        // visible again.
                        fragmentManager.popBackStack(marketplace.getId(), 0);
                        marketplace.setSelectedCategory("Items");
                    }
                    else //re-generate the dialog
                    {
                        final MarketplaceFragment newMarketplace = new MarketplaceFragment("Items");
                        DialogFragmentUtil.spawnDialogFragment(newMarketplace, fragmentManager);
                    }
                }
                else //Neighbors button
                {
                    //If we already have a neighbors list around
                    NeighborsDialog neighborsDialog = 
                        (NeighborsDialog)fragmentManager.findFragmentByTag(NeighborsDialog.TAG);
                    
                    // An existing neighbors dialog is brought back by popping the back stack down
                    // to it, rather than stacking a second one.
                    if(neighborsDialog != null)
                    {
                        fragmentManager.popBackStack(neighborsDialog.getId(),0);
                    }
                    else //launch a new neighbors dialog
                    {
                        final NeighborsDialog neighborsView = new NeighborsDialog(fbListener);
                        DialogFragmentUtil.spawnDialogFragment(neighborsView, fragmentManager);
                    }
                }
            }
            @Override
            public void cancelButtonClicked(DialogFragment dialogFragment){};
        });
        
        //Show the dialog
        DialogFragmentUtil.spawnBaseModalDialogFragment(dialog, TAG_NOT_ENOUGH_HEARTS, fragmentManager);
    }
    
    /**
     * Overload that always shows the neighbors button.
     */
    public static void showNotEnoughHeartsDialog(Context context, final FragmentManager fragmentManager, final ZooVilleController controller)
    {
        showNotEnoughHeartsDialog(context, fragmentManager, controller, false);
    }
    
    /**
     * Shows a not enough cash dialog
     */
    public static void showNotEnoughCashDialog(final Context context, final FragmentManager fragmentManager, 
            final ZooVilleController controller, final IapProduct bestFitProduct)
    {
        BaseModalDialog dialog = 
            NotEnoughResourcesDialogHelper.getNotEnoughCashDialog(
                    context, controller.getLocalizationManager(), 
                    new OutOfCashListener() {

                        @Override
                        public void clickedViewButton()
                        {
                            //Config for cash launching from Marketplace
                              final MarketplaceFragment marketplace 
                                  = (MarketplaceFragment)fragmentManager.findFragmentByTag(MarketplaceFragment.class.getSimpleName());
                              // If a marketplace already exists, it is only switched to Currency
                              // and animated, with no back stack pop. This differs from
                              // showDialog.
                              if(marketplace != null)
                              {
                                  marketplace.setSelectedCategory("Currency");
                                  marketplace.animateCurrencies(true, true, true);
                              }
                              else
                              {
                                  //If the marketplace is not shown, then restart the entire dialog
                                  //stack and then load in a new marketplace dialog
                                  final MarketplaceFragment newMarketplace = new MarketplaceFragment("Currency");
                                  // The whole dialog stack is cleared before the new marketplace
                                  // is spawned, so it does not open on top of older dialogs.
                                  DialogFragmentUtil.popBackFullStack(fragmentManager);
                                  DialogFragmentUtil.spawnDialogFragment(newMarketplace, fragmentManager);
                              }
                        }

                        @Override
                        public void clickedIapButton()
                        {
                            // The purchase is requested only when billing reports it is supported.
                            // Otherwise the click only dismisses the dialog.
                            if(controller.getBillingService().checkBillingSupported())
                            {
                                if(bestFitProduct == null)
                                    Log.w("IAP", "bestfitprod was null");
                                if(bestFitProduct._productId == null)
                                    Log.w("IAP", "bestfitprod ID was null");
                                Log.w("IAP", "bestfitprod ID: " + bestFitProduct._productId);
                                // The second argument of requestPurchase is passed as null.
                                controller.getBillingService().requestPurchase(
                                        bestFitProduct._productId, null);
                            }
                        } 
                        
            }, bestFitProduct);
        
        //Show the not enough cash dialog
        showDialog(dialog, TAG_NOT_ENOUGH_CASH, fragmentManager);
    }
    
    
    
    /**
     * Interface that allows components to register when a user is done with an operation in the OutOfCash Dialog
     */
    public interface OutOfCashListener {
        abstract void clickedViewButton();
        abstract void clickedIapButton();
    }
    
    /**
     * Helper function that takes a resourceType and then displays
     * a corresponding "not enough" resource dialog
     */
    public static void showNotEnoughResourceDialog(ResourceType purchaseResourceType,final Context context, final 
            FragmentManager fragmentManager, final ZooVilleController controller, final IapProduct bestFitProduct)
    {
        // Resource types not listed here show no dialog.
        switch(purchaseResourceType)
        {
            case CASH:
                showNotEnoughCashDialog(context, fragmentManager, controller, bestFitProduct);
                break;
            case GOLD:
                NotEnoughResourcesDialogHelper.showNotEnoughCoinsDialog(context, fragmentManager, controller.getLocalizationManager());
                break;
            case HEART: 
                NotEnoughResourcesDialogHelper.showNotEnoughHeartsDialog(context, fragmentManager, controller);
                break;
        }
    }
    
    /******
     * 
     * Private helper methods and interfaces for internal use only
     * 
     */
    private static void showDialog(BaseModalDialog dialog, String tag, final FragmentManager fragmentManager)
    {
        //Set top button click listener
        dialog.setListener(new BaseDialogListener() {
            
            @Override
            public void dialogButtonClicked(DialogFragment dialogFragment, int index)
            {
                //Any button opens the Currency tab of the marketplace,
                //reusing the marketplace if it is already there

                final MarketplaceFragment marketplace 
                    = (MarketplaceFragment)fragmentManager.findFragmentByTag(MarketplaceFragment.class.getSimpleName());
                if(marketplace != null)
                {
                    // Flag 0 keeps the marketplace on the stack and pops only what lies above it.
                    fragmentManager.popBackStack(marketplace.getId(), 0);
                    marketplace.setSelectedCategory("Currency");
                }
                else
                {
                    final MarketplaceFragment newMarketplace = new MarketplaceFragment("Currency");
                    DialogFragmentUtil.spawnDialogFragment(newMarketplace, fragmentManager);
                }
            }
            @Override
            public void cancelButtonClicked(DialogFragment dialogFragment){};
        });
        
        //Show the dialog
        DialogFragmentUtil.spawnBaseModalDialogFragment(dialog, tag, fragmentManager);
    }

}
