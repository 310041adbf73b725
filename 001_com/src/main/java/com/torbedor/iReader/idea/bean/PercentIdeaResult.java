package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The percent ideas of a chapter range: the ideas by percent and their total number.
 */
public class PercentIdeaResult {
    private int total;
    private HashMap<Double, ArrayList<ServerIdea>> ideaMap = new HashMap<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public HashMap<Double, ArrayList<ServerIdea>> getIdeaMap() {
        return ideaMap;
    }

    public void setIdeaMap(HashMap<Double, ArrayList<ServerIdea>> ideaMap) {
        this.ideaMap = ideaMap == null ? new HashMap<Double, ArrayList<ServerIdea>>() : ideaMap;
    }
}
