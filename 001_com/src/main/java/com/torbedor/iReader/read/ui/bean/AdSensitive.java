package com.torbedor.iReader.read.ui.bean;

/** An ad place that must stay hidden in books of the given sensitive category. */
public class AdSensitive {
    private String adPosition;
    private String category;
    /**
     * hide starts as true, so an entry made by either constructor hides its ad until
     * setHide(false) is called.
     */
    private boolean hide = true;

    public AdSensitive() {
    }

    public AdSensitive(String adPosition, String category) {
        this.adPosition = adPosition;
        this.category = category;
    }

    public String getAdPosition() { return adPosition; }
    public void setAdPosition(String adPosition) { this.adPosition = adPosition; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public boolean isHide() { return hide; }
    public void setHide(boolean hide) { this.hide = hide; }
}
