package com.britevik.xjxn.event;

public class LoanEvent {

    /** A loan application was sent. */
    public static class applyed {
    }

    /** A repayment or renewal page was left. */
    public static class paymennted {
    }
}
