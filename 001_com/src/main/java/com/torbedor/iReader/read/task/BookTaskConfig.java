package com.torbedor.iReader.read.task;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating gold-task config of the reader: the task items (claimed by pushing their config
 * ids) and the floating ad items shown in their place.
 */
public class BookTaskConfig {

    /** A floating gold task, as the server sends it. */
    public static class Item {
        public String incrId;
        public int type;
        public int coin;
        public List<String> configIds = new ArrayList<>();

        /** The config ids as the claim request sends them, comma separated. */
        public String getConfigIds() {
            StringBuilder sb = new StringBuilder();
            // A null or empty list gives "". The list ["a", "b"] gives "a,b".
            for (int i = 0; configIds != null && i < configIds.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(configIds.get(i));
            }
            return sb.toString();
        }
    }

    /** A floating ad item: an image (maybe a gif), or an icon with a text. */
    public static class FloatAdItem {
        public String imageUrl;
        public String icon;
        public String text;
        public String url;
    }

    public List<Item> items = new ArrayList<>();
    public List<FloatAdItem> floatAdItems = new ArrayList<>();
}
