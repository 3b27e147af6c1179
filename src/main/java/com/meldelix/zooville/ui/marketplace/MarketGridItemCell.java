/*
 * Renders one market card in a grid row: title, cost, currency icon, store image, an optional
 * bonus or yield line, and a lock overlay. populateWithMarketCard clears per-card state, then
 * branches on the card's concrete type; gold-priced land-expansion upgrades may show an expand-now
 * button and a live countdown. The countdown runs on a Handler that re-posts itself every half
 * second until the cooldown ends or the expand-now flag is set, then tells the ExpandNowListener.
 * Attach and detach hooks stop and restart the ticking.
 */
package com.meldelix.zooville.ui.marketplace;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.cooldown.LandExpansionCooldown;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.interfaces.IMarketCard;
import com.meldelix.mobileville.proto.CashProductWrapper;
import com.meldelix.mobileville.proto.ProtoConsumable;
import com.meldelix.mobileville.proto.ProtoEntityLight;
import com.meldelix.mobileville.proto.ProtoUpgrade;
import com.meldelix.zooville.controller.ZooVilleController;
import com.meldelix.zooville.entity.util.ZooVilleEntityUtil;
import com.meldelix.zooville.ui.ShieldedOnClickListener;
import com.meldelix.zooville.views.TTFTextView;

import java.text.NumberFormat;
import java.util.Locale;

import org.andengine.R;

public class MarketGridItemCell extends LinearLayout {

    /**
     * Must be set before a countdown starts or the button is tapped, since both call sites use it
     * directly.
     */
    private ExpandNowListener _expandNowListener;

    private View _lockedView;
    private TextView _lockReason;
    private TextView _requiresText;
    private Button _expandNowButton;
    /**
     * When true, the next countdown tick stops and reports completion instead of rescheduling;
     * cleared on each populate.
     */
    private boolean _expandNowClicked;
    /**
     * Created the first time a cooldown is shown; pending ticks are removed on repopulate and on
     * detach.
     */
    private Handler _handler;
    /**
     * The cooldown currently being ticked, kept so the countdown can resume when re-attached.
     */
    private LandExpansionCooldown _activeCooldown;

    private TTFTextView _title;
    private ImageView _storeIcon;
    private TextView _cost;
    private ImageView _resourceTypeIcon;
    private TextView _alternateText;
    private TextView _alternateQuantityText;

    private ZooVilleController _controller;

    public MarketGridItemCell(Context context, ZooVilleController controller) {
        super(context);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the lookups below search the cell's own children.
        li.inflate(R.layout.market_item_layout, this);

        // cells play no click sound of their own
        this.setSoundEffectsEnabled(false);

        _title = (TTFTextView)this.findViewById(R.id.item_title);
        _storeIcon = (ImageView)this.findViewById(R.id.item_icon);
        _cost = (TextView)this.findViewById(R.id.item_cost);
        _resourceTypeIcon = (ImageView)this.findViewById(R.id.currency_icon);
        _lockedView = this.findViewById(R.id.item_lock_view);
        // The reason and requires labels sit inside the lock overlay, so they hide along with it.
        _lockReason = (TextView)_lockedView.findViewById(R.id.item_lock_reason);
        _requiresText = (TextView)_lockedView.findViewById(R.id.item_requires);
        _expandNowButton = (Button)this.findViewById(R.id.expand_now_button);
        _alternateText = (TextView)this.findViewById(R.id.alt_text);
        _alternateQuantityText = (TextView)this.findViewById(R.id.alt_qty_text);

        _controller = controller;
        ZMLocalization localizer = _controller.getLocalizationManager();

        // These labels do not vary per card, so they are translated once here rather than on each
        // populate.
        _requiresText.setText(localizer.translate("Main", "Requires"));
        _expandNowButton.setText(localizer.translate("Main", "ExpandNowButtonTitle"));
    }

    public void setExpandNowClicked(boolean expandNowClicked) {
        _expandNowClicked = expandNowClicked;
    }

    public void setExpandNowListener(ExpandNowListener expandListener) {
        _expandNowListener = expandListener;
    }

    public void populateWithMarketCard(IMarketCard itemCard) {
        // Cells are recycled, so the previous card's flag, pending tick and cooldown are cleared
        // first; otherwise an old countdown could keep writing into this card.
        _expandNowClicked = false;
        if (_handler != null) { _handler.removeCallbacksAndMessages(null); }
        _activeCooldown = null;

        _title.setText(itemCard.getProtoName());
        // Default cost; the upgrade branch overwrites it with the price of the next expansion
        // level.
        _cost.setText(Integer.toString(itemCard.getResourceCost()));
        _resourceTypeIcon.setVisibility(View.VISIBLE);
        Locale currentLocale = Locale.getDefault();
        String language = currentLocale.getLanguage();

        switch(itemCard.getResourceType()) {
            case GOLD:
                _resourceTypeIcon.setImageResource(R.drawable.market_frame_mar_frame_icon_coins);
                break;
            case CASH:
                _resourceTypeIcon.setImageResource(R.drawable.market_frame_mar_frame_icon_cash);
                break;
            case HEART:
                _resourceTypeIcon.setImageResource(R.drawable.market_frame_mar_frame_icon_social);
                break;
            // Any other resource type shows no currency icon, and GONE also gives up its space.
            default:
                _resourceTypeIcon.setVisibility(View.GONE);
        }

        // Hidden by default; only branches that have a bonus or a yield turn them back on.
        _alternateText.setVisibility(View.GONE);
        _alternateQuantityText.setVisibility(View.GONE);

        // update display differently depending on the kind of item
        if (itemCard instanceof ProtoEntityLight) {
            // set the image corresponding to the build image for this
            _storeIcon.setImageDrawable(ZooVilleEntityUtil.getResourceDrawable("icons_market_", itemCard.getStoreImageURL().toLowerCase(), this.getResources()));
            toggleCooldownLockView(false);
            ProtoEntityLight entityItem = (ProtoEntityLight) itemCard;

            // do we also show a bonus?
            if (entityItem.getProducingProduct() != null) {
                // A zero percent shows nothing; 15 shows the translated bonus label and "15%".
                if (entityItem.getProducingProduct().getDecorationBonusPercent() > 0) {
                    _alternateText.setVisibility(View.VISIBLE);
                    _alternateText.setText(_controller.getLocalizationManager().translate("Main","Bonus") + ":");
                    _alternateQuantityText.setVisibility(View.VISIBLE);
                    _alternateQuantityText.setText(Integer.toString(entityItem.getProducingProduct().getDecorationBonusPercent()) + "%");
                }
            }
        } else if (itemCard instanceof ProtoConsumable) {
            toggleCooldownLockView(false);
            ProtoConsumable consumableItem = (ProtoConsumable) itemCard;
            // set the image corresponding to this item
            if (consumableItem.getStoreCategory().equals("Items")) {
                _storeIcon.setImageDrawable(ZooVilleEntityUtil.getResourceDrawable("market_cards_", itemCard.getStoreImageURL(), this.getResources()));
                _alternateText.setVisibility(View.VISIBLE);
                _alternateText.setText(Integer.toString(consumableItem._loveYield));
            } else if (consumableItem.getStoreCategory().equals("Currency")) {
                _storeIcon.setImageDrawable(ZooVilleEntityUtil.getResourceDrawable("", itemCard.getStoreImageURL(), this.getResources()));
                _alternateText.setVisibility(View.VISIBLE);
                _alternateText.setText(Integer.toString(consumableItem._goldYield));
            }

        } else if (itemCard instanceof ProtoUpgrade) {
            _storeIcon.setImageDrawable(ZooVilleEntityUtil.getResourceDrawable("market_cards_", itemCard.getStoreImageURL(), this.getResources()));
            ProtoUpgrade upgradeItem = (ProtoUpgrade) itemCard;
            // Price follows the next expansion: with 3 expansions bought, level 4's currency and
            // price are shown.
            int expansionLevel = _controller.getExpansionsPurchased() + 1;
            if (upgradeItem.getResourceType(expansionLevel) == ResourceType.GOLD) {
                _cost.setText(Integer.toString(upgradeItem.getGoldForExpansion(expansionLevel)));
                // Only gold-priced expansions wait on a cooldown; any active land-expansion
                // cooldown locks this card behind the expand-now button.
                LandExpansionCooldown expansionCooldown = _controller.getCooldownManager().getFirstActiveLandExpansionCooldown();
                toggleCooldownLockView((expansionCooldown != null));
                if (expansionCooldown != null) {
                    // The handler is made on the thread running populate, so its ticks run there
                    // and may update the views.
                    if (_handler == null) { _handler = new Handler(); }
                    updateCooldownText(expansionCooldown);
                }
                // Returns early and skips the isLocked check below, so the cooldown overlay set
                // above is not overwritten.
                return;
            } else {
                _cost.setText(Integer.toString(upgradeItem.getCashForExpansion(expansionLevel)));
                // Expansions not priced in gold are shown as cash-priced, whatever the card's own
                // resource type.
                _resourceTypeIcon.setImageResource(R.drawable.market_frame_mar_frame_icon_cash);
                toggleCooldownLockView(false);
                return;
            }
        } else if (itemCard instanceof CashProductWrapper) {
            // only cash prices for me
            // localized prices
            CashProductWrapper cashItem = (CashProductWrapper) itemCard;
            ZMLocalization localizer = _controller.getLocalizationManager();
            // Formats with the default locale's grouping, so 1234.5 may become 1,234.5, then
            // places it in a translated price template.
            String priceAmount = NumberFormat.getNumberInstance().format(cashItem.getProduct()._price);
            _cost.setText(localizer.translate("Main", "NotEnoughCashPriceString", "priceAmount", priceAmount));

            _alternateText.setVisibility(View.VISIBLE);
            _alternateText.setText(Integer.toString(cashItem.getProduct()._quantity));

            // set the image corresponding to this pack of items
            _storeIcon.setImageDrawable(ZooVilleEntityUtil.getResourceDrawable("", itemCard.getStoreImageURL(), this.getResources()));

        }

        // Non-upgrade cards end here: the controller decides locking, and a locked card shows the
        // overlay with its reason.
        if (_controller.isLocked(itemCard)) {
            _lockedView.setVisibility(View.VISIBLE);
            _lockReason.setText(_controller.whyLocked(itemCard));
        } else {
            _lockedView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the overlay between cooldown mode (button shown and wired, yellow reason, requires
     * label hidden) and normal mode (button hidden and unwired, green reason, overlay invisible).
     */
    private void toggleCooldownLockView(boolean show) {
        if (show) {
            _expandNowButton.setVisibility(VISIBLE);
            // Passes this cell, so the adapter can read its index tag.
            _expandNowButton.setOnClickListener(new ShieldedOnClickListener() {
                @Override
                public void onClickImpl(View v) {
                    // signal to parent that the expand now button has been clicked
                    _expandNowListener.expandNowClicked(MarketGridItemCell.this);
                }
            });
            _lockedView.setVisibility(VISIBLE);
            _lockReason.setTextColor(getContext().getResources().getColor(R.color.text_yellow));
            _requiresText.setVisibility(View.INVISIBLE);
        } else {
            _expandNowButton.setVisibility(View.INVISIBLE);
            _expandNowButton.setOnClickListener(null);
            _requiresText.setVisibility(View.VISIBLE);
            _lockedView.setVisibility(View.INVISIBLE);
            _lockReason.setTextColor(getContext().getResources().getColor(R.color.text_green));
        }

    }

    /**
     * Reads the remaining time, shows it as hours, minutes and seconds, and re-posts itself after
     * 500 ms. At zero or below, or once expand-now was tapped, it restores normal mode and
     * notifies the listener.
     */
    private void updateCooldownText(final LandExpansionCooldown expansionCooldown) {
        long lengthOfCooldownLeft = _controller.getCooldownManager().getRemainingTimeForCooldown(expansionCooldown);
        if ((lengthOfCooldownLeft > 0) && !_expandNowClicked) {

            // Treats the time as seconds and caps the display at 24 hours, so a longer cooldown
            // shows 24 hours, 0 minutes and 0 seconds until it drops below a day.
            if (lengthOfCooldownLeft > 24 * 3600) { lengthOfCooldownLeft = 24 * 3600; }

            int hours = (int) (lengthOfCooldownLeft / 3600);
            // Example: 3725 seconds gives hours 1, minutes 62 - 60 = 2, and seconds 3725 % 60 = 5.
            int minutes = (int) (lengthOfCooldownLeft / 60) - hours * 60;
            int seconds = (int) (lengthOfCooldownLeft % 60);
            _lockReason.setText(_controller.getLocalizationManager().translate("Main", "ExpansionReadyIn", "hours", hours, "minutes", minutes, "seconds", seconds));

            // Each tick schedules the next one; repopulating the cell cancels the pending tick.
            _activeCooldown = expansionCooldown;
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCooldownText(expansionCooldown);
                }
            }, 500);
        } else {
            // Cleared so a later re-attach does not restart a finished countdown.
            _activeCooldown = null;
            toggleCooldownLockView(false);
            // In ItemGridAdapter this calls notifyDataSetChanged, so the cell is repopulated right
            // after.
            _expandNowListener.cooldownCompleted();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a cell that was ticking resumes, and pending ticks are removed first so two chains
        // never run at once.
        if (_handler != null && _activeCooldown != null) {
            _handler.removeCallbacksAndMessages(null);
            updateCooldownText(_activeCooldown);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks while off-window; _activeCooldown stays set so the next attach resumes the
        // countdown.
        if (_handler != null) { _handler.removeCallbacksAndMessages(null); }
        super.onDetachedFromWindow();
    }

}
