package com.torbedor.iReader.task.gold2.bean;

/**
 * Task types 28 and 29: the read-end bubble with its name, text, extension, bubble and status.
 */
public class GoldReadEndBubbleTask extends GoldTasknd {

    private String showName = "";
    private String content = "";
    private Extension extension;
    private Bubble bubble;
    /**
     * These fields are this class's own and are separate from those of RedEnvelopesTask.
     */
    private SStatus sStatus;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public Bubble getBubble() {
        return bubble;
    }

    public void setBubble(Bubble bubble) {
        this.bubble = bubble;
    }

    public SStatus getSStatus() {
        return sStatus;
    }

    /**
     * Takes an SStatus, so it overloads the base setStatus(int) rather than replacing it.
     */
    public void setStatus(SStatus status) {
        this.sStatus = status;
    }
}
