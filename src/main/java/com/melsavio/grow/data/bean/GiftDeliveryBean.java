package com.melsavio.grow.data.bean;

/**
 * A gift to deliver for a finished target. Two records are equal when they are of the same target
 * and dates.
 */
public class GiftDeliveryBean {
    public String target_title;
    public int targetId;
    public String begin_date;
    public String end_date;
    public String mobile;
    public String info;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GiftDeliveryBean)) {
            return false;
        }
        GiftDeliveryBean other = (GiftDeliveryBean) o;
        return targetId == other.targetId && String.valueOf(begin_date).equals(String.valueOf(other.begin_date))
                && String.valueOf(end_date).equals(String.valueOf(other.end_date));
    }

    @Override
    public int hashCode() {
        return targetId;
    }
}
