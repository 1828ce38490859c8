/*
 * A plain bean for one borrowing record, with getters and setters and no checks or conversions.
 */
package com.britevik.xjxn.model;

public class BorrowModel {

    /**
     * An int field that was never set reads 0, and nothing here tells that apart from a real 0.
     */
    private int ID;
    private int loanType;
    /**
     * Times are kept as unparsed strings, so whatever format the sender uses passes through
     * unchanged.
     */
    private String applyTime;
    private String loanNo;
    /**
     * backM is an amount held as a String, unlike the int fields beside it, so any arithmetic on
     * it needs parsing first.
     */
    private String backM;
    private int applyDay;
    private String loanTime;
    private String backTime;
    /**
     * A raw int code; no mapping to LoanStatus or LoanDetailStatus is done in this class.
     */
    private int loanStatus;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getLoanType() {
        return loanType;
    }

    public void setLoanType(int loanType) {
        this.loanType = loanType;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getLoanNo() {
        return loanNo;
    }

    public void setLoanNo(String loanNo) {
        this.loanNo = loanNo;
    }

    public String getBackM() {
        return backM;
    }

    public void setBackM(String backM) {
        this.backM = backM;
    }

    public int getApplyDay() {
        return applyDay;
    }

    public void setApplyDay(int applyDay) {
        this.applyDay = applyDay;
    }

    public String getLoanTime() {
        return loanTime;
    }

    public void setLoanTime(String loanTime) {
        this.loanTime = loanTime;
    }

    public String getBackTime() {
        return backTime;
    }

    public void setBackTime(String backTime) {
        this.backTime = backTime;
    }

    public int getLoanStatus() {
        return loanStatus;
    }

    public void setLoanStatus(int loanStatus) {
        this.loanStatus = loanStatus;
    }
}
