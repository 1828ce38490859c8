/*
 * A name and an image address for one entry; in AdapterTest the LoanAdapter rows show only the
 * name as text.
 */
package com.britevik.xjxn.model;

public class CreditModel {

    private String pic;
    private String name;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
