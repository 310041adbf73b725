package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * The bubble of a read-end task: its text and the coins it shows.
 */
public class Bubble {

    private String text = "";
    private int coin;

    /**
     * Null for a null object. Missing text reads as empty and a missing coin as 0.
     */
    public static Bubble parseJSON(JSONObject object) {
        if (object == null) {
            return null;
        }
        Bubble bubble = new Bubble();
        bubble.text = object.optString("text", "");
        bubble.coin = object.optInt("coin");
        return bubble;
    }

    public String getText() {
        return text;
    }

    public int getCoin() {
        return coin;
    }

    @Override
    public String toString() {
        return "Bubble{text='" + text + "', coin=" + coin + '}';
    }
}
