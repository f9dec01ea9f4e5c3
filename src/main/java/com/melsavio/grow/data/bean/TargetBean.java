/*
 * Makes a target Parcelable, so the platform can write it into a Parcel and rebuild it. The parcel
 * constructor and writeToParcel must handle the same fields in the same order.
 */
package com.melsavio.grow.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TargetBean implements Parcelable {
    public int id;
    public String title;
    public long startTime;
    public long endTime;
    public int reminder;

    public TargetBean() {
    }

    /**
     * Reads id, title, startTime, endTime and reminder, which is exactly the order writeToParcel
     * writes them. A new field must go at the same place in both methods.
     */
    protected TargetBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        reminder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(reminder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract needs this static field named CREATOR to rebuild single targets and
     * arrays of them.
     */
    public static final Creator<TargetBean> CREATOR = new Creator<TargetBean>() {
        @Override
        public TargetBean createFromParcel(Parcel in) {
            return new TargetBean(in);
        }

        @Override
        public TargetBean[] newArray(int size) {
            return new TargetBean[size];
        }
    };

    @Override
    public String toString() {
        return id + ":" + title;
    }
}
