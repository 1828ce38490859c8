/*
 * An int money amount paired with an int num count; both read 0 when never set.
 */
package com.britevik.xjxn.model;

public class LoanTermModel {

    private int money;
    private int num;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
