/*
 * Row data for one weekday: the shown text, a name and whether it is selected, which starts false.
 */
package com.zentalix.zb.supereye.adapter.model;

/** A weekday row: text shown, name ("Sun".."Sat"), selected. */
public class WeekSettingAdapterModel {
    private String text;
    private String name;
    private boolean selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
