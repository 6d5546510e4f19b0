/*
 * Plain record of one check-in entry: who posted it, its text, media path, time and several
 * integer flags. Fields are public, so callers may read and write them directly or through the
 * accessors, which only copy values in and out.
 */
package com.welvinor.bean;

public class QianDao {
    public String username;
    public String dpstr;
    public String uid;
    public String qsid;
    public String avatar;
    public String imgvoice;
    public String text;
    public String time;
    /**
     * type, v_time, mobantype, isman and lovedays stay 0 until something sets them.
     */
    public int type;
    public int v_time;
    public int mobantype;
    public int isman;
    public int lovedays;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgvoice() {
        return imgvoice;
    }

    public void setImgvoice(String imgvoice) {
        this.imgvoice = imgvoice;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * getId and setId read and write uid; there is no separate id field, so both names reach the
     * same value.
     */
    public String getId() {
        return uid;
    }

    public void setId(String id) {
        this.uid = id;
    }

    public int getV_time() {
        return v_time;
    }

    public void setV_time(int v_time) {
        this.v_time = v_time;
    }

    public int getMobantype() {
        return mobantype;
    }

    public void setMobantype(int mobantype) {
        this.mobantype = mobantype;
    }

    public int getIsman() {
        return isman;
    }

    public void setIsman(int isman) {
        this.isman = isman;
    }

    public String getQsid() {
        return qsid;
    }

    public void setQsid(String qsid) {
        this.qsid = qsid;
    }

    public String getDpstr() {
        return dpstr;
    }

    public void setDpstr(String dpstr) {
        this.dpstr = dpstr;
    }

    public int getLovedays() {
        return lovedays;
    }

    public void setLovedays(int lovedays) {
        this.lovedays = lovedays;
    }
}
