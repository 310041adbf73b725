package com.torbedor.iReader.idea.bean;

/**
 * Date label row of a book's cloud-note list. It carries no position (positionS stays empty);
 * {@link #style} holds the day shown.
 */
public class CloudIndexBean extends LocalIdeaBean {

    public CloudIndexBean() {
    }

    /**
     * The day goes into style, the field LocalIdeaBean uses for time.
     */
    public CloudIndexBean(long day) {
        this.style = day;
    }
}
