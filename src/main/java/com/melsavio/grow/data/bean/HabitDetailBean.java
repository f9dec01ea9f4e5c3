package com.melsavio.grow.data.bean;

import java.io.Serializable;

/** What the server tells about a habit. */
public class HabitDetailBean implements Serializable {
    public int habit_id;
    public String media_url;
    public String title;
    public String content;
}
