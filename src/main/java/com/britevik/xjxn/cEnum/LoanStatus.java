package com.britevik.xjxn.cEnum;

/**
 * The user's loan flow, as the server's loan status reply gives it; NoOrder when there is none.
 */
public enum LoanStatus {
    NoOrder(-1), Applying(0), ReCheck(1), StayLoan(2), Loaning(3), Repayment(4);

    private int val;

    LoanStatus(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
