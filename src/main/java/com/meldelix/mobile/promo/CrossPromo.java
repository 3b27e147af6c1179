/*
 * Describes one cross promotion, parsed from JSON by initialize after the no-argument constructor.
 * Its state picks the dialog type. The dialog type picks the localization keys and whether an
 * image is shown, and the game name and reward quantity are substituted into each text.
 */
package com.meldelix.mobile.promo;

import com.meldelix.mobile.localization.ZMLocalization;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cross promotion from the session's "crossPromos" lists. JSON keys: promo_id (required),
 * state (a CrossPromoState name or its ordinal), state_changed, incoming, incentivized,
 * reward_id, reward_quantity, game_name, image, destination_url.
 */
public class CrossPromo {
    public int _promoID;
    /**
     * This value stays when the JSON has no state or a JSON null state.
     */
    public CrossPromoState _state = CrossPromoState.New;
    public boolean _isStateChanged;
    public boolean _isIncoming;
    public boolean _isIncentivized;
    public int _rewardId;
    public String _rewardQuantity;
    public String _gameName;
    public String _imageName;
    public String _destinationUrl;

    public CrossPromo() {
    }

    public void initialize(JSONObject json) throws JSONException {
        // A missing or non-numeric promo_id throws JSONException before any field changes.
        _promoID = json.getInt("promo_id");
        Object state = json.opt("state");
        if (state instanceof Number) {
            int i = ((Number) state).intValue();
            CrossPromoState[] all = CrossPromoState.values();
            // Numbers are read as ordinals of CrossPromoState: 3 gives RewardPending, while 9 or
            // -1 falls back to New.
            _state = (i >= 0 && i < all.length) ? all[i] : CrossPromoState.New;
        } else if (state != null && state != JSONObject.NULL) {
            // Names match regardless of case, so "rewarded" gives Rewarded; an unknown name leaves
            // New.
            _state = CrossPromoState.New;
            for (CrossPromoState s : CrossPromoState.values()) {
                if (s.name().equalsIgnoreCase(state.toString())) {
                    _state = s;
                }
            }
        }
        _isStateChanged = json.optBoolean("state_changed");
        _isIncoming = json.optBoolean("incoming");
        _isIncentivized = json.optBoolean("incentivized");
        _rewardId = json.optInt("reward_id");
        // The quantity stays a string; a JSON null or an absent key gives null, which hasReward
        // treats as no reward.
        _rewardQuantity = json.isNull("reward_quantity") ? null : json.optString("reward_quantity");
        _gameName = json.optString("game_name", "");
        _imageName = json.isNull("image") ? null : json.optString("image");
        _destinationUrl = json.isNull("destination_url") ? null : json.optString("destination_url");
    }

    /** New/Viewed: Offer; RewardPending/Rewarded: Reward; Completed: Completed. */
    public CrossPromoDialogType getDialogTypeFromState() {
        switch (_state) {
            case RewardPending:
            case Rewarded:
                return CrossPromoDialogType.Reward;
            case Completed:
                return CrossPromoDialogType.Completed;
            default:
                return CrossPromoDialogType.Offer;
        }
    }

    /** Main key part per dialog type: CrossPromo<Start|Reward|Completed>Dialog... */
    private static String keyPart(CrossPromoDialogType type) {
        switch (type) {
            case Reward: return "Reward";
            case Completed: return "Completed";
            default: return "Start";
        }
    }

    private String text(ZMLocalization loc, CrossPromoDialogType type, String suffix) {
        // Builds the key from the type and the suffix, e.g. Reward with "Title" gives
        // CrossPromoRewardDialogTitle in table Main. It passes gameName and rewardQuantity, with a
        // null quantity sent as the empty string.
        return loc.translate("Main", "CrossPromo" + keyPart(type) + "Dialog" + suffix,
                "gameName", _gameName, "rewardQuantity", _rewardQuantity == null ? "" : _rewardQuantity);
    }

    public String getDialogTitleForType(CrossPromoDialogType type, ZMLocalization loc) {
        return text(loc, type, "Title");
    }

    public String getDialogTextForType(CrossPromoDialogType type, ZMLocalization loc) {
        return text(loc, type, "Text");
    }

    public String getDialogButtonForType(CrossPromoDialogType type, ZMLocalization loc) {
        return text(loc, type, "AcceptButtonText");
    }

    /** The promo's image for an offer; no image for the other types. */
    public String getDialogImageForType(CrossPromoDialogType type) {
        return type == CrossPromoDialogType.Offer ? _imageName : null;
    }

    /** A reward item and a quantity other than empty or "0". */
    public boolean hasReward() {
        // All four checks must hold: reward id 5 with "10" is a reward, while a quantity of " 0 "
        // (trimmed to "0") or a reward id of 0 is not.
        return _rewardId > 0 && _rewardQuantity != null && _rewardQuantity.length() > 0 && !"0".equals(_rewardQuantity.trim());
    }
}
