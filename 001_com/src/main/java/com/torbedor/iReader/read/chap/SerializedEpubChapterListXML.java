/*
 * Keeps the chapter list of a serialized book. It reads a cached XML list from disk, asks the
 * server for the chapters after the last cached one, then merges them and rewrites the cache.
 * getChapters and init start the flow by calling loadChapList_Local and then loadChapList_Online,
 * whose download listener calls onFinishChapList once the file at CL_PATH arrives.
 * onFinishChapList parses that file with ChapterListHandler, updates the shared version fields,
 * mAbsChapters and mStartChapIndex, and writes the cache through tryXmlSerializer or a file copy.
 * It reports results as APP messages, or through mMsgLiveData when one is bound, and isStop (set
 * by cancelling the progress dialog) suppresses the error prompt after a cancel.
 */
package com.torbedor.iReader.read.chap;

import android.text.TextUtils;
import android.util.Xml;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPCartoonStore;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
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

public class SerializedEpubChapterListXML implements Serializable
{

    private static final long serialVersionUID = -384668919236586013L;
    /**
     * Element names of the chapter-list XML; tryXmlSerializer writes these same names and
     * ChapterListHandler matches them by local name, so both sides must change together.
     */
    public static final String CHAPTER_LIST_VERSION = "vs";
    private static final String CHAPTER_LIST_PVS = "pvs";
    public static final String CHAPTER_COUNT = "totalRecord";
    private static final String BOOK_STATUS = "bs";
    private static final String CHAPTER = "cp";
    private static final String TITLE = "cn";
    private static final String CHAPTER_VERSION = "cv";
    private static final String WORD_COUNT = "wc";
    private static final String CHAPTER_CONTENT_VERSION = "ccv";
    private static final String CHAPTER_STATUS = "cs";
    private static final String ID = "id";
    private static final String CHAPTER_LEV = "lev";
    private static final String CHAPTER_CDU = "cdu";
    private static final String CHAPTER_CWC = "cwc";
    private static final String CHAPTER_CSZ = "csz";
    /**
     * Parse-state codes for the elements inside one cp entry. Each includes the 0x10 bit of
     * STATUS_CHAPTER, so OR-ing one onto the state of an open cp yields the code itself, e.g. 0x10
     * | 0x13 = 0x13, which endElement then tests with ==.
     */
    private static final int STATUS_CHAPTER_LEV = 0x00000015;
    private static final int STATUS_CHAPTER_CDU = 0x00000016;
    private static final int STATUS_CHAPTER_CWC = 0x00000017;
    private static final int STATUS_CHAPTER_CSZ = 0x00000018;
    private static final int STATUS_CHAPTER_W = 0x00000019;
    private static final int STATUS_CHAPTER_V = 0x00000014;
    private static final int STATUS_CHAPTER_S = 0x00000013;
    private static final int STATUS_ID = 0x00000012;
    private static final int STATUS_CHAPTER = 0x00000010;
    private static final int STATUS_TITLE = 0x00000011;
    /**
     * Codes for the list-level elements vs, totalRecord, pvs, bs and ccv, which are read outside
     * any cp entry.
     */
    public static final int STATUS_VERSION_OBJ = 0x00000100;
    public static final int STATUS_CHAPTER_COUNT_OBJ = 0x00000120;
    public static final int STATUS_PVS_OBJ = 0x00000150;
    private static final int STATUS_BOOK_STATUS_OBJ = 0x00000130;
    /**
     * These carry the same values as the per-chapter codes above, e.g. STATUS_CV_OBJ equals
     * STATUS_CHAPTER_V at 0x14; endElement tests the cs, cv and wc states through these names.
     */
    private static final int STATUS_CV_OBJ = 0x00000014;
    private static final int STATUS_BOOK_CONTENT_OBJ = 0x00000140;
    private static final int STATUS_CS_OBJ = 0x00000013;
    private static final int STATUS_WC_OBJ = 0x00000019;
    private static final int STATUS_ID_OBJ = 0x00000012;
    private static final int STATUS_CDU_OBJ = 0x00000016;
    private static final int STATUS_CWC_OBJ = 0x00000017;
    private static final int STATUS_CSZ_OBJ = 0x00000018;
    private static final int STATUS_LEV_OBJ = 0x00000015;
    private static final int STATUS_TITLE_OBJ = 0x00000011;

    public int mLocalChapListVersion; // 当前本地书籍目录版本
    public int mServerChapListVersion; // 当前服务器书籍目录版本
    public int mChapListPvs; // 当前服务器书籍目录版式
    public BookItem mBook; // 当前阅读书籍
    /**
     * True when the request came from a screen; only then does getChapters show a progress dialog
     * and do the completion and error paths send the 114 and 113 codes.
     */
    public boolean mFromUI;
    private boolean isStop; // 是否停止从服务器获取章节目录
    public ArrayList<ChapterItem> mAbsChapters; //  章节列表
    /**
     * Number of chapters held after the last load or merge; loadChapList_Online asks the server to
     * start at the next one (sid = mStartChapIndex + 1), and getMaxChapNum derives its result from
     * it.
     */
    private int mStartChapIndex;
    /**
     * Raw text of the bs element; getIsCompleted treats Y as finished.
     */
    private String mBookStatus = "";
    public String mEditBookUrl;
    /**
     * When set, results go to this observer instead of APP messages: code 1 with the list, or code
     * 3 with an error text. The network listener resets it to null after each completion or error,
     * so it serves a single request.
     */
    public MsgLiveData<ArrayList<ChapterItem>> mMsgLiveData = null;

    /**
     * The download in flight, if any; loadChapList_Online cancels it before starting another.
     */
    private HttpChannel mHttpChannel;
    /**
     * loadChapList_Local replaces a missing value with 0, which lets isUpdateRemoteContent compare
     * it against the server's version.
     */
    public int mLocalContentVersion = -1;// 当前本地书籍正文版本（-1 表示未知）

    /**
     * One download target shared by every instance, since it is static; onFinishChapList parses it
     * and then either copies it into the book's cache file or merges its chapters.
     */
    public static final String CL_PATH = PATH.getCacheDir() + "cl.cache2";
    /**
     * Starts with no chapters and with the server version and layout at 0; the local list version
     * stays 0 until loadChapList_Local reads a file.
     */
    public SerializedEpubChapterListXML(BookItem book)
    {
        mBook = book;
        mStartChapIndex = 0;
        mServerChapListVersion = 0;
        mChapListPvs = 0;
    }

    /**
     * 关闭外部实体解析
     */
    private static void disableExternalEntities(XMLReader reader)
    {
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e)
        {
            LOG.e(e);
        }
    }

    /**
     * Loads the book's cached list from disk into the shared fields and returns mAbsChapters,
     * which stays as it was (possibly null) when no cache file exists.
     */
    private ArrayList<ChapterItem> loadChapList_Local()
    {
        // 本地版本不低于服务器版本且内存中已有目录
        if (mLocalChapListVersion >= mServerChapListVersion && mAbsChapters != null && !mAbsChapters.isEmpty())
        {
            return mAbsChapters;
        }
        String path = PATH.getChapListPathName_New(mBook.mBookID);
        try
        {
            if (FILE.isExist(path))
            {
                LOG.I("LOG", "-------Start XML Parser-------");

                // Namespace awareness makes the parser fill localName, which is the name
                // ChapterListHandler matches on.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                disableExternalEntities(reader);
                ChapterListHandler handler = new ChapterListHandler();
                reader.setContentHandler(handler);
                InputSource is = new InputSource(new FileInputStream(path));
                // The whole file is parsed before any field is assigned, so a failure here leaves
                // the earlier values untouched.
                reader.parse(is);

                mAbsChapters = handler.chapters;
                mLocalChapListVersion = handler.chapListVersion;
                mChapListPvs = handler.chapListPvs;
                // A file without a ccv element leaves contentVersion at -1; storing 0 instead
                // means a later server value such as 3 counts as newer in isUpdateRemoteContent.
                mLocalContentVersion = handler.contentVersion != -1 ? handler.contentVersion : 0;
                mBookStatus = handler.bookStatus;
                // The next online request then starts after the last cached chapter.
                mStartChapIndex = mAbsChapters.size();
                LOG.I("LOG", "-------ZYEPUB End XML Parser-------");
            }
        } catch (Exception e)
        {
            // 删除该缓存文件
            FILE.delete(path);
            // An unreadable cache is dropped, and the next online request asks from the first
            // chapter; mAbsChapters keeps whatever it held before.
            mStartChapIndex = 0;
            LOG.e(e);
        }
        // 返回本地目录，本地没有缓存时为空
        return mAbsChapters;
    }

    /**
     * Returns size minus one of the last loaded list, e.g. 50 chapters give 49; with zero or one
     * chapter it returns Integer.MAX_VALUE.
     */
    public int getMaxChapNum()
    {
        if (mStartChapIndex <= 1)
        {
            return Integer.MAX_VALUE;
        }
        return mStartChapIndex - 1;
    }

    /**
     * Starts an asynchronous download of the chapters after mStartChapIndex into CL_PATH, whose
     * result the listener hands to onFinishChapList; a book id of 0 makes it do nothing.
     */
    private void loadChapList_Online()
    {
        // A pending request is cancelled and its partly written file at CL_PATH is deleted before
        // the new request writes to the same path.
        if (mHttpChannel != null)
        {
            mHttpChannel.cancel();
            mHttpChannel = null;
            String fileBkPath = CL_PATH;
            FILE.delete(fileBkPath);
        }
        final String url;
        // A new request clears any earlier cancel.
        isStop = false;
        int bid = mBook.mBookID;
        if (bid != 0)
        {

            // sid is 1-based: with 50 chapters cached it asks from 51; vs carries the local list
            // version.
            url = "https://store.example/book/api.php?Act=getChapterListVersion&dt=xml&bid=" + bid + "&sid=" + (mStartChapIndex + 1) + "&vs=" + mLocalChapListVersion;
            // When the book reports new chapters, a timestamp parameter from
            // DATE.getFixedTimeStamp is added to the URL.
            final String finalUrl = mBook.mNewChapCount > 0 ? url + "&" + "timestamp=" + DATE.getFixedTimeStamp() : url;

            mHttpChannel = new HttpChannel();
            mHttpChannel.setOnHttpEventListener(new OnHttpEventListener()
            {
                @Override
                public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object obj)
                {
                    switch (event)
                    {
                    // Event 7 parses and merges the downloaded list, then detaches the observer.
                    case 7:
                        onFinishChapList();
                        mMsgLiveData = null;
                        break;
                    // Event 0 reports a network error either as APP codes, with 114 added only for
                    // an uncancelled screen request, or as code 3 with the error text to a bound
                    // observer.
                    case 0:
                        if (mMsgLiveData == null)
                        {
                            APP.sendEmptyMessage(920002);
                            if (mFromUI && !isStop) // 如果点击“取消”，不再提示网络错误
                            {
                                APP.sendEmptyMessage(114);
                            }
                        } else
                        {
                            mMsgLiveData.postValue(3, APP.getString(R.string.tip_net_error));
                        }
                        mMsgLiveData = null;
                        break;
                    }
                }
            });

            // The URL returned by URL.appendURLParam is what gets fetched, and the response body
            // is written to CL_PATH.
            String md5 = URL.appendURLParam(finalUrl);
            mHttpChannel.getUrlFile(md5, CL_PATH);
        }
    }

    /**
     * 发送消息；绑定了 mMsgLiveData 时改为向其发送结果
     *
     * @param flag true 时发送章节列表，false 时发送错误
     */
    private void sendEmptyMessage(int msgCode, boolean flag)
    {
        // With an observer bound, msgCode is ignored: the observer gets code 1 with the current
        // mAbsChapters, or code 3 with an empty string.
        if (mMsgLiveData == null)
        {
            APP.sendEmptyMessage(msgCode);
        } else
        {
            if (flag)
            {
                mMsgLiveData.postValue(1, mAbsChapters);
            } else
            {
                mMsgLiveData.postValue(3, "");
            }
        }
    }

    /**
     * Parses the downloaded list, decides whether it changes anything, updates the cache file and
     * the in-memory list, and reports the outcome. Any exception is logged and reported as 920002,
     * plus 114 for an uncancelled screen request.
     */
    private void onFinishChapList()
    {
        SAXParserFactory factory;
        XMLReader reader;
        try
        {
            factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            reader = parser.getXMLReader();
            disableExternalEntities(reader);

            String v1 = PATH.getChapListPathName_New(mBook.mBookID);
            String v2 = CL_PATH;
            // Stays true unless the download holds no chapters and no newer content version; it
            // gates the 1141 refresh code at the end.
            boolean isNeedSave = true;
            File v3 = new File(v2);
            int chapNewVersion = 0;
            if (v3.exists())
            {
                ChapterListHandler handler = new ChapterListHandler();
                reader.setContentHandler(handler);

                // After a cancel the download is not parsed, and the caller gets only 920002,
                // without the 114 prompt.
                if (isStop)
                {
                    sendEmptyMessage(920002, false); // 如果点击“取消”，不再提示网络错误
                    return;
                }

                // 判断是否下载完成目录
                if (!v3.exists())
                {
                    sendEmptyMessage(920002, false);
                    return;
                }
                InputSource is = new InputSource(new FileInputStream(v2));
                reader.parse(is);

                // 当前服务器版本
                chapNewVersion = handler.chapListVersion;
                // Recorded first, so later loadChapList_Local calls compare the cached version
                // against it.
                mServerChapListVersion = chapNewVersion;
                int chapLocalContentVersion = mLocalContentVersion; // 当前本地书籍正文版本（-1 表示未知）
                int chapRemoteContentVersion = handler.contentVersion; // 当前服务器书籍正文版本
                // This call also has a side effect: the first time a newer content version is seen
                // for this book, it sends 920017 and remembers that in SPCartoonStore.
                boolean isContentUpdate = isUpdateRemoteContent(chapLocalContentVersion, chapRemoteContentVersion);
                // 服务器目录有更新
                boolean isUpdate = handler.chapters != null && (!handler.chapters.isEmpty() || isContentUpdate);

                // An empty chapter list still counts as an update when the content version went
                // up.
                if (isUpdate)
                {
                    // 本地版本与服务器版本不同，删除本地缓存目录
                    if (mServerChapListVersion != mLocalChapListVersion)
                    {
                        // With a different list version the old cache is removed, so the branch
                        // below replaces it with a copy of the download instead of merging.
                        FILE.delete(v1);
                    }
                    mChapListPvs = handler.chapListPvs;
                    // Same version: tryXmlSerializer writes the cached chapters followed by the
                    // downloaded ones. It must run before the in-memory merge below, because
                    // afterwards mAbsChapters would already contain the new chapters and they
                    // would be written twice.
                    if (FILE.isExist(v1))
                    {
                        tryXmlSerializer(handler.chapters, chapNewVersion, handler.chapListPvs, handler.contentVersion, handler.bookStatus);
                    } else
                    {
                        // No cache yet, so the downloaded XML becomes the cache file as it is.
                        FILE.createEmptyFile(v1);
                        new File(v1).createNewFile();
                        FILE.copy(v2, v1);
                    }
                    FILE.delete(v2);
                } else
                {
                    // When nothing changed, the download is not deleted and stays at CL_PATH.
                    isNeedSave = false;
                }
                if (mFromUI)
                {
                    // When neither memory nor server has chapters, a screen request gets 114 and
                    // the method stops, leaving mStartChapIndex and the 1141 notice untouched.
                    if ((mAbsChapters == null || mAbsChapters.size() == 0) && (handler.chapters == null || handler.chapters.isEmpty()))
                    {
                        // 内存和服务器都没有章节
                        sendEmptyMessage(114, false);
                        return;
                    }

                    // Code 113, or the list for an observer, is sent only when the user has not
                    // cancelled.
                    if (!isStop)
                    {
                        // 目录加载完成
                        sendEmptyMessage(113, true);
                    }
                }
                // When both lists are non-empty, the new chapters are appended unless the first
                // server chapter has the same index as the first cached one, which is treated as a
                // repeat of the cached list.
                if (mAbsChapters != null && mAbsChapters.size() > 0 && handler.chapters != null && handler.chapters.size() > 0)
                {
                    // 通过id 判断是否有重复
                    EBK3ChapterItem firstId = (SerialEpubChapterItem) mAbsChapters.get(0);
                    EBK3ChapterItem secondId = (SerialEpubChapterItem) handler.chapters.get(0);
                    if (secondId.getChapIndex() != firstId.getChapIndex())
                    {
                        mAbsChapters.addAll(mAbsChapters.size(), handler.chapters);
                    }
                    mServerChapListVersion = chapNewVersion;
                    mChapListPvs = handler.chapListPvs;
                    mBookStatus = handler.bookStatus;

                } else if (handler.chapters.size() > 0)
                {
                    // Memory was empty, so the downloaded list becomes the in-memory list.
                    mAbsChapters = handler.chapters;
                    mServerChapListVersion = handler.chapListVersion;
                    mChapListPvs = handler.chapListPvs;
                    mBookStatus = handler.bookStatus;
                }
                // The next online request starts after the last chapter now in memory, e.g. 50
                // cached plus 3 appended gives sid 54.
                mStartChapIndex = mAbsChapters == null ? 0 : mAbsChapters.size();
                // An empty result is reported as 920002; 1141 is sent only when isNeedSave shows
                // the download changed something.
                if (mAbsChapters == null || mAbsChapters.isEmpty())
                {
                    sendEmptyMessage(920002, false);
                } else
                {
                    // 目录有更新时通知刷新
                    if (isNeedSave)
                    {
                        sendEmptyMessage(1141, true);
                    }
                }
            } else
            {
                // No downloaded file: report 920002, plus 114 for a screen request the user did
                // not cancel.
                sendEmptyMessage(920002, false);
                if (mFromUI && !isStop)
                {
                    sendEmptyMessage(114, false);
                }
            }
        } catch (Exception e)
        {
            LOG.e(e);
            sendEmptyMessage(920002, false);
            if (mFromUI && !isStop)
            {
                sendEmptyMessage(114, false);
            }
        }
    }

    /**
     * 判断服务器正文版本是否有更新；首次发现时通知提示
     */
    private boolean isUpdateRemoteContent(int chapLocalContentVersion, int chapRemoteContentVersion)
    {
        // Both versions must be known (not -1) and the server's must be strictly higher, e.g.
        // local 2 and remote 3; equal versions give false.
        if (chapLocalContentVersion != -1 && chapRemoteContentVersion != -1 && chapRemoteContentVersion > chapLocalContentVersion)
        {
            // The per-book flag lets 920017 go out only once per book, while the method keeps
            // returning true as long as the server version stays higher.
            if (!SPCartoonStore.getInstance().getBoolean("chapter_content_delete_dialog" + mBook.mBookID, false))
            {
                SPCartoonStore.getInstance().setBoolean("chapter_content_delete_dialog" + mBook.mBookID, true);
                APP.sendEmptyMessage(920017);
            }
            return true;
        }
        return false;
    }

    /**
     * Writes a full cache document: the in-memory chapters first, then the given server chapters,
     * with ids renumbered from 1 so they run on without gaps. The second argument, named
     * contentVersion, is written into vs, the element loadChapList_Local reads back as the list
     * version; bookContentVersion goes into ccv.
     */
    private void tryXmlSerializer(ArrayList<ChapterItem> chapters, int contentVersion, int listPvs, int bookContentVersion, String bookStatus) throws Exception
    {
        // Output goes to a .tmp file that is renamed over the cache only after the document is
        // complete, so an exception while writing leaves the old cache file in place.
        String v1 = PATH.getChapListPathName_New(mBook.mBookID) + ".tmp";
        File v3 = new File(v1);
        v3.createNewFile();
        FileOutputStream fos = new FileOutputStream(v3);

        long startTime = System.currentTimeMillis();

        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(fos, "UTF-8");

        int serverCount = chapters == null ? 0 : chapters.size();
        int localCount = mAbsChapters == null ? 0 : mAbsChapters.size();
        // totalRecord holds the sum, e.g. 50 cached plus 3 new gives 53; the parser reads this
        // element but does not use its value.
        int chapCount = serverCount + localCount;

        xmlSerializer.startDocument("UTF-8", false);
        xmlSerializer.startTag(null, "cb");

        xmlSerializer.startTag(null, CHAPTER_LIST_VERSION);
        xmlSerializer.text(String.valueOf(contentVersion));
        xmlSerializer.endTag(null, CHAPTER_LIST_VERSION);

        xmlSerializer.startTag(null, CHAPTER_LIST_PVS);
        xmlSerializer.text(String.valueOf(listPvs));
        xmlSerializer.endTag(null, CHAPTER_LIST_PVS);

        xmlSerializer.startTag(null, CHAPTER_CONTENT_VERSION);
        xmlSerializer.text(String.valueOf(bookContentVersion));
        xmlSerializer.endTag(null, CHAPTER_CONTENT_VERSION);

        xmlSerializer.startTag(null, BOOK_STATUS);
        xmlSerializer.text(bookStatus == null ? "" : bookStatus);
        xmlSerializer.endTag(null, BOOK_STATUS);

        xmlSerializer.startTag(null, "page");
        xmlSerializer.startTag(null, CHAPTER_COUNT);
        xmlSerializer.text(String.valueOf(chapCount));
        xmlSerializer.endTag(null, CHAPTER_COUNT);
        xmlSerializer.endTag(null, "page");

        xmlSerializer.startTag(null, "cls");

        // Ids are written 1-based and the parser subtracts one before setIndex, so cached chapter
        // i gets id i + 1.
        for (int i = 0; i < localCount; i++)
        {
            SerialEpubChapterItem item = (SerialEpubChapterItem) mAbsChapters.get(i);

            xmlSerializer.startTag(null, CHAPTER);

            xmlSerializer.startTag(null, ID);
            xmlSerializer.text(String.valueOf(i + 1));
            xmlSerializer.endTag(null, ID);

            xmlSerializer.startTag(null, TITLE);
            xmlSerializer.text(item.mName);
            xmlSerializer.endTag(null, TITLE);

            xmlSerializer.startTag(null, CHAPTER_VERSION);
            xmlSerializer.text(String.valueOf(item.getEditVersion()));
            xmlSerializer.endTag(null, CHAPTER_VERSION);

            xmlSerializer.startTag(null, CHAPTER_STATUS);
            // Deleted chapters are stored as 1 and others as 0, matching the parser's == 1 test.
            xmlSerializer.text(String.valueOf(item.isDeleted() ? 1 : 0));
            xmlSerializer.endTag(null, CHAPTER_STATUS);

            xmlSerializer.startTag(null, WORD_COUNT);
            xmlSerializer.text(String.valueOf(item.mWordCount));
            xmlSerializer.endTag(null, WORD_COUNT);

            xmlSerializer.startTag(null, CHAPTER_LEV);
            xmlSerializer.text(String.valueOf(item.mLevel));
            xmlSerializer.endTag(null, CHAPTER_LEV);

            xmlSerializer.startTag(null, CHAPTER_CDU);
            xmlSerializer.text(item.mChapFiles);
            xmlSerializer.endTag(null, CHAPTER_CDU);

            xmlSerializer.startTag(null, CHAPTER_CWC);
            xmlSerializer.text(item.mChapWords == null ? "" : item.mChapWords);
            xmlSerializer.endTag(null, CHAPTER_CWC);

            xmlSerializer.startTag(null, CHAPTER_CSZ);
            xmlSerializer.text(item.mChapSizes == null ? "" : item.mChapSizes);
            xmlSerializer.endTag(null, CHAPTER_CSZ);

            xmlSerializer.endTag(null, CHAPTER);
        }

        // Server chapters continue the numbering after the cached ones: with 50 cached, the first
        // gets id 51.
        for (int i = 0; i < serverCount; i++)
        {
            SerialEpubChapterItem item = (SerialEpubChapterItem) chapters.get(i);

            xmlSerializer.startTag(null, CHAPTER);

            xmlSerializer.startTag(null, ID);
            xmlSerializer.text(String.valueOf(localCount + i + 1));
            xmlSerializer.endTag(null, ID);

            xmlSerializer.startTag(null, TITLE);
            xmlSerializer.text(item.mName);
            xmlSerializer.endTag(null, TITLE);

            xmlSerializer.startTag(null, CHAPTER_VERSION);
            xmlSerializer.text(String.valueOf(item.getEditVersion()));
            xmlSerializer.endTag(null, CHAPTER_VERSION);

            xmlSerializer.startTag(null, CHAPTER_STATUS);
            xmlSerializer.text(String.valueOf(item.isDeleted() ? 1 : 0));
            xmlSerializer.endTag(null, CHAPTER_STATUS);

            xmlSerializer.startTag(null, WORD_COUNT);
            xmlSerializer.text(String.valueOf(item.mWordCount));
            xmlSerializer.endTag(null, WORD_COUNT);

            xmlSerializer.startTag(null, CHAPTER_LEV);
            xmlSerializer.text(String.valueOf(item.mLevel));
            xmlSerializer.endTag(null, CHAPTER_LEV);

            xmlSerializer.startTag(null, CHAPTER_CDU);
            xmlSerializer.text(item.mChapFiles);
            xmlSerializer.endTag(null, CHAPTER_CDU);

            xmlSerializer.startTag(null, CHAPTER_CWC);
            xmlSerializer.text(item.mChapWords == null ? "" : item.mChapWords);
            xmlSerializer.endTag(null, CHAPTER_CWC);

            xmlSerializer.startTag(null, CHAPTER_CSZ);
            xmlSerializer.text(item.mChapSizes == null ? "" : item.mChapSizes);
            xmlSerializer.endTag(null, CHAPTER_CSZ);

            xmlSerializer.endTag(null, CHAPTER);
        }

        xmlSerializer.endTag(null, "cls");

        xmlSerializer.endTag(null, "cb");
        xmlSerializer.endDocument();

        long endTime = System.currentTimeMillis();
        LOG.I("LOG", "ZYEPUB Chap 2 XML parser Time :" + (endTime - startTime));

        // The stream is flushed and closed before the rename, so the renamed file holds the whole
        // document.
        fos.flush();
        fos.close();

        String v2 = PATH.getChapListPathName_New(mBook.mBookID);
        FILE.rename(v1, v2);


    }

    /**
     * Returns the cached list at once. When that list is empty or shorter than the book's
     * new-chapter count, it starts an online load whose result arrives later through messages or
     * mMsgLiveData. readIndex and checkLoading only decide whether 1141 is sent for a list that
     * already reaches past the reading position.
     */
    public ArrayList<ChapterItem> getChapters(boolean isFromUI, int readIndex, boolean checkLoading)
    {
        mFromUI = isFromUI;
        int bid = mBook.mBookID;
        if (bid != 0)
        {
            loadChapList_Local();
            boolean isReload = false;
            if (mAbsChapters != null && !mAbsChapters.isEmpty())
            {
                // 之前本地章节有，看新章节标识,如果标识大于现在的章节大小，则需要重新加载
                if (mBook.mNewChapCount > mAbsChapters.size())
                {
                    // E.g. 50 cached chapters with a new-chapter count of 53 force a reload.
                    isReload = true;
                } else if (checkLoading && mAbsChapters.size() > readIndex)
                {
                    // 目录中已有阅读位置之后的章节，刷新目录列表
                    APP.sendEmptyMessage(1141);
                }
            }
            // An online load starts only when nothing is cached or a reload is due.
            if (mAbsChapters == null || mAbsChapters.isEmpty() || isReload)
            {
                // Without a network the cached list is returned; a bound observer is told of the
                // error only when nothing is cached.
                if (Device.getNetType() == -1)
                {
                    if (mMsgLiveData == null)// 没有网络
                    {
                        APP.showToast(R.string.tip_net_error);
                        APP.sendEmptyMessage(920002);
                    } else
                    {
                        if (mAbsChapters == null || mAbsChapters.isEmpty())
                        {
                            mMsgLiveData.postValue(3, APP.getString(R.string.tip_net_error));
                        }
                    }
                    return mAbsChapters;
                }

                // Cancelling the progress dialog sets isStop, which the listener and
                // onFinishChapList check before parsing or prompting.
                if (mFromUI)
                {
                    APP.showProgressDialog(APP.getString(R.string.refresh_tip), new APP.ProgressCancelListener()
                    {
                        @Override
                        public void onCancel(Object msg)
                        {
                            isStop = true;
                        }
                    }, null);
                }
                loadChapList_Online();
            }
        }
        return mAbsChapters;
    }

    /**
     * Background variant of getChapters: for a non-zero book id it loads the cache and then
     * requests newer chapters, without dialogs or a network check, and returns the cached list.
     */
    public ArrayList<ChapterItem> init()
    {
        mFromUI = false;
        int bid = mBook.mBookID;
        if (bid != 0)
        {
            loadChapList_Local();
            loadChapList_Online();
        }
        return mAbsChapters;
    }

    // 是否连载完结
    public boolean getIsCompleted()
    {
        // The check ignores case, so y or Y means completed, and a null or empty status means not
        // completed.
        return !TextUtils.isEmpty(mBookStatus) && mBookStatus.equalsIgnoreCase("Y");
    }

    /**
     * SAX handler that collects the list-level values and the chapter entries of one chapter-list
     * document. parseState holds the code of the element being read: startElement ORs a code in,
     * and endElement stores the buffered text under the exact current code, then clears that
     * code's bits.
     */
    class ChapterListHandler extends DefaultHandler2
    {

        /**
         * Stays 0 when the document has no vs element.
         */
        int chapListVersion;
        int chapListPvs = 0;
        /**
         * Stays -1 when the document has no ccv element, which callers treat as unknown.
         */
        int contentVersion = -1;
        ArrayList<ChapterItem> chapters;
        /**
         * Stays null when no bs element was read.
         */
        String bookStatus;
        private int parseState;
        private SerialEpubChapterItem currentChapter;
        private StringBuilder textBuffer;

        @Override
        public void startDocument() throws SAXException
        {
            // A fresh list and buffer are created per document, so a handler holds the result of a
            // single parse.
            chapters = new ArrayList<ChapterItem>();
            textBuffer = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            super.startElement(uri, localName, qName, attributes);
            // Text is collected per element, and clearing it here drops whitespace between tags.
            textBuffer.setLength(0);
            if (localName.compareTo(CHAPTER) == 0)
            {
                // A new cp resets the state, so leftover bits from the previous entry cannot
                // combine with the next element's code.
                parseState = 0;
                // The child elements fill this item, which is added to chapters when cp ends.
                currentChapter = new SerialEpubChapterItem("", 0);
                parseState |= STATUS_CHAPTER;
                return;
            }
            if (localName.compareTo(CHAPTER_STATUS) == 0)
            {
                parseState |= STATUS_CHAPTER_S;
                return;
            }
            if (localName.compareTo(CHAPTER_VERSION) == 0)
            {
                parseState |= STATUS_CHAPTER_V;
                return;
            }
            if (localName.compareTo(WORD_COUNT) == 0)
            {
                parseState |= STATUS_CHAPTER_W;
                return;
            }
            if (localName.compareTo(TITLE) == 0)
            {
                parseState |= STATUS_TITLE;
                return;
            }
            if (localName.compareTo(ID) == 0)
            {
                parseState |= STATUS_ID;
                return;
            }
            if (localName.compareTo(CHAPTER_COUNT) == 0)
            {
                parseState |= STATUS_CHAPTER_COUNT_OBJ;
                return;
            }
            if (localName.compareTo(CHAPTER_LIST_VERSION) == 0)
            {
                parseState |= STATUS_VERSION_OBJ;
                return;
            }
            if (localName.compareTo(CHAPTER_LIST_PVS) == 0)
            {
                parseState |= STATUS_PVS_OBJ;
                return;
            }
            if (localName.compareTo(CHAPTER_CONTENT_VERSION) == 0)
            {
                parseState |= STATUS_BOOK_CONTENT_OBJ;
                return;
            }
            if (localName.compareTo(BOOK_STATUS) == 0)
            {
                parseState |= STATUS_BOOK_STATUS_OBJ;
                return;
            }
            if (localName.compareTo(CHAPTER_LEV) == 0)
            {
                parseState |= STATUS_CHAPTER_LEV;
                return;
            }
            if (localName.compareTo(CHAPTER_CDU) == 0)
            {
                parseState |= STATUS_CHAPTER_CDU;
                return;
            }
            if (localName.compareTo(CHAPTER_CWC) == 0)
            {
                parseState |= STATUS_CHAPTER_CWC;
                return;
            }
            if (localName.compareTo(CHAPTER_CSZ) == 0)
            {
                parseState |= STATUS_CHAPTER_CSZ;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException
        {
            super.characters(ch, start, length);
            textBuffer.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            super.endElement(uri, localName, qName);

            // Values are stored only when the element had text; an empty element keeps the
            // default, e.g. an empty ccv leaves contentVersion at -1. Number fields go through
            // Integer.parseInt, so non-numeric text throws and fails the whole parse.
            if (textBuffer.length() > 0)
            {
                String value = textBuffer.toString();
                // Exact matches work because inside cp the state is just the child's code, e.g.
                // 0x10 | 0x11 = 0x11 for cn, and outside cp it is just the list-level code.
                if (parseState == STATUS_VERSION_OBJ)
                {
                    chapListVersion = Integer.parseInt(value);
                } else if (parseState == STATUS_PVS_OBJ)
                {
                    chapListPvs = Integer.parseInt(value);
                } else if (parseState == STATUS_BOOK_CONTENT_OBJ)
                {
                    // 章节正文版本
                    contentVersion = Integer.parseInt(value);
                } else if (parseState == STATUS_CHAPTER_COUNT_OBJ)
                {
                    // 总章节数不使用
                } else if (parseState == STATUS_BOOK_STATUS_OBJ)
                {

                    bookStatus = textBuffer.toString();
                } else if (parseState == STATUS_TITLE)
                {
                    currentChapter.mName = value;
                } else if (parseState == STATUS_ID)
                {
                    // Ids in the file are 1-based and the item index is 0-based, so id 1 becomes
                    // index 0.
                    currentChapter.setIndex(Integer.parseInt(value) - 1);
                } else if (parseState == STATUS_CS_OBJ)
                {
                    // Only the value 1 marks the chapter deleted, and empty text counts as 0.
                    currentChapter.setDeleted((!TextUtils.isEmpty(value) ? Integer.parseInt(value) : 0) == 1);
                } else if (parseState == STATUS_CV_OBJ)
                {
                    currentChapter.setEditVersion(Integer.parseInt(value));
                } else if (parseState == STATUS_WC_OBJ)
                {
                    currentChapter.mWordCount = Integer.parseInt(value);
                } else if (parseState == STATUS_CHAPTER_LEV)
                {
                    currentChapter.mLevel = Integer.parseInt(value);
                } else if (parseState == STATUS_CHAPTER_CDU)
                {
                    currentChapter.mChapFiles = value;
                } else if (parseState == STATUS_CHAPTER_CWC)
                {
                    currentChapter.mChapWords = value;
                } else if (parseState == STATUS_CHAPTER_CSZ)
                {
                    currentChapter.mChapSizes = value;
                }
                textBuffer.setLength(0);
            }

            // Clearing a per-chapter code drops the state to 0, since each code contains the 0x10
            // bit, e.g. 0x11 & ~0x11 = 0; the next child's OR restores the bits it needs.
            if (localName.compareTo(CHAPTER) == 0)
            {
                parseState &= ~STATUS_CHAPTER;
                // The entry is added even when some children were missing; those fields keep the
                // defaults of new SerialEpubChapterItem("", 0).
                chapters.add(currentChapter);
            } else if (localName.compareTo(CHAPTER_STATUS) == 0)
            {
                parseState &= ~STATUS_CHAPTER_S;
            } else if (localName.compareTo(CHAPTER_VERSION) == 0)
            {
                parseState &= ~STATUS_CHAPTER_V;
            } else if (localName.compareTo(WORD_COUNT) == 0)
            {
                parseState &= ~STATUS_CHAPTER_W;
            } else if (localName.compareTo(TITLE) == 0)
            {
                parseState &= ~STATUS_TITLE;
            } else if (localName.compareTo(ID) == 0)
            {
                parseState &= ~STATUS_ID;
            } else if (localName.compareTo(CHAPTER_COUNT) == 0)
            {
                parseState &= ~STATUS_CHAPTER_COUNT_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_VERSION) == 0)
            {
                parseState &= ~STATUS_VERSION_OBJ;
            } else if (localName.compareTo(CHAPTER_LIST_PVS) == 0)
            {
                parseState &= ~STATUS_PVS_OBJ;
            } else if (localName.compareTo(CHAPTER_CONTENT_VERSION) == 0)
            {
                parseState &= ~STATUS_BOOK_CONTENT_OBJ;
            } else if (localName.compareTo(BOOK_STATUS) == 0)
            {
                parseState &= ~STATUS_BOOK_STATUS_OBJ;
            } else if (localName.compareTo(CHAPTER_LEV) == 0)
            {
                parseState &= ~STATUS_CHAPTER_LEV;
            } else if (localName.compareTo(CHAPTER_CDU) == 0)
            {
                parseState &= ~STATUS_CHAPTER_CDU;
            } else if (localName.compareTo(CHAPTER_CWC) == 0)
            {
                parseState &= ~STATUS_CHAPTER_CWC;
            } else if (localName.compareTo(CHAPTER_CSZ) == 0)
            {
                parseState &= ~STATUS_CHAPTER_CSZ;
            }
        }
    }
}
