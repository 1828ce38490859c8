package com.britevik.xjxn.cEnum;

/**
 * The status of one loan order; the first five share their values with LoanStatus.
 */
public enum LoanDetailStatus {
    Status_Audit(0, "审核中"), Status_ReCheck(1, "待复审"), Status_StayLoan(2, "待放款"), Status_Loaning(3, "放款中"),
    Status_Passed(4, "待还款"), Status_Repaid(5, "已还款"), Status_Cancel(6, "已取消");

    private int val;
    private String name;

    LoanDetailStatus(int val, String name) {
        this.val = val;
        this.name = name;
    }

    public int getVal() {
        return val;
    }

    public String getName() {
        return name;
    }
}
