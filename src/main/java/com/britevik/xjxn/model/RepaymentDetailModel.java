package com.britevik.xjxn.model;

/**
 * One row of a fee breakdown; color is a colour resource id, 0 for the default text colour.
 */
public class RepaymentDetailModel {

    private String name;
    private String detail;
    private int color;

    public RepaymentDetailModel(String name, String detail) {
        this(name, detail, 0);
    }

    public RepaymentDetailModel(String name, String detail, int color) {
        this.name = name;
        this.detail = detail;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public int getColor() {
        return color;
    }
}
