package com.britevik.common.model;

/**
 * Paging of a list reply; the lists the app loads come whole, on one page.
 */
public class PageInfo {
}
