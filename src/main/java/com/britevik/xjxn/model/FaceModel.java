package com.britevik.xjxn.model;

/**
 * The face and ID-card check's answer; result_auth is T for a pass and F for a fail.
 */
public class FaceModel {

    private String result_auth;
    private String partner_order_id;

    public String getResult_auth() {
        return result_auth;
    }

    public void setResult_auth(String result_auth) {
        this.result_auth = result_auth;
    }

    public String getPartner_order_id() {
        return partner_order_id;
    }

    public void setPartner_order_id(String partner_order_id) {
        this.partner_order_id = partner_order_id;
    }
}
