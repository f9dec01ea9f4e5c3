package com.melsavio.grow.data.bean;

import java.util.List;

/** A category of presets, as the server sends it. */
public class CateBean {
    public String title;
    public List<TargetBean> targets;
}
