/*
 * Holds one account's profile: numeric id, names, invite code, avatar file name and in-memory
 * bitmap, a gender flag and a day count. A new instance starts with picurl "noavatar.jpg", isboy
 * true and ljday 0, so unset values read as those defaults rather than null.
 */
package com.welvinor.bean;

import android.graphics.Bitmap;

public class User {
    private int id;
    private String username;
    private String nickname;
    private String picurl="noavatar.jpg";
    private Bitmap avatar;
    private String yaoqingma;
    private boolean isboy=true;
    private int ljday=0;

    /**
     * getGender returns isboy unchanged, so a freshly built User returns true.
     */
    public boolean getGender() {
        return isboy;
    }

    public void setGender(boolean sex) {
        this.isboy = sex;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public String getyaoqingma() {
        return yaoqingma;
    }

    public void setyaoqingma(String yaoqingma) {
        this.yaoqingma = yaoqingma;
    }
    
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
    

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public int getLjday() {
        return ljday;
    }

    public void setLjday(int ljday) {
        this.ljday = ljday;
    }

    
    
    
    
    
}
