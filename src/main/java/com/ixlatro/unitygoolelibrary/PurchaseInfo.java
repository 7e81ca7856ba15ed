/*
 * Order id, purchase token, raw JSON and quantity of one purchase, serialized for Unity.
 */
package com.ixlatro.unitygoolelibrary;

public class PurchaseInfo {
    public String orderId;
    public String token;
    public String originJson;
    public int quality;
}
