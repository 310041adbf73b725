package com.torbedor.iReader.idea.bean;

/**
 * An idea at a percent of a chapter (used where the text has no paragraph ids).
 */
public class PercentIdeaBean extends LocalIdeaBean {
    public double percent;

    @Override
    public double getGroupId() {
        return percent;
    }

    @Override
    public boolean isPercent() {
        return true;
    }
}
