/*
 * Mutable holder of one display style: an id plus integer resource and color values for
 * background, text color, a particle type and two layout ids, all set and read through plain
 * accessors with no checks.
 */
package com.welvinor.bean;

public class QSStyle {
    private int id;   //样式ID
    private int bgRid;     //背景
    private int bgcolor;   //背景颜色
    private int tvcolor;  //文字颜色
    private int lizitype;  //粒子类型
    /**
     * Both xml ids are stored as plain ints, and nothing here checks that they name real
     * resources.
     */
    private int xmleditid;
    private int xmlshowid;
    
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getBgRid() {
        return bgRid;
    }
    public void setBgRid(int bgRid) {
        this.bgRid = bgRid;
    }
    public int getBgcolor() {
        return bgcolor;
    }
    public void setBgcolor(int bgcolor) {
        this.bgcolor = bgcolor;
    }
    public int getTvcolor() {
        return tvcolor;
    }
    public void setTvcolor(int tvcolor) {
        this.tvcolor = tvcolor;
    }
    public int getLizitype() {
        return lizitype;
    }
    public void setLizitype(int lizitype) {
        this.lizitype = lizitype;
    }
    public int getXmleditid() {
        return xmleditid;
    }
    public void setXmleditid(int xmleditid) {
        this.xmleditid = xmleditid;
    }
    public int getXmlshowid() {
        return xmlshowid;
    }
    public void setXmlshowid(int xmlshowid) {
        this.xmlshowid = xmlshowid;
    }
}
