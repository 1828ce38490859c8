/*
 * Holds only a title, the single text that a FAQ row shows.
 */
package com.britevik.xjxn.model;

public class FAQModel {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
