/*
 * Holds a box's id, name, two int flags and its sensors. The sensor list starts empty, and
 * getSensors hands out that same list, so adding to it changes the box.
 */
package com.zentalix.zb.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class box implements Serializable {

    private String box_id;
    private String box_name;
    private int online;
    private int order_on;
    private List<sensor> sensors = new ArrayList<sensor>();

    public String getBox_id() {
        return box_id;
    }

    public String getBox_name() {
        return box_name;
    }

    public int getOnline() {
        return online;
    }

    public int getOrder_on() {
        return order_on;
    }

    public List<sensor> getSensors() {
        return sensors;
    }
}
