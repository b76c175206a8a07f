/*
 * Row data for a local picture: image and filePath are paths, and delete is a flag that starts
 * false.
 */
package com.zentalix.zb.supereye.adapter.model;

/** A local picture row: image and filePath are the picture's path. */
public class ImageTextTextAdapterModel {
    private String image;
    private String filePath;
    private boolean delete;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
