/*
 * Plain data holder for a task entry: public mutable fields with no logic, plus a list of Items
 * that starts empty.
 */
package com.dorvadex.ddRead.i11IiI11;

import java.util.ArrayList;

public class TaskInfo {

    public boolean enabled;
    public String title;
    public String description;
    public String iconUrl;
    public String actionUrl;
    public int type;
    public int version;
    public boolean visible;
    public String key;

    public int count;
    public int maxCount;

    public String label;

    public String url;

    public ArrayList<Item> items = new ArrayList<>();


    /**
     * Non-static inner class, so each Item can only be created through an enclosing TaskInfo
     * instance.
     */
    public class Item {
        public String hint;
        public String name;
        public String value;
    }

}
