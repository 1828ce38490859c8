/*
 * Two empty event classes that carry no data: each one is told apart by its type alone.
 */
package com.britevik.xjxn.event;

public class UserEvent {

    public static class loginEvent {
    }

    public static class registerEvent {
    }
}
