// Stand-in for the UniSDK host framework's order (an outside host program): what the game asks to buy.
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class OrderInfo {
    private String productId;
    private String productName;
    private float productCurrentPrice;
    private int count = 1;
    private String orderId;
    private String orderDesc;
    private String orderEtc;
    private String orderCurrency;
    private String signature;
    private int orderStatus;
    private Map<String, String> sdkPids = new HashMap<>();

    public OrderInfo() {
    }

    public OrderInfo(String productId, String productName, float productCurrentPrice, int count) {
        this.productId = productId;
        this.productName = productName;
        this.productCurrentPrice = productCurrentPrice;
        this.count = count;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public float getProductCurrentPrice() {
        return productCurrentPrice;
    }

    public int getCount() {
        return count;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public String getSignature() {
        return signature;
    }

    public Map<String, String> getSdkPids() {
        return sdkPids;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public String toString() {
        return "OrderInfo{productId=" + productId + ", count=" + count + ", price=" + productCurrentPrice
                + ", orderId=" + orderId + ", orderStatus=" + orderStatus + "}";
    }
}
