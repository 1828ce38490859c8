/*
 * A bean of float fee figures with getters and setters only. No totals are worked out here, so any
 * sum of fees, interest and cash is left to the code that reads it.
 */
package com.britevik.xjxn.model;

/**
 * A fee quote; the New fields and Renew are those of a renewal.
 */
public class LoanBaseInfoModel {

    /**
     * Amounts are floats, so a sum of several fees can carry rounding error; rounding to cents is
     * left for display.
     */
    private float applyfee;
    private float userfee;
    /**
     * A fee that was never set reads 0.0f, the same as a fee of nothing.
     */
    private float interest;
    private float commonCash;
    private float renew;
    /**
     * Each new field pairs with the field of the same name above: newapplyfee with applyfee,
     * newuserfee with userfee, and newinterest with interest.
     */
    private float newapplyfee;
    private float newuserfee;
    private float newinterest;

    public float getApplyfee() {
        return applyfee;
    }

    public void setApplyfee(float applyfee) {
        this.applyfee = applyfee;
    }

    public float getUserfee() {
        return userfee;
    }

    public void setUserfee(float userfee) {
        this.userfee = userfee;
    }

    public float getInterest() {
        return interest;
    }

    public void setInterest(float interest) {
        this.interest = interest;
    }

    public float getCommonCash() {
        return commonCash;
    }

    public void setCommonCash(float commonCash) {
        this.commonCash = commonCash;
    }

    public float getRenew() {
        return renew;
    }

    public void setRenew(float renew) {
        this.renew = renew;
    }

    public float getNewapplyfee() {
        return newapplyfee;
    }

    public void setNewapplyfee(float newapplyfee) {
        this.newapplyfee = newapplyfee;
    }

    public float getNewuserfee() {
        return newuserfee;
    }

    public void setNewuserfee(float newuserfee) {
        this.newuserfee = newuserfee;
    }

    public float getNewinterest() {
        return newinterest;
    }

    public void setNewinterest(float newinterest) {
        this.newinterest = newinterest;
    }
}
