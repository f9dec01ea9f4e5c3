package com.melsavio.grow.data.bean;

/** The server's answer to a target create, replace or delete. */
public class CreatTargetBean {
    public String updated_at;
}
