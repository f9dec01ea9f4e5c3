package com.melsavio.grow.data.bean;

/** A gift of the server. */
public class GiftBean {
    public int id;
    public String img_url;
    public String h5_id;
}
