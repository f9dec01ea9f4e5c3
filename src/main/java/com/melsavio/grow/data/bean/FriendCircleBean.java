package com.melsavio.grow.data.bean;

import java.util.List;

/**
 * An entry of a sample feed: a text with its pictures.
 */
public class FriendCircleBean {
    private List<String> imageUrls;
    private String content;
    private int type = 1;

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }
}
