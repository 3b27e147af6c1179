/*
 * Verifies a purchase by sending its data and signature to the server in a ProcessIapTransaction
 * and blocking the calling thread until the transaction manager reports back. The same object is
 * the transaction's listener: each callback stores the server response, or null on failure, in the
 * transaction's _result and notifies on the transaction, which wakes verifyPurchase. The signature
 * is only marked verified when that response has status ok, and each returned order is then
 * recorded in the result.
 */
package com.meldelix.mobileville.iap;

import android.content.Context;
import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobile.transport.ZMTransactionManager;
import com.meldelix.mobileville.transport.ProcessIapTransaction;
import com.meldelix.toybox.payments.Security;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapVerifier implements Security.Verifier, ZMTransactionListener
{
  private static final String TAG = "IapVerifier";
  
  protected ZMTransactionManager _transactionManager;

  public IapVerifier(ZMTransactionManager transactionManager)
  {
    _transactionManager = transactionManager;
  }
  
  @Override
  public Security.VerifierResult verifyPurchase(Context context, String data, String signature, JSONArray jTransactionsArray)
  {
    // Returned unchanged, so unverified, when data is null or the server does not answer ok.
    Security.VerifierResult result = new Security.VerifierResult();
    
    if (data == null) {
      Log.w(TAG, "Data was null for purchase");
    }
    else {
      if (signature == null) {
        Log.w(TAG, "Signature was null for purchase: " + data);
      }
      Log.i(TAG, "Verify purchase: " + data);

      // A null signature is still sent; only the server response decides whether the result is
      // marked verified.
      ProcessIapTransaction tx = new ProcessIapTransaction(this);
      tx.processTransaction(data, signature);
      
      _transactionManager.addTransaction(tx, true);
      
      // Block until one of the listener callbacks notifies on the transaction
      synchronized (tx) {
        try {
          // The thread waits on the transaction object's monitor; the listener callbacks below
          // synchronize on the same object before notifying.
          tx.wait();
        }
        catch (InterruptedException ex) {
          Log.w(TAG, "Interrupted waiting for purchase verification", ex);
        }
      }
      
      JSONObject response = tx._result;
      if (response != null && "ok".equals(response.optString("status", null))) {
        result.signatureVerified();
        
        JSONArray orderArray = response.optJSONArray("orders");
        if (orderArray == null) {
          // TODO - do we want this to be a failure/retry ?
          Log.e(TAG, "Unable to add processed transaction ids");
        }
        else {
          // Each order's transactionId and completed flag (false if absent) go into the result; an
          // order missing transactionId is logged and skipped.
          for (int i = orderArray.length() - 1; i >= 0; --i) {
            try {
              JSONObject orderJSON = orderArray.getJSONObject(i);
              result.addTransactionResponse(orderJSON.getString("transactionId"), orderJSON, orderJSON.optBoolean("completed", false));
            }
            catch (JSONException ex) {
              // TODO - do we want this to be a failure/retry ?
              Log.e(TAG, "Unable to add processed transaction id", ex);
            }
          }
        }
      }
    }
    
    return result;
  }

  @Override
  public void failedWithResult(JSONObject json, ZMTransaction zmtransaction)
  {
    ProcessIapTransaction tx = (ProcessIapTransaction)zmtransaction;
    synchronized (tx) {
      // Null makes verifyPurchase treat the purchase as not verified.
      tx._result = null;
      tx.notify();
    }
  }

  @Override
  public void maxRetriesReached(ZMTransaction zmtransaction)
  {
    ProcessIapTransaction tx = (ProcessIapTransaction)zmtransaction;
    synchronized (tx) {
      tx._result = null;
      tx.notify();
    }
  }

  @Override
  public void succeededWithResult(JSONObject json, ZMTransaction zmtransaction)
  {
    ProcessIapTransaction tx = (ProcessIapTransaction)zmtransaction;
    synchronized (tx) {
      tx._result = json;
      tx.notify();
    }
  }
}
