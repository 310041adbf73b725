package com.torbedor.iReader.read.task;

import java.util.ArrayList;
import java.util.List;

/**
 * A gold (coin) task of reading or listening, as the server describes it: its key and type, its
 * steps (configs), and the data of the special tasks (add to shelf, new book, chapter-end book).
 */
public class ReadGoldTask {
    private String key;
    private int type;
    private String inCrId;
    private String showName;
    private String content;
    private String taskVersion;
    private int status;
    private int coin;
    private int prestigeNum;
    private int forceWaitTime;
    private boolean showInsertPage;
    private int showNotClickNum;
    private int count;
    private boolean onlyBook;
    private int oneBookTime;
    private int oneBookCoin;
    private int stepTime;
    private NewBookInfo currentBook;
    private PopReportInfo goldDoubleConfig;
    private ReadGoldTaskExtension extension;
    private ReadGoldTaskStatus taskStatus;
    /**
     * Fixed when the object is built, so it records when this task was loaded, not any server
     * time.
     */
    private final long createTimeStamp = System.currentTimeMillis();
    /**
     * Never null, since setConfigs turns null into an empty list; toString relies on that.
     */
    private List<ConfigItem> configs = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInCrId() {
        return inCrId;
    }

    public void setInCrId(String inCrId) {
        this.inCrId = inCrId;
    }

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

    public String getTaskVersion() {
        return taskVersion;
    }

    public void setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getPrestigeNum() {
        return prestigeNum;
    }

    public void setPrestigeNum(int prestigeNum) {
        this.prestigeNum = prestigeNum;
    }

    public int getForceWaitTime() {
        return forceWaitTime;
    }

    public void setForceWaitTime(int forceWaitTime) {
        this.forceWaitTime = forceWaitTime;
    }

    public boolean isShowInsertPage() {
        return showInsertPage;
    }

    public void setShowInsertPage(boolean showInsertPage) {
        this.showInsertPage = showInsertPage;
    }

    public int getShowNotClickNum() {
        return showNotClickNum;
    }

    public void setShowNotClickNum(int showNotClickNum) {
        this.showNotClickNum = showNotClickNum;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isOnlyBook() {
        return onlyBook;
    }

    public void setOnlyBook(boolean onlyBook) {
        this.onlyBook = onlyBook;
    }

    public int getOneBookTime() {
        return oneBookTime;
    }

    public void setOneBookTime(int oneBookTime) {
        this.oneBookTime = oneBookTime;
    }

    public int getOneBookCoin() {
        return oneBookCoin;
    }

    public void setOneBookCoin(int oneBookCoin) {
        this.oneBookCoin = oneBookCoin;
    }

    public NewBookInfo getCurrentBook() {
        return currentBook;
    }

    public void setCurrentBook(NewBookInfo currentBook) {
        this.currentBook = currentBook;
    }

    /**
     * Returns what setGoldDoubleConfig stored. This is null when parseGoldTaskConfig found no
     * multiple_status.
     */
    public PopReportInfo getPopReportInfo() {
        return goldDoubleConfig;
    }

    public void setGoldDoubleConfig(PopReportInfo goldDoubleConfig) {
        this.goldDoubleConfig = goldDoubleConfig;
    }

    public ReadGoldTaskExtension getExtension() {
        return extension;
    }

    public void setExtension(ReadGoldTaskExtension extension) {
        this.extension = extension;
    }

    public ReadGoldTaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(ReadGoldTaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    /** When the task was loaded, in ms. */
    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    /**
     * The live list, not a copy; adding to it changes this task's steps.
     */
    public List<ConfigItem> getConfigs() {
        return configs;
    }

    /**
     * A null list becomes empty. Any other list is kept as given, so later changes to it show
     * here.
     */
    public void setConfigs(List<ConfigItem> configs) {
        this.configs = configs == null ? new ArrayList<ConfigItem>() : configs;
    }

    /**
     * Null items are dropped, so the steps never hold null.
     */
    public void addConfigs(ConfigItem item) {
        if (item != null) {
            configs.add(item);
        }
    }

    /** Length, in seconds, of the equal steps a tier is split into for the progress bar; 0 for one step. */
    public int getStepTime() {
        return stepTime;
    }

    public void setStepTime(int stepTime) {
        this.stepTime = stepTime;
    }

    @Override
    public String toString() {
        // Shows only the number of steps, not their contents.
        return "ReadGoldTask{key=" + key + ", type=" + type + ", id=" + inCrId + ", status=" + status
                + ", configs=" + configs.size() + "}";
    }
}
