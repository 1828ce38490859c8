/*
 * A bean for one certification item: its ID, texts, two image fields, a page address and an int
 * status, with no logic.
 */
package com.britevik.xjxn.model;

public class CertificationModel {

    private int ID;
    private String name;
    private String des;
    /**
     * Both pic and noPic are plain strings; which one a row shows is decided by the caller.
     */
    private String pic;
    private String noPic;
    /**
     * The address is stored as given, with no check, and may be null.
     */
    private String url;
    /**
     * A raw int code that reads 0 when unset; nothing here links it to the status map in
     * AuthenModel.
     */
    private int status;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNoPic() {
        return noPic;
    }

    public void setNoPic(String noPic) {
        this.noPic = noPic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
