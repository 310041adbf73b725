package com.torbedor.iReader.core.serializedEpub.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The "DownloadInfo" part of a read order: which book and chapter to download, from where, and
 * how it is charged (FeeUnit).
 */
public class DownloadInfo implements Serializable {
    /**
     * The JSON names differ from the field names. Fields may be renamed, but changing a name
     * attribute breaks parsing of the server's answer.
     */
    @JSONField(name = "FileId")
    public int bookId;
    @JSONField(name = "ChapterId")
    public int chapterId;
    /** The book file's name. */
    @JSONField(name = "FileName")
    public String bookName;
    /** The book's own name, when the file is named otherwise. */
    @JSONField(name = "BookName")
    public String bookName2;
    @JSONField(name = "Type")
    public int type;
    @JSONField(name = "DownloadUrl")
    public String downloadUrl;
    /** The URL of the whole book's zip, when there is one. */
    @JSONField(name = "ZipUrl")
    public String zipUrl;
    @JSONField(name = "ChapterPreReadUrl")
    public String chapterPreReadUrl;
    @JSONField(name = "FeeUnit")
    public int feeUnit;
    @JSONField(name = "Version")
    public int version;
    /** No DRM token is needed for the chapter. */
    @JSONField(name = "SkipDrm")
    public boolean skipDrm;
    @JSONField(name = "Code")
    public int code;
}
