/*
 * A bean that carries one repayment's figures as float amounts, plus the loan id and a day count,
 * with getters and setters only. Nothing here works out paymoney or backm from the other fields,
 * so each value is taken exactly as it was set.
 */
package com.britevik.xjxn.model;

/**
 * A loan being repaid, with the server's figures; the Adopt fields are those of the lent loan.
 */
public class RepayModel {

    /**
     * An int id that reads 0 when unset; no check here tells that apart from a real id.
     */
    private int loanid;
    /**
     * Every amount below is a float, so sums of them can pick up rounding error; round to cents
     * before showing them.
     */
    private float commonCash;
    /**
     * A date string that is kept unparsed, so comparing it with other dates needs parsing first.
     */
    private String adoptBackTime;
    private float adoptMoney;
    private float adoptApplyfee;
    private float adoptUserfee;
    private float adoptInterest;
    /**
     * coMoney, finePayable and serviceCost are separate figures, and none of them is included in
     * another by this class.
     */
    private float coMoney;
    private float finePayable;
    private float serviceCost;
    /**
     * paymoney and backm are two totals that are stored independently; no code here keeps them in
     * line with the fee fields.
     */
    private float paymoney;
    private float backm;
    /**
     * An int count with no sign or range rule in this class.
     */
    private int days;

    public int getLoanid() {
        return loanid;
    }

    public void setLoanid(int loanid) {
        this.loanid = loanid;
    }

    public float getCommonCash() {
        return commonCash;
    }

    public void setCommonCash(float commonCash) {
        this.commonCash = commonCash;
    }

    public String getAdoptBackTime() {
        return adoptBackTime;
    }

    public void setAdoptBackTime(String adoptBackTime) {
        this.adoptBackTime = adoptBackTime;
    }

    public float getAdoptMoney() {
        return adoptMoney;
    }

    public void setAdoptMoney(float adoptMoney) {
        this.adoptMoney = adoptMoney;
    }

    public float getAdoptApplyfee() {
        return adoptApplyfee;
    }

    public void setAdoptApplyfee(float adoptApplyfee) {
        this.adoptApplyfee = adoptApplyfee;
    }

    public float getAdoptUserfee() {
        return adoptUserfee;
    }

    public void setAdoptUserfee(float adoptUserfee) {
        this.adoptUserfee = adoptUserfee;
    }

    public float getAdoptInterest() {
        return adoptInterest;
    }

    public void setAdoptInterest(float adoptInterest) {
        this.adoptInterest = adoptInterest;
    }

    public float getCoMoney() {
        return coMoney;
    }

    public void setCoMoney(float coMoney) {
        this.coMoney = coMoney;
    }

    public float getFinePayable() {
        return finePayable;
    }

    public void setFinePayable(float finePayable) {
        this.finePayable = finePayable;
    }

    public float getServiceCost() {
        return serviceCost;
    }

    public void setServiceCost(float serviceCost) {
        this.serviceCost = serviceCost;
    }

    public float getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(float paymoney) {
        this.paymoney = paymoney;
    }

    public float getBackm() {
        return backm;
    }

    public void setBackm(float backm) {
        this.backm = backm;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
