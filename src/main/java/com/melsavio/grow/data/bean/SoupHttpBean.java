package com.melsavio.grow.data.bean;

/** The picture of the day. */
public class SoupHttpBean {
    public String img_url;
}
