/*
 * One invited contact: a mobile number, a registration date kept as a string, and an int status
 * that reads 0 when unset.
 */
package com.britevik.xjxn.model;

public class InviteModel {

    private String mobile;
    private String regDate;
    private int status;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
