/*
 * Product id and price data that ProductDetailsToProductInfo fills in for Unity.
 */
package com.ixlatro.unitygoolelibrary;

public class ProductInfo {
    public String productId;
    public String productPriceStr;
    public String productPriceCode;
    public long productPriceAmountMicros;
}
