/*
 * Keeps the in-app products offered to the running app build, grouped by product type. The
 * constructor reads the installed version code. When a transport transaction succeeds,
 * succeededWithResult rebuilds the type-to-list map from the result, keeping only products enabled
 * for that version. The lookup methods then search this map by type, by id, or both. Failure
 * callbacks only log, leaving whatever products were loaded before.
 */
package com.meldelix.mobileville.iap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IapProductManager implements ZMTransactionListener
{
  private static final boolean DEBUG_LOGGING = false;
  private static final String TAG = "IapProductManager";
  
  /**
   * Shared by every manager and returned for unknown types, so callers must not add to it.
   */
  protected static final ArrayList<IapProduct> EMPTY_PRODUCT_LIST = new ArrayList<IapProduct>(0);
  protected final HashMap<String, ArrayList<IapProduct>> _products = new HashMap<String, ArrayList<IapProduct>>();
  /**
   * Stays 0 if the package lookup fails, and then any product with a positive minAppVersion is
   * filtered out.
   */
  protected int _versionCode = 0;
  
  public IapProductManager(Context context)
  {
    try {
      _versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException ex) {
      Log.w(TAG, "Unable to determine version code", ex);
    }
  }
  
  @Override
  public void failedWithResult(JSONObject results, ZMTransaction transaction)
  {
    Log.w(TAG, "Unable to load IAP products, IAP will be unavailable");
  }

  @Override
  public void maxRetriesReached(ZMTransaction transaction)
  {
    Log.w(TAG, "Unable to load IAP products, IAP will be unavailable");
  }

  @Override
  public void succeededWithResult(JSONObject results, ZMTransaction transaction)
  {
    // Each success replaces the whole catalog; every top-level value in results is one product
    // entry, and one that fails to parse is logged and skipped without stopping the rest.
    _products.clear();
    
    Iterator<String> keys = results.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      try {
        IapProduct product = new IapProduct(results.getJSONObject(key));
        
        if (product.isEnabledForVersion(_versionCode)) {
          ArrayList<IapProduct> productList = _products.get(product._type);
          if (productList == null) {
            productList = new ArrayList<IapProduct>();
            _products.put(product._type, productList);
          }
          
          productList.add(product);
        }
      }
      catch (JSONException ex) {
        Log.w(TAG, "Unable to parse IAP product " + key, ex);
      }
    }
  }
  
  /**
   * Returns the stored list itself, not a copy.
   */
  public ArrayList<IapProduct> getProductsOfType(String productType)
  {
    ArrayList<IapProduct> productList = _products.get(productType);
    if (productList == null) {
      productList = EMPTY_PRODUCT_LIST;
    }
    return productList;
  }
  
  public IapProduct getProduct(String productType, String productId)
  {
    if (productId == null) return null;

    if (productType == null) {
      return getProduct(productId);
    }
    else {
      return getProduct(getProductsOfType(productType), productId);
    }
  }

  public IapProduct getProduct(String productId)
  {
    if (productId == null) return null;
    
    // HashMap order is unspecified, so when the same id exists under two types, which one is
    // returned is not fixed.
    Collection<ArrayList<IapProduct>> values = _products.values();
    for (ArrayList<IapProduct> productList : values) {
      IapProduct product = getProduct(productList, productId);
      if (product != null) return product;
    }
    
    return null;
  }
  
  protected IapProduct getProduct(ArrayList<IapProduct> productList, String productId)
  {
    if (productList == null) {
      return null;
    }
    
    // Scanning from the end means that with duplicate ids in one type, the product added last is
    // returned.
    for (int i = productList.size() - 1; i >= 0; --i) {
      IapProduct product= productList.get(i);
      if (productId.equals(product._productId)) {
        return product;
      }
    }
    return null;
  }
}
