/*
 * Stand-in for the sign-in and billing SDK's order: the fields that GameImp sets.
 */
package com.quickgame.android.sdk.bean;

public class QGOrderInfo {

    private String orderSubject;
    private String productOrderId;
    private String extrasParams;
    private String goodsId;
    private float amount;
    private String callbackURL;
    private String suggestCurrency;

    /**
     * Of the values set here, only the order id and extras can be read back in this stub; the rest
     * are stored and never read.
     */
    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setSuggestCurrency(String suggestCurrency) {
        this.suggestCurrency = suggestCurrency;
    }
}
