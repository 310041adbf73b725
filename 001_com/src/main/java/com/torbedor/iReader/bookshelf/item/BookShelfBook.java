/*
 * Book record for the shelf. It serves as a selectable list item, supplies pinyin strings for
 * local search, and fills the event fields inherited from BookEvent. fastjson writes only the
 * fields not marked serialize=false, several of them under short keys such as bId and bName.
 * Pinyin strings and the uuid are computed lazily on first read and then cached in their fields.
 * equals and hashCode rest on uuid, bookType and lastReadTime, so the book's hash changes whenever
 * one of those is set.
 */
package com.torbedor.iReader.bookshelf.item;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

import java.util.UUID;

import app.select.item.ListItem;

/**
 * 书架-书籍数据实体
 */
public class BookShelfBook extends BookEvent implements ListItem {

    @JSONField(name = "bId")
    public int bookId; //书籍ID
    /**
     * Starts as "" rather than null, so getName can meet its NonNull contract and the pinyin
     * helpers get a name, unless a caller later assigns null.
     */
    @JSONField(name = "bName")
    public String bookName = "";//书籍名
    @JSONField(serialize = false)
    public String bookAlias = "";//书籍别名

    @JSONField(serialize = false)
    public String uuid = ""; //书籍uuid
    @JSONField(name = "bType")
    public int bookType; //书籍类型
    @JSONField(name = "readTime")
    public String readTime;//最后阅读的时间

    @JSONField(serialize = false)
    public long lastReadTime;//上次阅读的时间
    @JSONField(serialize = false)
    public long addTime;

    @JSONField(name = "author")
    public String author = ""; //作者

    @JSONField(serialize = false)
    public String bookTag = "";
    @JSONField(serialize = false)
    public String pinYin = ""; //全拼音
    @JSONField(serialize = false)
    public String searchPinYin = "";
    @JSONField(serialize = false)
    public int bookSource = 0;//书籍来源
    @JSONField(serialize = false)
    public String coverFileName = "";
    @JSONField(name = "rName")
    public String resourceName;
    @JSONField(name = "totalSize")
    public int totalSize; //书籍大小
    @JSONField(serialize = false)
    public String description = "";
    /**
     * maxSize and minSize both start at 100000000, not 0, in every new instance.
     */
    @JSONField(serialize = false)
    public long maxSize = 100000000L;
    @JSONField(serialize = false)
    public long minSize = 100000000L;
    @JSONField(serialize = false)
    public int bookFlags;
    @JSONField(serialize = false)
    public boolean isLocked;
    @JSONField(serialize = false)
    public String isbn;
    @JSONField(serialize = false)
    public String publisher;
    @JSONField(serialize = false)
    public String categoryName;
    /**
     * Has no JSONField annotation, so fastjson writes it under its own name; isUpdated reads it as
     * text.
     */
    public String syncFlag;
    @JSONField(serialize = false)
    public String coverUrl;
    @JSONField(serialize = false)
    public String coverPath;
    @JSONField(serialize = false)
    public byte rawFlag;
    @JSONField(serialize = false)
    public int pageCount;
    @JSONField(serialize = false)
    public boolean isFinished;
    @JSONField(serialize = false)
    public int lastChapterIndex;
    @JSONField(serialize = false)
    public String lastChapterName;
    @JSONField(serialize = false)
    public String lastChapter;

    @JSONField(serialize = false)
    public BookDownloadInfo extraInfo;
    
    @JSONField(serialize = false)
    public boolean isNew = false;
    @JSONField(serialize = false)
    public boolean isDownloaded;
    @JSONField(serialize = false)
    public boolean isPinned = false;
    
    @JSONField(serialize = false)
    public boolean isTop;
    @JSONField(serialize = false)
    public boolean isChecked;

    /** The book whose audio is playing now; set on at most one shelf book. */
    public boolean isPlaying;

    @JSONField(serialize = false)
    public int readProgress;

    @JSONField(serialize = false)
    public int readRatio;

    @JSONField(serialize = false)
    public int shelfFlag;

    /**
     * Like syncFlag, these four carry no annotation and are written to JSON under their field
     * names; isDownloadable needs downloadType to be 0.
     */
    public int downloadType;
    public int bookVersion;
    public int bookStatus;
    public String bookKey;

    @JSONField(serialize = false)
    public int chapterCount;
    @JSONField(serialize = false)
    public int readPosition;
    @JSONField(serialize = false)
    public int sortIndex;
    @JSONField(serialize = false)
    public int folderId;
    @JSONField(serialize = false)
    public int updateCount;

    @JSONField(serialize = false)
    public String filePath;
    @JSONField(serialize = false)
    public String downloadUrl;
    @JSONField(serialize = false)
    public String tagName;
    @JSONField(serialize = false)
    public String extraJson;

    // Columns of the booklist row that have no field above. The shelf store reads them with the
    // book and writes them back unchanged when it rewrites the shelf.

    /** Row id in the booklist table (the shelf item id). */
    public int rowId;
    /** True when the default cover is shown (stored 0). */
    public boolean coverUseDef;
    /**
     * These row columns, and isPlaying above, carry no serialize=false, so fastjson writes them
     * too whenever the book is serialized.
     */
    public String charset;
    /** Reading position as stored (text). */
    public String readPositionText;
    public String readPercent;
    public String readSummary;
    public int readTotalTime;
    public int readZoom;
    public String readOffsetX;
    public String readOffsetY;
    public String publishDate;
    /** Shelf class (folder name) the row was stored under. */
    public String bookClass;
    public long shelfOrder;
    public long shelfOrderInFolder;
    public int resourceId;
    public int resourceType;
    public int downStatus;
    public int shelfWeight;
    public boolean shelfCanDelete;
    public boolean shelfHide;
    public int autoOrder;
    /** 1 once the book was opened (book_ext). */
    public int hasRead;
    public String extTxt1;
    public String extTxt2;
    public String extTxt3;
    public int extInt1;
    /** Put on the shelf by a recommendation: its cover carries the recommend mark. */
    public boolean recommended;
    /** A VIP book: its cover carries the VIP mark. */
    public boolean isVip;

    @Override
    public int getBookSource() {
        return bookSource;
    }

    @Override
    public int getId() {
        return bookId;
    }

    @Override
    @NonNull
    public String getName() {
        return bookName;
    }

    @NonNull
    @Override
    public String getLabel() {
        return "更新至" + 251 + "话";
    }

    @Override
    public boolean isSelected() {
        return true;
    }

    public String getPinYin() {
        // The full pinyin is computed through core once and cached. An empty result is recomputed
        // on the next call, and a later change to bookName leaves the cached value stale until
        // pinYin is cleared.
        if (TextUtils.isEmpty(pinYin)) {
            pinYin = core.getPinYinStr(bookName);
        }
        return pinYin;

    }

    @Override
    public int getType() {
        return bookType;
    }

    @Override
    public int hashCode() {
        // Folds the same three fields that equals compares. lastReadTime's high half is xored into
        // its low half, so 0x100000001L contributes 0, just as 0 does. Changing any of the three
        // while the book is a HashMap key or HashSet member makes it unfindable.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        result = prime * result + bookType;
        result = prime * result + (int) (lastReadTime ^ (lastReadTime >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Two books match only when uuid (null matching null), bookType and lastReadTime all
        // agree, so the same book read at a different time counts as a different object.
        BookShelfBook other = (BookShelfBook) obj;
        if (uuid == null) {
            if (other.uuid != null)
                return false;
        } else if (!uuid.equals(other.uuid))
            return false;

        if (bookType != other.bookType)
            return false;

        if (lastReadTime != other.lastReadTime)
            return false;
        return true;
    }

    public String getUuid() {
        // A random UUID is assigned the first time an empty or null uuid is read, and kept.
        // Because uuid takes part in equals and hashCode, this first call changes the book's
        // identity.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /** Type 24 is the serialized epub. */
    public boolean isSerialized() {
        return bookType == 24;
    }

    /** Types 26 and 27 are the listening books. */
    public boolean isVoiceBook() {
        return bookType == 26 || bookType == 27;
    }

    public boolean isFlagged() {
        return shelfFlag == 1;
    }

    public String getSearchPinYin() {
        // Uses the same lazy caching as getPinYin, but through SearchLocalBookUtil and in a
        // separate field, so the two strings are filled independently.
        if (TextUtils.isEmpty(searchPinYin))
            searchPinYin = SearchLocalBookUtil.getPinYin(this.bookName);

        return searchPinYin;
    }

    public boolean isUpdated() {
        // Case-sensitive match on the text "true"; null, "TRUE" or "1" all give false.
        return "true".equals(syncFlag);
    }

    /**
     * 本地书（手机存储的书籍）
     */
    public boolean isLocal() {
        return this.bookId == 0;
    }

    public boolean isDownloadable() {
        // True only for downloadType 0 with bookSource 1 or 3. For example, downloadType 0 with
        // bookSource 2, or downloadType 1 with bookSource 1, gives false.
        if (this.downloadType == 0) {
            switch (this.bookSource) {
                case 1:
                case 3:
                    return true;
            }
        }
        return false;
    }

    public void fillEventInfo(String itemType, int pos, String contentStyle, String showLocation) {
        // The event item id is bookId as text, so a local book reports "0".
        setItemId(String.valueOf(bookId));
        setItemType(itemType);
        setPosNumber(pos);
        setContentStyle(contentStyle);
        setShowLocation(showLocation);
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
