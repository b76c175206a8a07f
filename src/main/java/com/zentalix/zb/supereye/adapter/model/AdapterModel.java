/*
 * Row data for a receiver list: an address text, its type and whether the row's right side is
 * shown.
 */
package com.zentalix.zb.supereye.adapter.model;

/** A receiver row: text1 is the address, type 1 mobile / 2 e-mail. */
public class AdapterModel {
    private String text1;
    private int type;
    /**
     * Starts true, so a new row shows its right side until set otherwise.
     */
    private boolean rightVisible = true;

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRightVisible() {
        return rightVisible;
    }

    public void setRightVisible(boolean rightVisible) {
        this.rightVisible = rightVisible;
    }
}
