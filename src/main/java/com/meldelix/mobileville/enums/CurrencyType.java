/*
 * Names the three currencies: gold, love and cash; plain constants only.
 */
package com.meldelix.mobileville.enums;

public enum CurrencyType
{
    CURRENCY_TYPE_GOLD,
    CURRENCY_TYPE_LOVE,
    CURRENCY_TYPE_CASH;
}
