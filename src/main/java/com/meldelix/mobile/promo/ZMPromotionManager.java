/*
 * Picks at most one cross-promotion to show from a server result, and reports back to the server
 * when the user views or accepts a promotion. initializePromotions clears the held state, then
 * extractNextViableCrossPromo scans the "accepted" list before the "available" list. It returns
 * the first entry that passes its state checks and whose id is not in _displayedPromotionIds.
 * onDisplayCrossPromo records a shown id, so later scans skip that promotion. markViewed and
 * acceptWithDestinationUrl queue CrossPromoTransactions whose PromoTransactionListener updates the
 * promo's state and tells the caller.
 */
package com.meldelix.mobile.promo;

import android.util.Log;
import android.util.SparseBooleanArray;

import com.meldelix.mobile.transport.CrossPromoTransaction;
import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobile.transport.ZMTransactionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZMPromotionManager
{
    private static final String TAG = ZMPromotionManager.class.getSimpleName();

    protected ZMTransactionManager _txManager;

    protected CrossPromo _crossPromo;
    /**
     * Read from the crossPromos object's "system_dialog"; optBoolean yields false when the key is
     * absent.
     */
    protected boolean _useSystemDialog;

    /**
     * Ids of promotions already shown, keyed by the int promo id; lookups default to false for ids
     * never put.
     */
    protected SparseBooleanArray _displayedPromotionIds = new SparseBooleanArray();

    public ZMPromotionManager(final ZMTransactionManager transactionManager)
    {
        _txManager = transactionManager;
    }

    public void initializePromotions(final JSONObject result)
    {
        // Resetting before parsing means a null result, a missing "crossPromos" or a parse failure
        // leaves no promo and the system dialog off.
        _crossPromo = null;
        _useSystemDialog = false;

        // A JSONException from a non-object array entry, or anything thrown by
        // CrossPromo.initialize, is logged and swallowed, leaving _crossPromo null.
        try
        {
            final JSONObject crossPromo = (null != result ? result.optJSONObject("crossPromos") : null);

            if (null != crossPromo)
            {
                _crossPromo = extractNextViableCrossPromo(crossPromo);
                _useSystemDialog = crossPromo.optBoolean("system_dialog");
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "could not initialize promotions", e);
        }

        Log.d(TAG, new StringBuilder(192)
                .append("promotion manager initialized (")
                .append((null == _crossPromo ? "no promo available" : "at least one promo available"))
                .append(")")
                .toString());
    }

    public boolean useSystemDialog()
    {
       return _useSystemDialog;
    }

    protected CrossPromo extractNextViableCrossPromo(final JSONObject crossPromoLinks) throws JSONException
    {
        JSONArray links = crossPromoLinks.optJSONArray("accepted");
        CrossPromo crossPromo;

        // An accepted entry qualifies only if it was not displayed, its state changed, and it is
        // Rewarded, RewardPending, or Completed and incoming. Example: [id 7 Completed not
        // incoming, id 9 RewardPending] with both changed skips 7 and returns 9.
        if ((null != links) && (links.length() > 0))
        {
            final int length = links.length();

            for (int i = 0; i < length; i++)
            {
                crossPromo = new CrossPromo();
                crossPromo.initialize(links.getJSONObject(i));

                // If the user already saw it, moving on
                if (!_displayedPromotionIds.get(crossPromo._promoID, false))
                {
                    // Only want to try to show this if it's a new state
                    if (crossPromo._isStateChanged)
                    {
                        if (crossPromo._state == CrossPromoState.Rewarded)
                        {
                            return crossPromo;
                        }
                        else if (crossPromo._state == CrossPromoState.RewardPending)
                        {
                            return crossPromo;
                        }
                        else if ((crossPromo._state == CrossPromoState.Completed) &&
                                (crossPromo._isIncoming))
                        {
                            return crossPromo;
                        }
                    }
                }
            }
        }

        // The available list is reached only when no accepted entry qualified. Here
        // _isStateChanged is not checked, and only the New and Viewed states qualify.
        links = crossPromoLinks.optJSONArray("available");

        if ((null != links) && (links.length() > 0))
        {
            final int length = links.length();

            for (int i = 0; i < length; i++)
            {
                crossPromo = new CrossPromo();
                crossPromo.initialize(links.getJSONObject(i));

                // If the user already saw it, moving on
                if (!_displayedPromotionIds.get(crossPromo._promoID, false))
                {
                    // Only want to show this item if it's a "new" one
                    if (crossPromo._state == CrossPromoState.New)
                    {
                        return crossPromo;
                    }
                    // or one that is only in the viewed state
                    else if (crossPromo._state == CrossPromoState.Viewed)
                    {
                        return crossPromo;
                    }
                }
            }
        }

        // Null when both lists are missing or empty, or when no entry qualifies.
        return null;
    }

    /**
     * The id is recorded even when it is not the held promo. Clearing a matching held promo makes
     * getPromotion return null until the next initializePromotions.
     */
    public void onDisplayCrossPromo(final CrossPromo cp)
    {
        _displayedPromotionIds.put(cp._promoID, true);

        // If this promo is the one we were holding on to, clear it for now.
        // We will look to pick up a different one at the next point
        if ((null != _crossPromo) && (_crossPromo._promoID == cp._promoID))
        {
            _crossPromo = null;
        }
    }

    public boolean alreadyDisplayedCrossPromo(final CrossPromo cp)
    {
        return _displayedPromotionIds.get(cp._promoID, false);
    }

    public CrossPromo getPromotion()
    {
       return _crossPromo;
    }

    public void markViewed(final CrossPromo cp, final CrossPromoListener listener)
    {
        final CrossPromoTransaction transaction = new CrossPromoTransaction(null, new PromoTransactionListener(cp, listener));
        transaction.viewedPromo(cp._promoID);
        _txManager.addTransaction(transaction, false);
    }

    public void acceptWithDestinationUrl(final CrossPromo cp, final CrossPromoListener listener)
    {
        final CrossPromoTransaction transaction = new CrossPromoTransaction(null, new PromoTransactionListener(cp, listener));
        transaction.acceptPromo(cp._promoID);
        _txManager.addTransaction(transaction, false);
    }

    /**
     * Static and holding its own promo and caller listener, so one instance belongs to one
     * transaction.
     */
    private static class PromoTransactionListener implements ZMTransactionListener
    {
        private CrossPromo _promo;
        private CrossPromoListener _listener;

        public PromoTransactionListener(final CrossPromo promo, final CrossPromoListener listener)
        {
            _promo = promo;
            _listener = listener;
        }

        @Override
        public void succeededWithResult(final JSONObject jsonResult, final ZMTransaction transaction)
        {
            // One listener class serves both transaction kinds, so it dispatches on the function
            // name. Both branches set the promo's state to Viewed before notifying, and any other
            // name triggers nothing.
            if ("acceptPromo".equals(transaction.getFunctionName()))
            {
                _promo._state = CrossPromoState.Viewed;
                _listener.promoAccepted(_promo);
            }
            else if ("viewedPromo".equals(transaction.getFunctionName()))
            {
                _promo._state = CrossPromoState.Viewed;
                _listener.promoViewed(_promo);
            }
        }

        @Override
        public void failedWithResult(final JSONObject jsonResult, final ZMTransaction transaction)
        {
            // A failure and exhausted retries both reach the caller as promoFailed, with the
            // promo's state unchanged.
            _listener.promoFailed(_promo);
        }

        @Override
        public void maxRetriesReached(final ZMTransaction transaction)
        {
            _listener.promoFailed(_promo);
        }
    }
}
