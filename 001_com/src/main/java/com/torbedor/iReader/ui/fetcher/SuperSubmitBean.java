package com.torbedor.iReader.ui.fetcher;

/**
 * The "super submit" (like-to-earn reward) switch for the editor: on/off, its task and the tip
 * shown in the dialog.
 */
public class SuperSubmitBean {

    private int open;
    private int taskId;
    private String title;
    private String content;

    public boolean isOpen() {
        return open == 1;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
