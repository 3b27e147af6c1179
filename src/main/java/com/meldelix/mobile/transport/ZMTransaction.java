/*
 * The base request object: a controller name, a function name and a JSON parameters object, plus
 * bookkeeping the sender sets, such as the sequence number, response flags, result code and
 * persistence. The success, failure and max-retry callbacks forward to an optional listener.
 * serializeToDictionary and transactionFromDictionary convert to and from a JSON record keyed by
 * the KEY_ constants, holding the class name, "controller.function", the listener class and the
 * parameters. Restoring builds a fresh listener through its no-argument constructor, so listener
 * state is not carried over. performTransaction only derives _authHash.
 */
package com.meldelix.mobile.transport;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.toybox.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZMTransaction {
    //=============================================================================================
    // static final fields
    //=============================================================================================

    public static final String KEY_CONTROLLER_NAME = "KEY_CONTROLLER_NAME";
    public static final String KEY_SEQUENCE_NUMBER = "KEY_SEQUENCE_NUMBER";
    public static final String KEY_PARAMETERS = "KEY_PARAMETERS";
    public static final String KEY_FUNCTION_NAME = "KEY_FUNCTION_NAME";
    public static final String KEY_DELEGATE_CLASS = "KEY_DELEGATE_CLASS";
    public static final String KEY_CLASS = "KEY_CLASS";

    //=============================================================================================
    // static methods
    //=============================================================================================

    public static ZMTransaction transactionFromDictionary(JSONObject dictInfo) {
        // Returns null when KEY_CLASS is missing, cannot be loaded or names no ZMTransaction type,
        // and also when the parameters or function name are missing.
        ZMTransaction trans = null;
        Class<?> txClass = null;
        try {
            txClass = Class.forName(dictInfo.getString(KEY_CLASS));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (txClass != null) {

            if (ZMTransaction.class.isAssignableFrom(txClass)) {

                JSONObject params = null;
                String controllerfunction = null;
                try {
                    // The stored parameters object is reused as it is. The raw _parameters were
                    // written, not a subclass's getParameters output.
                    params = (JSONObject) dictInfo.get(KEY_PARAMETERS);
                    // Builds the class KEY_CLASS names through its parameters constructor. A class
                    // without one, such as ZMStatsTransaction, is built as a plain ZMTransaction, so
                    // its own behaviour such as stats formatting is not restored.
                    try {
                        trans = (ZMTransaction) txClass.getConstructor(JSONObject.class).newInstance(params);
                    } catch (ReflectiveOperationException e) {
                        trans = new ZMTransaction(params);
                    }
                    // A missing function name makes getString throw, so null is returned even
                    // though the object was already built.
                    controllerfunction = dictInfo.getString(KEY_FUNCTION_NAME);
                } catch (JSONException e) {
                    return null;
                }

                // An empty function name leaves whatever controller name the constructor set.
                if (!TextUtils.isEmpty(controllerfunction)) {
                    // The string must contain a dot, since index 1 is read. Example:
                    // "CrossPromoController.acceptPromo" splits into controller
                    // "CrossPromoController" and function "acceptPromo". A ZMStatsTransaction
                    // record holds "RecordStatsController.default", and one saved with null names
                    // holds "null.null", which restores as the literal text "null".
                    String[] methodParts = controllerfunction.split("\\.");
                    trans._controllerName = methodParts[0];
                    trans._functionName = methodParts[1];

                    try {
                        // serializeToDictionary writes the listener with Class.toString(), which
                        // starts with "class ", so that prefix is removed before Class.forName.
                        String delegateClassName = dictInfo.optString(KEY_DELEGATE_CLASS);
                        if (delegateClassName != null && delegateClassName.startsWith("class ")) {
                            delegateClassName = delegateClassName.substring("class ".length());
                        }
                        if (delegateClassName != null && delegateClassName.length() > 0) {
                            Class<?> delClass = Class.forName(delegateClassName);
                            // Only classes that implement the listener interface are restored.
                            if (ZMTransactionListener.class.isAssignableFrom(delClass)) {
                                try {
                                    // The listener class needs an accessible no-argument
                                    // constructor; access and instantiation failures are only
                                    // printed.
                                    trans.setListener((ZMTransactionListener) delClass.newInstance());
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InstantiationException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        // do nothing if this fails , shouldnt kill the parse
                    }
                }

            }
        }

        // The transaction is returned even when the listener could not be restored.
        return trans;
    }

    //=============================================================================================
    // private/protected field declarations
    //=============================================================================================

    private static final String TAG = ZMTransaction.class.getSimpleName();

    /**
     * Optional: every callback checks it for null first.
     */
    private ZMTransactionListener _listener;

    /**
     * Set from outside; it feeds toString and the auth hash input.
     */
    private int _sequenceNumber;

    protected String _controllerName;

    protected String _functionName;

    /**
     * Stays null until performTransaction runs.
     */
    protected String _authHash;

    protected JSONObject _parameters;

    private boolean _waitingForResponse;

    private int _resultCode;

    private boolean _requiresResponse;

    private boolean _persistentTransaction;

    //---------------------------------------------------------------------------------------------
    // methods
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------------------------

    public ZMTransaction(String controllerName) {
        this(new JSONObject(), controllerName);
    }

    public ZMTransaction(ZMTransactionListener listener) {
        this(new JSONObject());
        _listener = listener;
    }

    public ZMTransaction(ZMTransactionListener listener, String controllerName) {
        this(listener);
        _controllerName = controllerName;
    }

    public ZMTransaction(JSONObject parameters) {
        // A non-null object is kept by reference, so later puts, such as CrossPromoTransaction's
        // promoID, also change the caller's object.
        if (parameters == null) {
            _parameters = new JSONObject();
        } else {
            _parameters = parameters;
        }
        // Every constructor chains down to this one, so each transaction starts persistent and
        // with a non-null parameters object.
        _persistentTransaction = true;
    }

    public ZMTransaction(JSONObject parameters, String controllerName) {
        this(parameters);
        _controllerName = controllerName;
    }

    public ZMTransaction(JSONObject parameters, ZMTransactionListener listener) {
        this(parameters);
        _listener = listener;
    }

    public ZMTransaction(JSONObject parameters, ZMTransactionListener listener, String controllerName) {
        this(parameters, listener);
        _controllerName = controllerName;
    }

    //---------------------------------------------------------------------------------------------
    // lifecycle
    //---------------------------------------------------------------------------------------------

    public ZMTransaction(JSONObject parameters, ZMTransactionListener listener, String controllerName, String functionName) {
        this(parameters, listener);
        _controllerName = controllerName;
        _functionName = functionName;
    }

    //---------------------------------------------------------------------------------------------
    // instance methods
    //---------------------------------------------------------------------------------------------

    public void failedWithResult(JSONObject result) {
        Log.d(TAG, "Transaction: " + getClass() + " failed");
        if (_listener != null) {
            _listener.failedWithResult(result, this);
        }
    }

    //---------------------------------------------------------------------------------------------
    // gettors
    //---------------------------------------------------------------------------------------------

    public String getAuthHash() {
        return _authHash;
    }

    public String getControllerFunctionName() {
        // Either name, if null, appears as "null", and this is also the string
        // serializeToDictionary stores.
        return _controllerName + "." + _functionName;
    }

    public final String getControllerName() {
        return _controllerName;
    }

    public String getFunctionName() {
        return _functionName;
    }

    public ZMTransactionListener getListener() {
        return _listener;
    }

    public JSONObject getParameters() {
        return _parameters;
    }

    public boolean getPersistentTransaction() {
        return _persistentTransaction;
    }

    public boolean getRequiresResponse() {
        return _requiresResponse;
    }

    public int getResultCode() {
        return _resultCode;
    }

    public int getSequenceNumber() {
        return _sequenceNumber;
    }

    public boolean getWaitingForResponse() {
        return _waitingForResponse;
    }

    /**
     * Like the success and failure callbacks, this does nothing without a listener.
     */
    public void maxRetriesReached() {
        if (_listener != null) {
            _listener.maxRetriesReached(this);
        }
    }

    public void performTransaction() {
        // Hashes the text "millis hashCode sequence", for example "1000 42 7". Calling it again
        // later gives a different value, because the time changes.
        _authHash = StringUtils.md5HexDigest(System.currentTimeMillis()+" "+hashCode()+" "+_sequenceNumber);
    }

    public JSONObject serializeToDictionary() {
        JSONObject transInfo = new JSONObject();
        try {
            // Uses the overridable getter, so a stats transaction stores
            // "RecordStatsController.default" instead of its own names.
            transInfo.put(KEY_FUNCTION_NAME, getControllerFunctionName());
            transInfo.put(KEY_CLASS, getClass().getName());
            if (_listener != null) {
                // Class.toString yields "class " followed by the name, which
                // transactionFromDictionary strips before loading.
                transInfo.put(KEY_DELEGATE_CLASS, _listener.getClass().toString());
            }

            if (_parameters != null) {
                // Raw _parameters are stored rather than getParameters, so a subclass's reshaped
                // payload is not saved.
                transInfo.put(KEY_PARAMETERS, _parameters);
            }
        } catch (JSONException e) {
            Log.e(TAG, "error serializing parameters", e);
        }
        return transInfo;
    }

    //---------------------------------------------------------------------------------------------
    // settors
    //---------------------------------------------------------------------------------------------

    public void setControllerName(String pControllerName) {
        _controllerName = pControllerName;
    }

    public void setFunctionName(String pFunctionName) {
        _functionName = pFunctionName;
    }

    public void setListener(ZMTransactionListener pListener) {
        _listener = pListener;
    }

    public void setPersistentTransaction(boolean pPersistentTransaction) {
        _persistentTransaction = pPersistentTransaction;
    }

    public void setRequiresResponse(boolean pRequiresResponse) {
        _requiresResponse = pRequiresResponse;
    }

    public void setResultCode(int pResultCode) {
        _resultCode = pResultCode;
    }

    public void setSequenceNumber(int pSequenceNumber) {
        _sequenceNumber = pSequenceNumber;
    }

    public void setWaitingForResponse(boolean pWaitingForResponse) {
        _waitingForResponse = pWaitingForResponse;
    }

    public void succeededWithResult(JSONObject result) {
        if (_listener != null) {
            _listener.succeededWithResult(result, this);
        }
    }

    @Override
    public String toString() {
        return _controllerName + ":" + _functionName + ", #" + _sequenceNumber;
    }
}
