package com.gensee.entity;

import com.gensee.net.AbsHandler;

import org.json.JSONObject;

/** The order the site made for a reward: its id, where to pay it and whether it is paid. */
public class PayInfo {
    private String orderId;
    private String payUrl;
    private boolean paid;

    /** Reads {"rc":0,"response":{"orderId":..,"payUrl":..,"paid":..}}; null when the site refused or the body is not JSON. */
    public static PayInfo build(String httpBody) {
        JSONObject obj = AbsHandler.converToJson(httpBody);
        if (obj == null || AbsHandler.getJsonInt(obj, "rc") != 0) {
            return null;
        }
        obj = AbsHandler.getJSONObj(obj, "response");
        if (obj == null) {
            return null;
        }
        PayInfo info = new PayInfo();
        info.orderId = AbsHandler.getJsonString(obj, "orderId");
        info.payUrl = AbsHandler.getJsonString(obj, "payUrl");
        info.paid = AbsHandler.getJsonBool(obj, "paid");
        return info;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public boolean isPaid() {
        return paid;
    }
}
