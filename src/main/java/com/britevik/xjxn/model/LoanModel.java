/*
 * The amount and day count of a loan as whole ints. It is Serializable, which lets it be put into
 * an Intent or Bundle as a single extra.
 */
package com.britevik.xjxn.model;

import java.io.Serializable;

public class LoanModel implements Serializable {

    private int money;
    private int days;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
