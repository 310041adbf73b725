package com.torbedor.iReader.read.ui.bean;

import java.util.ArrayList;

/** Tags, books and rankings recommended at a chapter's end (from the book-detail tag service). */
public class ChapterEndTagBean {

    /**
     * Lower-case constant names; each TagItem's type says which kind of entry it is.
     */
    public enum TagType {
        ad, tag, book, rank
    }

    /**
     * One entry of any of the lists below. Fields stay null until set.
     */
    public static class TagItem {
        private String id;
        private String name;
        private String url;
        private String pid;
        private String showUserType;
        private TagType type;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getPid() { return pid; }
        public void setPid(String pid) { this.pid = pid; }
        public String getShowUserType() { return showUserType; }
        public void setShowUserType(String showUserType) { this.showUserType = showUserType; }
        public TagType getType() { return type; }
        public void setType(TagType type) { this.type = type; }
    }

    /**
     * Every field is 0 or null until its setter runs.
     */
    public static class DeepConfig {
        private int flag;
        private int totalTime;
        private int deepTime;
        private String name;
        private String url;

        public int getFlag() { return flag; }
        public void setFlag(int flag) { this.flag = flag; }
        public int getTotalTime() { return totalTime; }
        public void setTotalTime(int totalTime) { this.totalTime = totalTime; }
        public int getDeepTime() { return deepTime; }
        public void setDeepTime(int deepTime) { this.deepTime = deepTime; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }

    /**
     * Every list stays null until set, so readers must null-check. The getters hand out the list
     * itself, so edits through them change this bean.
     */
    private ArrayList<TagItem> adList;
    private ArrayList<TagItem> tagList;
    private ArrayList<TagItem> hotTagList;
    private ArrayList<TagItem> bookList;
    private ArrayList<TagItem> rankList;
    private DeepConfig deepConfig;

    public ArrayList<TagItem> getAdList() { return adList; }
    public void setAdList(ArrayList<TagItem> adList) { this.adList = adList; }
    public ArrayList<TagItem> getTagList() { return tagList; }
    public void setTagList(ArrayList<TagItem> tagList) { this.tagList = tagList; }
    public ArrayList<TagItem> getHotTagList() { return hotTagList; }
    public void setHotTagList(ArrayList<TagItem> hotTagList) { this.hotTagList = hotTagList; }
    public ArrayList<TagItem> getBookList() { return bookList; }
    public void setBookList(ArrayList<TagItem> bookList) { this.bookList = bookList; }
    public ArrayList<TagItem> getRankList() { return rankList; }
    public void setRankList(ArrayList<TagItem> rankList) { this.rankList = rankList; }
    public DeepConfig getDeepConfig() { return deepConfig; }
    public void setDeepConfig(DeepConfig deepConfig) { this.deepConfig = deepConfig; }
}
