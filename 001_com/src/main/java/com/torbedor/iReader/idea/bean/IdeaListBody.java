package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;

/**
 * One page of readers' ideas on a paragraph, and how many there are in all.
 */
public class IdeaListBody {
    private int total;
    private ArrayList<ServerIdea> ideas = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<ServerIdea> getIdeas() {
        return ideas;
    }

    public void setIdeas(ArrayList<ServerIdea> ideas) {
        this.ideas = ideas;
    }
}
