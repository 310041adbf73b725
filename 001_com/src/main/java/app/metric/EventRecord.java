/*
 * Event record that adds a category, parameters and a category list to BaseEvent's name,
 * timestamp, success, error and extras.
 */
package app.metric;

import java.util.HashMap;
import java.util.List;

import event.EventParams;

public class EventRecord extends BaseEvent {
    public String category;
    public EventParams params;

    public List<String> categories;
    /**
     * The upload, realtime and sampled flags start true, and the constructor leaves them and
     * categories (null) unset.
     */
    public boolean uploadEnabled = true;
    public boolean realtime = true;
    public boolean sampled = true;

    public EventRecord(String name, String category, long timestamp, boolean success, String error,
                       EventParams params, HashMap<String, String> exts) {
        super(name,  timestamp, success, error, exts);
        this.category = category;
        this.params = params;
    }
}
