package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;

/**
 * One page of readers' ideas on a paragraph, and how many there are in all.
 */
public class IdeaListBody {
    /**
     * The total over all pages, so it can be larger than the ideas of this page.
     */
    private int total;
    private ArrayList<IdeaRecord2> ideas = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<IdeaRecord2> getIdeas() {
        return ideas;
    }

    public void setIdeas(ArrayList<IdeaRecord2> ideas) {
        this.ideas = ideas;
    }
}
