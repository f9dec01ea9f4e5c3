package com.melsavio.grow.data.bean;

/** A gift set on a target: remainDay punch days still owed, -1 once got. */
public class TargetGiftBean {
    public int targetId;
    public String title;
    public int remainDay;
    public String cardDate;
    public byte giftDayIndex;
}
