package com.zentalix.zb.supereye.adapter.model;

import android.graphics.Bitmap;

/** A row with an image (resource id or bitmap), a text and a button colour. */
public class ImageTextBtnModel {
    private int image1;
    private Bitmap image2;
    private String text;
    private int button;

    public int getImage1() {
        return image1;
    }

    public Bitmap getImage2() {
        return image2;
    }

    public String getText() {
        return text;
    }

    public int getButton() {
        return button;
    }
}
