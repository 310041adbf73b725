package com.torbedor.iReader.read.ui.bean;

import android.text.TextUtils;

/**
 * Context the reader passes to third-party ad requests: the page (book / chapter), its
 * category and label, and the books on the shelf. {@code AdUtil.setBDRequestParam} sends it
 * to the ad views.
 */
public class BdRequestParam {
    private String sex;
    private String favBook;
    private String favBookName;
    private String pageTitle;
    private String pageContentId;
    private String pageContentCategory;
    private String pageContentSubCategory;
    private String pageContentLabel;

    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }

    /** Ids of the books on the shelf, comma separated. */
    public String getFavBook() { return favBook; }
    /**
     * The setter names differ from the getters: setShelfBookIds fills favBook and
     * setShelfBookNames fills favBookName.
     */
    public void setShelfBookIds(String ids) { this.favBook = ids; }

    /** Names of the books on the shelf, comma separated. */
    public String getFavBookName() { return favBookName; }
    public void setShelfBookNames(String names) { this.favBookName = names; }

    /** "book name/chapter name". */
    public String getPageTitle() { return pageTitle; }
    /**
     * The value is stored as given; the "book/chapter" form of getPageTitle is up to the caller.
     * setBookId works the same way.
     */
    public void setBookName(String bookName) { this.pageTitle = bookName; }

    /** "book id/chapter id". */
    public String getPageContentId() { return pageContentId; }
    public void setBookId(String bookId) { this.pageContentId = bookId; }

    /** Category, with the sub-category after a "/" when there is one. */
    public String getPageContentCategory() {
        // Category "A" with sub-category "B" gives "A/B", and a null category with "B" gives "/B".
        // An empty sub-category returns the category as it is, which may be null.
        if (TextUtils.isEmpty(pageContentSubCategory)) {
            return pageContentCategory;
        }
        return (pageContentCategory == null ? "" : pageContentCategory) + "/" + pageContentSubCategory;
    }
    public void setCategory(String category) { this.pageContentCategory = category; }
    public void setSubCategory(String subCategory) { this.pageContentSubCategory = subCategory; }

    public String getPageContentLabel() { return pageContentLabel; }
    public void setLabel(String label) { this.pageContentLabel = label; }
}
