/*
 * Asks the player to confirm a cash purchase of a market card, showing the price, the "buy … for"
 * texts and a title that depends on whether an expansion is being finished instantly. For a
 * ProtoUpgrade the price comes from the next expansion number, using the speedup cost when the
 * dialog is instant and the regular cash cost otherwise; any other card shows its resource cost,
 * and a ProtoCCurrency also shows its coin yield. If the view is created without a listener, for
 * example after recreation, it is hidden and dismissed as soon as it becomes visible.
 */
package com.meldelix.zooville.ui.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.mobileville.interfaces.IMarketCard;
import com.meldelix.mobileville.proto.ProtoCCurrency;
import com.meldelix.mobileville.proto.ProtoUpgrade;
import com.meldelix.zooville.ui.components.BaseModalDialog;

import org.andengine.R;

public class CashPurchaseConfirmDialog extends BaseModalDialog {
    public static final String TAG = CashPurchaseConfirmDialog.class.getSimpleName();
    
    private boolean _expandInstantly;
    
    private IMarketCard _purchaseItem;
    
    private int _expansionNumber;
    
    /**
     * Set in onViewCreated when no listener is attached and checked in onBecameVisible, so a
     * dialog that cannot report a choice never stays on screen.
     */
    boolean _killOnRelaunch = false;
    
    public CashPurchaseConfirmDialog(boolean expandInstantly, IMarketCard purchaseItem) {
        super(3);
        setContentViewId(R.layout.cash_purchase_confirm_layout);
        _expandInstantly = expandInstantly;
        _purchaseItem = purchaseItem;
    }
    
    public CashPurchaseConfirmDialog() {
        // Gives no purchase item, so onCreateView leaves the cash amount unset and the coin views
        // hidden.
        this(false, null);
    }
    
    public IMarketCard getItem() { return _purchaseItem; }
    
    @Override
    protected void onBecameVisible() {
       super.onBecameVisible();
       // Dismisses at the first visible moment rather than during view creation.
       if(_killOnRelaunch) {
           dismiss();
       }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a listener (e.g. after being recreated) the dialog is hidden and dismissed once visible
        if(_listener == null) {
            view.setVisibility(View.INVISIBLE);
            _killOnRelaunch = true;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Prices refer to the next expansion: with 2 expansions purchased, the costs are read for
        // expansion 3.
        _expansionNumber = _controller.getExpansionsPurchased() + 1;
        
        String[] otherButtonTexts = {_controller.getLocalizationManager().translate("Main", "MarketBuyCashConfirmConfirmButtonText")};
        // A single confirm label is supplied, and it and the title are both set before
        // super.onCreateView is called.
        _otherButtonTexts = otherButtonTexts;
        
        if(_expandInstantly) {
            setTitle(_controller.getLocalizationManager().translate("Main", "ExpandNowButtonTitle"));
        } else {
            setTitle(_controller.getLocalizationManager().translate("Main", "MarketBuyCashConfirmTitle"));
        }
        
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        
        TextView cashAmount = ((TextView)contentView.findViewById(R.id.cash_amount));
        TextView buyText = ((TextView)contentView.findViewById(R.id.buy_text));
        TextView forText = ((TextView)contentView.findViewById(R.id.for_text));
        
        if(_purchaseItem != null) {
            // Upgrade prices depend on the expansion number and on _expandInstantly, unlike other
            // cards, whose cost is fixed.
            if(_purchaseItem instanceof ProtoUpgrade) {
                ProtoUpgrade upgradeItem = (ProtoUpgrade)_purchaseItem;
    
                if(_expandInstantly) {                  
                    cashAmount.setText(Integer.toString(upgradeItem.getSpeedupCostForExpansion(_expansionNumber)));
                } else {
                    cashAmount.setText(Integer.toString(upgradeItem.getCashForExpansion(_expansionNumber)));
                }
            } else {
                // Any card that is not an upgrade shows its own resource cost.
                cashAmount.setText(Integer.toString(_purchaseItem.getResourceCost()));
            }
        }
        
        buyText.setText(_controller.getLocalizationManager().translate("Main", "MarketBuyCashConfirmBuy"));
        forText.setText(_controller.getLocalizationManager().translate("Main", "MarketBuyCashConfirmFor"));
        
        // Show the coin yield for currency purchases
        if(_purchaseItem != null && _purchaseItem instanceof ProtoCCurrency) {
            ProtoCCurrency ccPurchaseItem = (ProtoCCurrency)_purchaseItem;
            TextView coinAmount = (TextView)contentView.findViewById(R.id.coin_amount);
            ImageView coinIcon = (ImageView)contentView.findViewById(R.id.coin_icon);
            coinAmount.setText(Integer.toString(ccPurchaseItem._goldYield));
            coinAmount.setVisibility(View.VISIBLE);
            coinIcon.setVisibility(View.VISIBLE);
        }
           

        return contentView;
    }
}
