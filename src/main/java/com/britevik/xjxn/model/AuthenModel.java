package com.britevik.xjxn.model;

import java.util.Map;

/**
 * The user's certification record: the status of each certification item, by item ID.
 */
public class AuthenModel {

    private Map<Integer, Integer> items;

    public Map<Integer, Integer> getItems() {
        return items;
    }

    public void setItems(Map<Integer, Integer> items) {
        this.items = items;
    }
}
