/*
 * Describes one in-app purchase product built from a JSON entry: price, productId and type are
 * required, and quantity, icon and description are optional. Android market overrides under
 * stores.android_market can then replace the id, price and currency and set the enable flag and
 * app-version bounds. isEnabledForVersion combines those overrides to decide whether a given build
 * should offer the product.
 */
package com.meldelix.mobileville.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class IapProduct
{
  public static final String TYPE_CASH = "cash";
  public static final String TYPE_COINS = "coins";
  public static final String TYPE_LOVE = "love";
  
  public String _productId;
  public float _price;
  public String _currencyCode;
  public int _quantity;
  public String _type;
  public String _description;

  public String _icon;
  public int _minAppVersion;
  public int _maxAppVersion;
  public boolean _marketEnabled;

  public IapProduct()
  {
  }

  /**
   * Throws JSONException when price, productId or type is missing; quantity defaults to 1.
   */
  public IapProduct(JSONObject json)
    throws JSONException
  {
    setPrice(json.getString("price"));
    _productId = json.getString("productId");
    _type = json.getString("type");
    _quantity = json.optInt("quantity", 1);
    _icon = json.optString("icon");
    _description = json.optString("description");
    
    _minAppVersion = 0;
    _maxAppVersion = 0;
    _marketEnabled = false;
    _currencyCode = "USD";
    JSONObject stores = json.optJSONObject("stores");
    if (stores != null) {
      JSONObject marketOverrides = stores.optJSONObject("android_market");
      if (marketOverrides != null) {
        _productId = marketOverrides.optString("productId", _productId);
        _marketEnabled = marketOverrides.optBoolean("enabled", _marketEnabled);
        _minAppVersion = marketOverrides.optInt("minAppVersion", _minAppVersion);
        _maxAppVersion = marketOverrides.optInt("maxAppVersion", _maxAppVersion);
        // An absent override price yields an empty string, which setPrice ignores, so the base
        // price stays.
        setPrice(marketOverrides.optString("price", ""));
        _currencyCode = marketOverrides.optString("currencyCode", _currencyCode);
      }
    }
  }
  
  public boolean isEnabledForVersion(int versionCode)
  {
    // A bound of zero means no limit on that side; for example min 10, max 0 accepts version 12
    // but rejects 9, and nothing passes unless the market override enabled it.
    return 
      _marketEnabled
        && (_minAppVersion == 0 || _minAppVersion <= versionCode)
        && (_maxAppVersion == 0 || _maxAppVersion >= versionCode);
  }
  
  private void setPrice(String price)
  {
    if (price != null && !"".equals(price)) {
      String[] priceParts = price.split("\\.");
      
      int dollars = 0;
      int cents = 0;
      
      if (priceParts.length > 0) {
        dollars = Integer.parseInt(priceParts[0]);
      }
      if (priceParts.length > 1) {
        cents = Integer.parseInt(priceParts[1]);
      }
      
      // Dollars and cents are parsed as separate integers, so "4.99" gives 4 + 99/100 = 4.99; a
      // string with no dot gives whole dollars.
      _price = dollars + cents / 100f;
    }
  }
}
