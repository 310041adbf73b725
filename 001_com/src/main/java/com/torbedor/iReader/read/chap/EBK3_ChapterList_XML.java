/*
 * Keeps a book's chapter list in memory and in a per-book XML cache file, and tops it up from a
 * server. init and getChapters first parse the cached file with ChapterListParser, then request
 * the chapters after the ones held, naming the cached list version, and the download lands in the
 * shared CL_PATH file. When the listener reports completion, onFinishChapList parses the download
 * and, if it holds chapters, either merges it into the cache through tryXmlSerializer or copies it
 * over. It then reports through APP messages or, when mMsgLiveData is set, through that LiveData.
 * mStartChapIndex, the two version fields, mFromUI and isStop are shared state that these steps
 * read and write in turn.
 */
package com.torbedor.iReader.read.chap;

import android.text.TextUtils;
import android.util.Xml;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xmlpull.v1.XmlSerializer;

/**
 * Serializable holder of one BookItem's chapter state; a caller that sets mMsgLiveData before a
 * request gets results posted there instead of as APP messages.
 */
public class EBK3_ChapterList_XML implements Serializable {

    /**
     * Element names of a chapter list document: id, cn, cs, cv and wc sit inside each cp element,
     * and bs sits at the top level, as tryXmlSerializer writes it.
     */
    private static final String ID = "id";
    private static final String BOOK_STATUS = "bs";

    private static final String CHAPTER = "cp";
    private static final String TITLE = "cn";
    private static final String CHAPTER_STATUS = "cs";
    private static final String CHAPTER_VERSION = "cv";
    private static final String WORD_COUNT = "wc";

    /**
     * Top-level element names; totalRecord sits inside a page element and is read but not kept.
     */
    public static final String CHAPTER_COUNT = "totalRecord";
    public static final String CHAPTER_LIST_VERSION = "vs";
    public static final String CHAPTER_LIST_PVS = "pvs";

    //章节列表XML状态值
    public static final int STATUS_CHAPTER_COUNT_OBJ = 18 << 4;         //总章节数
    /**
     * Every child-element state contains the 0x10 bit of STATUS_CHAPTER, so ORing one into the cp
     * state 0x10 gives exactly that child's value: for cn, 0x10 | 0x11 = 0x11, which endElement
     * matches against STATUS_TITLE_OBJ. Clearing it with & ~0x11 leaves 0, and the next child ORed
     * into 0 again gives its own value.
     */
    private static final int STATUS_CHAPTER = 0x10;
    private static final int STATUS_ID = 0x12;
    private static final int STATUS_TITLE = 0x11;
    private static final int STATUS_CHAPTER_S = 0x13;
    private static final int STATUS_CHAPTER_V = 0x14;
    private static final int STATUS_CHAPTER_W = 0x15;

    /**
     * Aliases that endElement compares against the whole tagState, not against single bits.
     */
    private static final int STATUS_CV_OBJ = (STATUS_CHAPTER_V);
    private static final int STATUS_CS_OBJ = (STATUS_CHAPTER_S);
    private static final int STATUS_ID_OBJ = (STATUS_ID);
    private static final int STATUS_TITLE_OBJ = (STATUS_TITLE);
    private static final int STATUS_WC_OBJ = (STATUS_CHAPTER_W);

    /**
     * The top-level states are 256, 336 and 304, plus 288 for the count, all above 0xFF, so they
     * never equal a chapter child state; each matches only when set while tagState is 0, as it is
     * outside any cp element.
     */
    public static final int STATUS_VERSION_OBJ = 16 << 4;
    public static final int STATUS_PVS_OBJ = 21 << 4;
    private static final int STATUS_BOOK_STATUS_OBJ = 19 << 4;


    /**
     * One download target shared by every instance; loadChapList_Online deletes it when it cancels
     * an earlier request, and onFinishChapList deletes it once its chapters are used.
     */
    public static final String CL_PATH = PATH.getCacheDir() + "cl.cache2";
    private static final long serialVersionUID = -384668919236586003L;
    public String mEditBookUrl;
    /**
     * Chapters held in memory, in list order; null until a local or online list is loaded.
     */
    public ArrayList<ChapterItem> mAbsChapters;

    /**
     * When null, results go out as APP messages; when set, they are posted to it with code 1 and
     * the list, or code 3 on failure, and the listener clears it after each response.
     */
    public MsgLiveData<ArrayList<ChapterItem>> mMsgLiveData = null;

    public BookItem mBook;
    /**
     * Compared with mServerChapListVersion to decide whether the list in memory can be reused
     * without reparsing the cache.
     */
    public int mLocalChapListVersion;                   //本地章节列表版本号
    public int mServerChapListVersion;                  //服务端章节列表版本号

    /**
     * pvs value of the latest parsed list; it is written back into the cache file on a merge.
     */
    public int mChapListPvs;

    /**
     * True only for getChapters(true); it gates the UI messages 113 and 114 and dealChapterError.
     */
    public boolean mFromUI;
    /**
     * Count of chapters held; the next online request asks from this count plus one.
     */
    private int mStartChapIndex;            //已经加载到的章节索引
    /**
     * Set by the progress dialog's cancel listener; once set, the running request's result is
     * dropped or not reported to the UI.
     */
    private boolean isStop;
    private HttpChannel mHttpChannel;

    /**
     * bs value of the latest list; empty or "N" is sent as 0 with message -114, anything else as
     * 1.
     */
    private String mBookStatus = "";

    /**
     * Starts with no chapters held, so the first online request asks from chapter 1.
     */
    public EBK3_ChapterList_XML(BookItem bookItem) {
        this.mBook = bookItem;
        this.mStartChapIndex = 0;
        this.mServerChapListVersion = 0;
        this.mChapListPvs = 0;
    }

    /**
     * Non-UI load: reads the cache, then starts an online request even when the cache filled the
     * list; a book id of 0 returns the current list without loading anything.
     */
    public ArrayList<ChapterItem> init() {
        this.mFromUI = false;
        if (mBook.mBookID == 0) {
            return mAbsChapters;
        }
        loadChapList_Local();
        loadChapList_Online();
        return mAbsChapters;
    }

    /**
     * Returns the number of chapters held minus one, or Integer.MAX_VALUE while at most one is
     * held; with 10 chapters loaded it returns 9.
     */
    public int getMaxChapNum() {
        if (mStartChapIndex <= 1)
            return Integer.MAX_VALUE;
        return mStartChapIndex - 1;
    }

    /**
     * 读取本地章节列表
     */
    private ArrayList<ChapterItem> loadChapList_Local() {
        // Skips the reparse when the list in memory is non-empty and its local version is not
        // behind the last server version seen.
        if (mLocalChapListVersion >= mServerChapListVersion && mAbsChapters != null && !mAbsChapters.isEmpty()) {
            return mAbsChapters;
        }
        try {
            String filePath = PATH.getChapListPathName_New(mBook.mBookID);
            LOG.D("tts-download", String.format("loadChapList_Local::%s", filePath));
            // A missing file leaves the list as it was, and the online request then starts from
            // mStartChapIndex + 1.
            if (FILE.isExist(filePath)) {
                LOG.I("LOG", "-------Start XML Parser-------");
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                ChapterListParser parser = new ChapterListParser();
                xr.setContentHandler(parser);
                InputStream inputStream = new FileInputStream(filePath);

                InputSource inputSource = new InputSource(inputStream);
                xr.parse(inputSource);
                mAbsChapters = parser.chapters;
                mLocalChapListVersion = parser.listVersion;
                mChapListPvs = parser.chapListPvs;
                mBookStatus = parser.bookStatus;
                // The parsed size becomes the resume point, so 120 cached chapters make the next
                // request ask from sid=121.
                mStartChapIndex = mAbsChapters.size();
                LOG.I("LOG", "-------End XML Parser-------");
                // Message 141 goes out with false here and with true after an online load.
                if (mMsgLiveData == null) {
                    APP.sendMessage(141, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mAbsChapters;
    }


    /**
     * 加载网络章节列表
     */
    private void loadChapList_Online() {
        // One request per instance: an earlier one is cancelled and its partial download deleted
        // before a new one starts.
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
            mHttpChannel = null;
            FILE.delete(CL_PATH);
        }
        // Cleared for each request, so a cancel of an earlier dialog does not suppress this one.
        isStop = false;
        if (mBook.mBookID == 0) {
            return;
        }
        // sid is the 1-based id of the first chapter not yet held, and vs tells the server which
        // list version the cache holds.
        int nStartIndex = mStartChapIndex + 1;
        String url = "https://chapters.example/zybook/u/p/api.php?Act=getChapterListVersion&dt=xml&bid=" + mBook.mBookID + "&sid=" + nStartIndex + "&vs=" + mLocalChapListVersion;
        // A timestamp from DATE.getFixedTimeStamp is appended only when mNewChapCount is positive;
        // other books keep the same URL for the same sid and version.
        if (mBook.mNewChapCount > 0) {
            long fixedTimeStamp = DATE.getFixedTimeStamp();
            url = url + "&timestamp=" + fixedTimeStamp;
        }
        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
                // Event 0 is handled as a failed request and event 7 as a finished download; other
                // events are ignored. Both handled branches clear mMsgLiveData, so one LiveData
                // receives at most one result.
                switch (what) {
                    case 0: {
                        if (mFromUI && !isStop) {
                            if (mMsgLiveData == null) {
                                APP.sendEmptyMessage(114);
                            }
                        }
                        if (mMsgLiveData != null) {
                            mMsgLiveData.postValue(3, APP.getString(R.string.tip_net_error));
                        }
                        mMsgLiveData = null;
                        break;
                    }
                    case 7: {
                        onFinishChapList();
                        mMsgLiveData = null;
                        break;
                    }
                }
            }
        });
        // The URL goes through URL.appendURLParam before the download into CL_PATH.
        String param = URL.appendURLParam(url);
        mHttpChannel.getUrlFile(param, CL_PATH);
    }

    /**
     * Parses the download and reconciles it with the cache and with the list in memory; a missing
     * download counts as a chapter error.
     */
    private void onFinishChapList() {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            String locFilePath = PATH.getChapListPathName_New(mBook.mBookID);
            String netFilePath = CL_PATH;

            File temp = new File(netFilePath);
            if (temp.exists()) {
                ChapterListParser parser = new ChapterListParser();
                xr.setContentHandler(parser);
                // A cancel through the progress dialog drops the result before parsing; the
                // download then stays on disk until the next request deletes it.
                if (isStop) {
                    return;
                }
                if (!temp.exists()) {
                    return;
                }
                InputStream inputStream = new FileInputStream(netFilePath);

                InputSource inputSource = new InputSource(inputStream);

                xr.parse(inputSource);
                // The server version is recorded even when no chapters came back, which lets
                // loadChapList_Local skip the reparse when the cache is not behind.
                mServerChapListVersion = parser.listVersion;
                if (parser.chapters == null
                        || parser.chapters.isEmpty()) {
                    //服务器没有新的章节内容,用的本地的章节数据
                } else {
                    // A changed list version deletes the cache, so the download replaces it whole
                    // below instead of being appended to the old chapters.
                    if (mServerChapListVersion != mLocalChapListVersion) {
                        // 刷新章节标识,删除本地章节列表缓存文件
                        FILE.delete(locFilePath);
                    }
                    mChapListPvs = parser.chapListPvs;
                    if (FILE.isExist(locFilePath)) {
                        // Same version: the cache is rewritten with the chapters in memory
                        // followed by the downloaded ones.
                        tryXmlSerializer(parser.chapters, mServerChapListVersion, parser.chapListPvs, parser.bookStatus);
                    } else {
                        // No cache file: the download itself becomes the cache.
                        FILE.createEmptyFile(locFilePath);
                        File chatListFile = new File(locFilePath);
                        chatListFile.createNewFile();
                        FILE.copy(netFilePath, locFilePath);
                    }
                    // Deleted only when chapters came back; an empty download stays in CL_PATH
                    // until the next request.
                    FILE.delete(netFilePath);
                }

                // The UI path reports the list in memory and does not add the downloaded chapters
                // to it; only when both are empty is it an error, and that return skips the -114
                // message.
                if (mFromUI) {
                    if ((mAbsChapters == null || mAbsChapters.size() == 0)
                            && (parser.chapters == null || parser.chapters.isEmpty())) {
                        dealChapterError();
                        return;
                    } else {
                        if (mFromUI && !isStop) {
                            if (mMsgLiveData == null) {
                                APP.sendEmptyMessage(113);
                            } else {
                                mMsgLiveData.postValue(1, mAbsChapters);
                            }
                        }
                    }
                } else {
                    // Non-UI path: downloaded chapters are appended only when their first chapter
                    // index differs from the first one held, so a response that restarts at the
                    // same chapter is not added twice; with 120 held starting at index 0 and a
                    // download starting at id 121, index 120, they are appended.
                    if (mAbsChapters != null && mAbsChapters.size() > 0 && parser.chapters != null && parser.chapters.size() > 0) {
                        EBK3ChapterItem chapterItem = (EBK3ChapterItem) mAbsChapters.get(0);
                        EBK3ChapterItem chapterItem1 = (EBK3ChapterItem) parser.chapters.get(0);
                        if (chapterItem1.getChapIndex() != chapterItem.getChapIndex()) {
                            mAbsChapters.addAll(mAbsChapters.size(), parser.chapters);
                        }
                        mServerChapListVersion = parser.listVersion;
                        mChapListPvs = parser.chapListPvs;
                        mBookStatus = parser.bookStatus;
                    } else if (parser.chapters.size() > 0) {
                        mAbsChapters = parser.chapters;
                        mServerChapListVersion = parser.listVersion;
                        mChapListPvs = parser.chapListPvs;
                        mBookStatus = parser.bookStatus;
                    }
                    // The resume point follows the new size for the next request.
                    mStartChapIndex = mAbsChapters == null ? 0 : mAbsChapters.size();
                    if (mAbsChapters != null && !mAbsChapters.isEmpty()) {
                        if (mMsgLiveData == null) {
                            APP.sendMessage(141, true);
                        } else {
                            mMsgLiveData.postValue(1, mAbsChapters);
                        }
                    }
                }
                // Sent on both paths unless the UI error return above fired; bs "N", empty or
                // absent gives 0, any other value 1.
                APP.sendMessage(-114, TextUtils.isEmpty(mBookStatus) || mBookStatus.equalsIgnoreCase("N") ? 0 : 1);
            } else {
                dealChapterError();
            }
        } catch (Exception e) {
            // Parse and file errors land here: the UI gets message 114 when no LiveData is set,
            // while a set LiveData gets code 3 whether or not the request came from the UI.
            if (mFromUI && !isStop) {
                if (mMsgLiveData == null) {
                    APP.sendEmptyMessage(114);
                }
            }
            if (mMsgLiveData != null) {
                mMsgLiveData.postValue(3);
            }
            LOG.e(e);
        }
    }

    /**
     * UI-facing load: returns the cached list at once, and only when it is empty starts an online
     * request, or shows a network-error toast when getNetType reports -1. The online result
     * reaches the caller through the listener, not through this return value.
     */
    public ArrayList<ChapterItem> getChapters(boolean fromUI) {
        this.mFromUI = fromUI;
        if (mBook.mBookID == 0) {
            return mAbsChapters;
        }
        loadChapList_Local();
        if (mAbsChapters == null || mAbsChapters.isEmpty()) {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.tip_net_error);
            } else {
                // Cancelling the dialog only sets isStop; the request keeps running and its result
                // is then dropped or not reported.
                APP.showProgressDialog(APP.getString(R.string.refresh_tip), new APP.DialogCancelListener() {
                    @Override
                    public void onCancel(Object msg) {
                        isStop = true;
                    }
                }, null);
                loadChapList_Online();
            }
        }

        return mAbsChapters;
    }

    /**
     * Reports failure only to a UI request that was not cancelled: message 114 without LiveData,
     * code 3 with it.
     */
    private void dealChapterError() {
        if (mFromUI && !isStop) {
            if (mMsgLiveData == null) {
                APP.sendEmptyMessage(114);
            } else {
                mMsgLiveData.postValue(3);
            }
        }
    }

    /**
     * SAX handler that builds EBK3ChapterItem objects from cp elements and picks up the top-level
     * vs, pvs and bs values. tagState records which element is open, and textBuffer collects its
     * text until endElement.
     */
    class ChapterListParser extends DefaultHandler2 {
        private int tagState;
        private EBK3ChapterItem currentItem;
        private StringBuilder textBuffer;
        ArrayList<ChapterItem> chapters;
        int listVersion;
        String bookStatus;
        /**
         * Stays 0, as bookStatus stays null, when the document has no such element.
         */
        int chapListPvs = 0;

        @Override
        public void startDocument() throws SAXException {
            // A fresh list per parse, so a document without cp elements yields an empty list, not
            // null.
            chapters = new ArrayList<ChapterItem>();
            textBuffer = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Text collected before a child element opens, such as whitespace inside cp, is
            // discarded here.
            textBuffer.setLength(0);
            if (localName.compareTo(CHAPTER) == 0) {
                // A cp element resets the state, so leftover bits from the previous chapter cannot
                // combine with the new one.
                tagState = 0;
                currentItem = new EBK3ChapterItem("", 0);
                tagState |= STATUS_CHAPTER;
            } else if (localName.compareTo(CHAPTER_STATUS) == 0) {
                tagState |= STATUS_CHAPTER_S;
            } else if (localName.compareTo(CHAPTER_VERSION) == 0) {
                tagState |= STATUS_CHAPTER_V;
            } else if (localName.compareTo(WORD_COUNT) == 0) {
                tagState |= STATUS_CHAPTER_W;
            } else if (localName.compareTo(TITLE) == 0) {
                tagState |= STATUS_TITLE;
            } else if (localName.compareTo(ID) == 0) {
                tagState |= STATUS_ID;
            } else if (localName.compareTo(CHAPTER_COUNT) == 0) {
                tagState |= STATUS_CHAPTER_COUNT_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_VERSION) == 0) {
                tagState |= STATUS_VERSION_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_PVS) == 0) {
                tagState |= STATUS_PVS_OBJ;
            } else if (localName.compareTo(BOOK_STATUS) == 0) {
                tagState |= STATUS_BOOK_STATUS_OBJ;
            }
        }

        @Override
        public void characters(char[] arg0, int arg1, int arg2) throws SAXException {
            super.characters(arg0, arg1, arg2);
            // SAX may deliver one element's text in several calls, so the pieces are appended and
            // used only at endElement.
            textBuffer.append(arg0, arg1, arg2);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);

            // The value is handled only when text was collected. An empty element such as <cn/>
            // leaves the item's field at its default, and a non-numeric or empty id, vs, pvs, cv
            // or wc throws NumberFormatException and ends the parse.
            if (textBuffer.length() > 0) {
                String value = textBuffer.toString();
                if (tagState == STATUS_VERSION_OBJ) {
                    this.listVersion = Integer.parseInt(value);
                }
                if (tagState == STATUS_PVS_OBJ) {
                    chapListPvs = Integer.parseInt(value);
                }
                if (tagState == STATUS_CHAPTER_COUNT_OBJ) {
                    // 总章节数不保存
                } else if (tagState == STATUS_BOOK_STATUS_OBJ) {
                    bookStatus = value;
                } else if (tagState == STATUS_TITLE_OBJ) {
                    currentItem.mName = value;
                } else if (tagState == STATUS_ID_OBJ) {
                    // ids are 1-based in the document and stored 0-based: id 5 becomes index 4,
                    // and tryXmlSerializer writes each position plus one back.
                    currentItem.setIndex(Integer.parseInt(value) - 1);
                } else if (tagState == STATUS_CS_OBJ) {
                    // A cs value of 1 marks the chapter deleted; any other number clears the flag.
                    int isDel = TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
                    if (isDel == 1) {
                        currentItem.setDeleted(true);
                    } else {
                        currentItem.setDeleted(false);
                    }
                } else if (tagState == STATUS_CV_OBJ) {
                    currentItem.setEditVersion(Integer.parseInt(value));
                } else if (tagState == STATUS_WC_OBJ) {
                    currentItem.mWordCount = Integer.parseInt(value);
                }
                // Cleared so the text of a closed child is not read again when its cp parent
                // closes.
                textBuffer.setLength(0);
            }

            // Closing tags clear their own state bits, and closing cp also adds the finished item
            // to the list.
            if (localName.compareTo(CHAPTER) == 0) {
                tagState &= ~STATUS_CHAPTER;
                chapters.add(currentItem);
            } else if (localName.compareTo(CHAPTER_STATUS) == 0) {
                tagState &= ~STATUS_CHAPTER_S;
            } else if (localName.compareTo(CHAPTER_VERSION) == 0) {
                tagState &= ~STATUS_CHAPTER_V;
            } else if (localName.compareTo(WORD_COUNT) == 0) {
                tagState &= ~STATUS_CHAPTER_W;
            } else if (localName.compareTo(TITLE) == 0) {
                tagState &= ~STATUS_TITLE;
            } else if (localName.compareTo(ID) == 0) {
                tagState &= ~STATUS_ID;
            } else if (localName.compareTo(CHAPTER_COUNT) == 0) {
                tagState &= ~STATUS_CHAPTER_COUNT_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_VERSION) == 0) {
                tagState &= ~STATUS_VERSION_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_PVS) == 0) {
                tagState &= ~STATUS_PVS_OBJ;
            } else if (localName.compareTo(BOOK_STATUS) == 0) {
                tagState &= ~STATUS_BOOK_STATUS_OBJ;
            }
        }
    }

    /**
     * Rewrites the cache as the chapters in memory followed by chapterItemss, renumbering ids from
     * 1 in that order, and leaves mAbsChapters unchanged. It writes a .tmp file that is renamed
     * over the cache only once the document is complete, so an exception, which propagates to
     * onFinishChapList, leaves the old cache in place. With 100 chapters held and 5 new ones,
     * totalRecord is 105 and the new ids run 101 to 105.
     */
    private void tryXmlSerializer(ArrayList<ChapterItem> chapterItemss, int serverChapListVersion, int chapListPvs, String bookStatus) throws Exception {
        String filePath = PATH.getChapListPathName_New(mBook.mBookID);
        String tempPath = filePath + ".tmp";
        File file = new File(tempPath);
        file.createNewFile();
        FileOutputStream os = new FileOutputStream(file);
        long startTime = System.currentTimeMillis();

        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(os, "UTF-8");
        int chapCount = chapterItemss == null ? 0 : chapterItemss.size();
        int pvsChapCount = mAbsChapters == null ? 0 : mAbsChapters.size();
        xmlSerializer.startDocument("UTF-8", false);
        xmlSerializer.startTag(null, "cb");
        {
            xmlSerializer.startTag(null, CHAPTER_LIST_VERSION);
            xmlSerializer.text(String.valueOf(serverChapListVersion));
            xmlSerializer.endTag(null, CHAPTER_LIST_VERSION);
            xmlSerializer.startTag(null, CHAPTER_LIST_PVS);
            xmlSerializer.text(String.valueOf(chapListPvs));
            xmlSerializer.endTag(null, CHAPTER_LIST_PVS);
            xmlSerializer.startTag(null, BOOK_STATUS);
            // A null status is written as an empty bs element, which ChapterListParser skips, so
            // bookStatus reads back as null.
            xmlSerializer.text(bookStatus == null ? "" : bookStatus);
            xmlSerializer.endTag(null, BOOK_STATUS);
            xmlSerializer.startTag(null, "page");
            {
                xmlSerializer.startTag(null, CHAPTER_COUNT);
                xmlSerializer.text(String.valueOf(chapCount + pvsChapCount));
                xmlSerializer.endTag(null, CHAPTER_COUNT);
            }
            xmlSerializer.endTag(null, "page");
            xmlSerializer.startTag(null, "cls");
            {
                // Held chapters keep their order but get ids from their position, not from their
                // stored index.
                for (int i = 0; i < pvsChapCount; i++) {
                    EBK3ChapterItem chapterItem = (EBK3ChapterItem) mAbsChapters.get(i);
                    xmlSerializer.startTag(null, CHAPTER);
                    xmlSerializer.startTag(null, ID);
                    xmlSerializer.text(String.valueOf(i + 1));
                    xmlSerializer.endTag(null, ID);
                    xmlSerializer.startTag(null, TITLE);
                    xmlSerializer.text(chapterItem.mName);
                    xmlSerializer.endTag(null, TITLE);
                    xmlSerializer.startTag(null, CHAPTER_VERSION);
                    xmlSerializer.text(String.valueOf(chapterItem.getEditVersion()));
                    xmlSerializer.endTag(null, CHAPTER_VERSION);
                    xmlSerializer.startTag(null, WORD_COUNT);
                    xmlSerializer.text(String.valueOf(chapterItem.mWordCount));
                    xmlSerializer.endTag(null, WORD_COUNT);
                    xmlSerializer.startTag(null, CHAPTER_STATUS);
                    int isDelete = chapterItem.isDeleted() ? 1 : 0;
                    xmlSerializer.text(String.valueOf(isDelete));
                    xmlSerializer.endTag(null, CHAPTER_STATUS);
                    xmlSerializer.endTag(null, CHAPTER);
                }
                for (int index = 0; index < chapCount; index++) {
                    EBK3ChapterItem chapterItem = (EBK3ChapterItem) chapterItemss.get(index);
                    xmlSerializer.startTag(null, CHAPTER);
                    xmlSerializer.startTag(null, ID);
                    xmlSerializer.text(String.valueOf(pvsChapCount + index + 1));
                    xmlSerializer.endTag(null, ID);
                    xmlSerializer.startTag(null, TITLE);
                    xmlSerializer.text(chapterItem.mName);
                    xmlSerializer.endTag(null, TITLE);
                    xmlSerializer.startTag(null, CHAPTER_VERSION);
                    xmlSerializer.text(String.valueOf(chapterItem.getEditVersion()));
                    xmlSerializer.endTag(null, CHAPTER_VERSION);
                    xmlSerializer.startTag(null, WORD_COUNT);
                    xmlSerializer.text(String.valueOf(chapterItem.mWordCount));
                    xmlSerializer.endTag(null, WORD_COUNT);
                    xmlSerializer.startTag(null, CHAPTER_STATUS);
                    int isDelete = chapterItem.isDeleted() ? 1 : 0;
                    xmlSerializer.text(String.valueOf(isDelete));
                    xmlSerializer.endTag(null, CHAPTER_STATUS);
                    xmlSerializer.endTag(null, CHAPTER);
                }
            }
            xmlSerializer.endTag(null, "cls");
        }
        xmlSerializer.endTag(null, "cb");
        xmlSerializer.endDocument();
        LOG.I("LOG", "Chap 2 XML parser Time :" + (System.currentTimeMillis() - startTime));
        os.flush();
        os.close();
        FILE.rename(tempPath, PATH.getChapListPathName_New(mBook.mBookID));
    }

}
