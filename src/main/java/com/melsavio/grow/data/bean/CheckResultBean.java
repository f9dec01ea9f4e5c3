package com.melsavio.grow.data.bean;

/** The server's answer to a punch: its time and how many it beats. */
public class CheckResultBean {
    public long timestamp;
    public int exceed;
}
