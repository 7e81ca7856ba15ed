/*
 * Holds one product's id, its price in micros, its currency code and its formatted price.
 */
package com.ixlatro.unitygoolelibrary;

public class GoogleProductInfo {
    public String productId;
    public long productPriceAmountMicors;
    public String productPriceCode;
    public String productPriceStr;
}
