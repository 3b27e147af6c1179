/*
 * Offers to finish the first active land-expansion cooldown at once for cash, showing its speedup
 * cost and a countdown refreshed every second and capped at one day. The dialog is its own button
 * listener: confirming opens a CashPurchaseConfirmDialog whose listener runs processPayment on a
 * worker thread and passes the result back to handlePaymentProcessedResult. On success it expires
 * the cooldown locally, sends an expedite ExpansionTransaction through the controller whose
 * outcome is only logged, marks the sending market cell and pops the full back stack. On failure
 * it shows the not-enough-cash dialog with the best-fit IAP product. Either button clears
 * _isActive, which ends the countdown loop.
 */
package com.meldelix.zooville.ui.payments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobile.ui.BaseDialogListener;
import com.meldelix.mobileville.controller.concurrent.ZAsyncTask;
import com.meldelix.mobileville.cooldown.LandExpansionCooldown;
import com.meldelix.mobileville.enums.CurrencyType;
import com.meldelix.mobileville.iap.IapProduct;
import com.meldelix.mobileville.proto.ProtoUpgrade;
import com.meldelix.mobileville.transport.ExpansionTransaction;
import com.meldelix.zooville.ui.components.BaseModalDialog;
import com.meldelix.zooville.ui.components.DialogFragmentUtil;
import com.meldelix.zooville.ui.marketplace.MarketGridItemCell;

import org.andengine.R;
import org.json.JSONObject;

public class ExpandNowDialog extends BaseModalDialog implements
        BaseDialogListener {
    public static final String TAG = ExpandNowDialog.class.getSimpleName();
    
    private TextView           _cooldownTimer;
    
    private ProtoUpgrade       _expansion;
    
    private Handler            _handler;
    
    private Runnable           _updateCooldownRunnable;
    
    private MarketGridItemCell _sender;
    
    private boolean            _isActive;
    
    private int                _expansionCost;
    
    /**
     * Set in onViewCreated when the dialog is restored from saved state.
     */
    private boolean            _kill = false;
    
    /**
     * Listener for the confirm dialog: any confirm button charges _expansionCost in cash off the
     * main flow, and onPostExecute brings the boolean result back to handlePaymentProcessedResult,
     * while cancel does nothing.
     */
    private BaseDialogListener _cashPurchaseDialogListener = new BaseDialogListener() {
                                                               @Override
                                                               public void dialogButtonClicked(
                                                                       DialogFragment dialog, 
                                                                       int buttonNum) {
                                                                   _controller
                                                                           .executeOnWorkerThread(
                                                                                   new ZAsyncTask<Void, Void, Boolean>() 
                                                                                   {
                                                                                        protected Boolean doInBackground(Void... vals) {
                                                                                            return _controller.processPayment(_expansionCost, CurrencyType.CURRENCY_TYPE_CASH);
                                                                                        }
                                                                                        protected void onPostExecute(Boolean result) 
                                                                                        {
                                                                                            handlePaymentProcessedResult(result);
                                                                                        }
                                                                                        }
                                                                                   , new Void[]{});
                                                               } 
                                                               
                                                               @Override
                                                               public void cancelButtonClicked(DialogFragment dialog) {}

                                                           };
    /**
     * Leaves _expansion null and _isActive false, so onCreateView sets no cost and starts no
     * countdown.
     */
    public ExpandNowDialog() {
    }
    
    public ExpandNowDialog(ProtoUpgrade expansion, MarketGridItemCell sender) {
        super(5);
        _expansion = expansion;
        _sender = sender;
        // _isActive must be true for updateCooldownText to draw and reschedule the timer.
        _isActive = true;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState != null) {
            _kill = true;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog receives its own button callbacks, which stop the timer and open the confirm
        // dialog.
        setListener(this);
               
        // The Handler is bound to the looper of the thread running onCreateView; timer ticks and
        // deferred dismisses are posted to it.
        _handler = new Handler();
        
        setTitle(_controller.getLocalizationManager().translate("Main", "ExpandNowDialogTitle"));
        
        String[] otherButtonTexts = {_controller.getLocalizationManager().translate("Main", "ExpandNowButtonTitle")};
        _otherButtonTexts = otherButtonTexts;
        View contentView = inflater.inflate(R.layout.expand_now_dialog_layout, null);
        
        TextView cooldownVerbage = (TextView) contentView.findViewById(R.id.cooldown_verbage);
        cooldownVerbage.setText(_controller.getLocalizationManager().translate("Main", "UntilComplete"));
        
        TextView cooldownPrompt = (TextView) contentView.findViewById(R.id.cooldown_prompt);
        cooldownPrompt.setText(_controller.getLocalizationManager().translate("Main", "ExpandInstantlyBody"));
        
        _cooldownTimer = (TextView) contentView.findViewById(R.id.cooldown_timer);
        if(_expansion != null) {
            final LandExpansionCooldown cooldown = _controller.getCooldownManager().getFirstActiveLandExpansionCooldown();
            
            if (cooldown != null) {
                TextView expansionCost = (TextView) contentView.findViewById(R.id.expand_now_cost);
                // The cost uses the next expansion number minus one: if getNextExpansionNumber
                // returns 4, the speedup cost for expansion 3 is shown and later charged.
                _expansionCost = _expansion.getSpeedupCostForExpansion(_controller.getNextExpansionNumber() - 1);
                expansionCost.setText(Integer.toString(_expansionCost));
                
                _updateCooldownRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateCooldownText(cooldown);                  
                    }
                };
                
                updateCooldownText(cooldown);
            } else {
                // With no active cooldown the dismiss is posted rather than called, so it runs
                // after onCreateView has returned.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();                     
                    }
                });    
            }
        }
        
        // The content view must be set before super.onCreateView is called.
        setContentView(contentView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    
    
    public void cancelButtonClicked(DialogFragment dialog) {
        // Once _isActive is false, a tick already posted runs updateCooldownText, which then does
        // nothing, so the nulled _handler is never used there.
        _isActive = false;
        _handler = null;
    }
    
    @Override
    public void dialogButtonClicked(DialogFragment dialog, int buttonNum) {
        _isActive = false;
        _handler = null;
        // Passing true makes the confirm dialog show the speedup cost under the expand-now title.
        CashPurchaseConfirmDialog newPurchaseDialog = new CashPurchaseConfirmDialog(true, _expansion);
        newPurchaseDialog.setListener(_cashPurchaseDialogListener);
        DialogFragmentUtil.spawnDialogFragment(newPurchaseDialog, this.getActivity().getSupportFragmentManager());
        
    }
    
    private void handlePaymentProcessedResult(boolean paymentProcessed) {
        if(paymentProcessed) {
            // The cooldown is looked up again because the payment finished later on the worker
            // task, and it is expired immediately on the local side.
            LandExpansionCooldown cooldown = _controller.getCooldownManager().getFirstActiveLandExpansionCooldown();
            _controller.getCooldownManager().expireCooldownNow(cooldown);
            
            ExpansionTransaction expediteTransaction = new ExpansionTransaction(new ZMTransactionListener() {
                public void succeededWithResult(JSONObject responseData, ZMTransaction transaction) {
                    Log.v("Expansions", "success expedite " + responseData.toString());
                }
                
                public void failedWithResult(JSONObject responseData, ZMTransaction transaction) {
                    Log.v("Expansions", "failed expedite " + responseData.toString());
                }
                
                public void maxRetriesReached(ZMTransaction transaction) {
                    Log.v("Expansions", "maxRetriesReached expedite");
                }
            });
            
            // The request carries the cooldown's expansion block, the charged cost, the "Cash"
            // currency label and the cooldown period truncated to int seconds.
            expediteTransaction.expediteExpansionPurchase(cooldown._expansionBlock, _expansionCost, "Cash", (int) cooldown._cooldownPeriodInSeconds);
            _controller.sendTransaction(expediteTransaction);
            if(_sender != null) {
                _sender.setExpandNowClicked(true);
            }
            // Closes this dialog and the confirm dialog together by popping the game activity's
            // whole fragment back stack.
            DialogFragmentUtil.popBackFullStack(_controller.getZooVilleGameActivity().getSupportFragmentManager());
        } else {
            // A failed payment offers the IAP product the controller judges best for covering
            // _expansionCost.
            IapProduct bestFitProduct = _controller.getBestFitIapProduct(_expansionCost);
            
            NotEnoughResourcesDialogHelper.showNotEnoughCashDialog(
                    _controller.getZooVilleGameActivity(),    
                    _controller.getZooVilleGameActivity().getSupportFragmentManager(),
                    _controller,
                        bestFitProduct);
        }
    }
    
    private void updateCooldownText(LandExpansionCooldown cooldown) {
        long cooldownLeft = _controller.getCooldownManager()
                .getRemainingTimeForCooldown(cooldown);
        
        // The timer ticks only while time remains and no button has been pressed.
        if (cooldownLeft > 0 && _isActive) {
            // Cap the display at one day
            if(cooldownLeft > 86400L) {
                cooldownLeft = 86400L;
            }
            
            // Example: 3725 s gives hours 1, minutes 62 − 60 = 2 and seconds 5, shown as "1h 2m
            // 5s"; at the cap of 86400 it reads "24h 0m 0s".
            int hours = (int)cooldownLeft / 3600;
            int minutes = (int)cooldownLeft / 60 - hours * 60;
            int seconds = (int)cooldownLeft % 60;
            _cooldownTimer.setText(String.format("%dh %dm %ds", hours, minutes, seconds));
            
            // Reschedules the same runnable one second later, and each tick reads the remaining
            // time again instead of counting down locally.
            _handler.postDelayed(_updateCooldownRunnable, 1000);
            
        } else if (_isActive){
            // An expired cooldown closes the dialog; the dismiss is posted so it does not run
            // inside onCreateView on the first call.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();                
                }
            });
        }
    }
    
}
