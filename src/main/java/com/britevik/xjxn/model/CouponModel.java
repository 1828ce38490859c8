/*
 * A bean for one coupon, holding its texts, two float amounts, an expiry string and two int flags.
 */
package com.britevik.xjxn.model;

public class CouponModel {

    private String name;
    private String des;
    /**
     * In AdapterTest the rows print these amounts with two decimals: money 20 shows as 20.00元 and
     * a fullmoney of 500 as 满500.00可用.
     */
    private float money;
    private float fullmoney;
    /**
     * A date-and-time string; AdapterTest passes it in the form day plus 23:59:59.
     */
    private String endTime;
    /**
     * In AdapterTest, isOver 1 shows the expiry stamp and the state text 已过期.
     */
    private int isOver;
    /**
     * In AdapterTest, state 1 reads 已使用 even while isOver is 0.
     */
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getFullmoney() {
        return fullmoney;
    }

    public void setFullmoney(float fullmoney) {
        this.fullmoney = fullmoney;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getIsOver() {
        return isOver;
    }

    public void setIsOver(int isOver) {
        this.isOver = isOver;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
