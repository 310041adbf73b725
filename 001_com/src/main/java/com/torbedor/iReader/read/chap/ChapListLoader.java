/*
 * Keeps each magazine's chapter list cached as an XML file and refreshes it from the server.
 * refresh and getCachedChapList parse the cached file with the SAX handler ChapListResult and
 * report the result to listener. requestUpdate downloads a list into a temp file beside the cache
 * and parses both files. writeMergedResult then merges them, writes the merged XML to the temp
 * path and renames it over the cache, and notifyUpdate reports to updateListener. All of these
 * share magazineId, filePath, tempPath and channel, and cancel() sets a flag that suppresses later
 * callbacks and the final rename.
 */
package com.torbedor.iReader.read.chap;

import android.util.Xml;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xmlpull.v1.XmlSerializer;

/**
 * One instance follows one magazine request at a time: each entry point overwrites magazineId and
 * filePath, and requestUpdate cancels the previous download before it starts a new one.
 */
public class ChapListLoader {
    /**
     * Appended to the cache path to name the temp file, which first receives the download and
     * later the merged output before that output is renamed over the cache.
     */
    private static final String IFIX_SUFFIX                = ".ifix";


    /**
     * Lets refresh start only one background cache read at a time; it is volatile because the
     * worker thread clears it.
     */
    private volatile boolean requesting                       = false;
    /**
     * Set by cancel(). While it is true, notifications, parseFile and the merge/rename are all
     * skipped; requestUpdate clears it again after cancelling the previous request.
     */
    private boolean cancelled;
    /**
     * Receives results read from the cache and every error, including errors that come up on the
     * update path.
     */
    private ChapListListener listener;
    /**
     * Receives only results of a finished download, with a final flag telling whether the server
     * version went up.
     */
    private ChapListListener updateListener;
    /**
     * Reported in every callback; getCachedChapList, requestUpdate and refresh each overwrite it.
     */
    private int magazineId;
    /**
     * The download in flight; cancel() stops it and sets this to null.
     */
    private HttpChannel channel;
    /**
     * Assigned only in requestUpdate, yet parseFile deletes this path on a missing or failed file,
     * so it also holds the last request's temp path between requests.
     */
    private String tempPath;
    private String filePath;


    private String getChapListPath(int bookId) {
        return PATH.getChapListPathName_New(bookId);
    }

    /**
     * Example with the fallback endpoint, which has no '?': bookId 12, pageNo 3, ver 5 give
     * "...getMagazineByVersion?dt=xml&m_id=12&v_id=3&vs=5", which then passes through
     * URL.appendURLParam.
     */
    private String buildUrl(int bookId, int pageNo, int ver) {
        StringBuilder sb = new StringBuilder();
        String url = MagazineUpdateChecker.getMagicUpdateUrl();
        // Falls back to the fixed endpoint when the update checker supplies no URL.
        if (StringUtil.isEmpty(url)) {
            url = "http://cps.reader.example/cps/v1/getMagazineByVersion";
        }
        sb.append(url);
        // Adds the query separator only when the base URL does not already have one.
        if (!url.contains("?")) {
            sb.append("?");
        }
        sb.append("dt=xml");
        sb.append("&m_id=").append(bookId);
        sb.append("&v_id=").append(pageNo);
        sb.append("&vs=").append(ver);
        return URL.appendURLParam(sb.toString());
    }

    /**
     * A null result, from a missing, cancelled or unparsable cache, becomes an error with an empty
     * message; otherwise the parsed code, newest record and items go to listener.
     */
    private void notifyListener(ChapListResult result) {
        if (result == null) {
            notifyError("");
        } else if (listener != null) {
            if (cancelled) {// 状态已改，不用重新绘制图书列表
                return;
            }
            listener.onChapListLoaded(result.code, magazineId, result.newest, result.items, false, "", false);
        }
    }

    /**
     * Goes to listener only, even when notifyUpdate calls it, so updateListener never sees errors.
     */
    private void notifyError(String msg) {
        if (cancelled) {// 状态已改，不用重新绘制图书列表
            return;
        }

        if (listener != null) {
            listener.onChapListLoaded("", magazineId, null, null, false, msg, false);
        }
    }


    /**
     * Builds the new cache from the downloaded result and the current cache result, writes it to
     * tempPath as XML in the same tag layout ChapListResult reads, then renames it onto filePath.
     */
    private void writeMergedResult(ChapListResult subResult, ChapListResult oldResult) {
        if (subResult == null) {
            return;
        }
        if (cancelled) {
            return;
        }
        // A reply with no bk entries returns here and leaves the cache untouched, so an empty
        // reply never clears the chapters already stored.
        if (subResult.items != null && subResult.items.size() == 0) {
            return;
        }
        // This is null only when the reply had no newest element at all; an empty newest element
        // still makes a record, because startElement creates it.
        ChapterRecord newest = subResult.newest;

        // merge old data && subResult
        ArrayList<ChapterRecord> mergedArray = new ArrayList<ChapterRecord>();
        if (oldResult != null) {
            if (oldResult.items != null && !oldResult.items.isEmpty()) { /*之前有数据*/
                // Old items are kept only when both lists carry the same ver text, and the new
                // ones are appended after them without removing duplicates. Example: old "a" with
                // 10 items and new "a" with 2 gives 12; new "b" with 2 gives just those 2.
                if (subResult.version.equals(oldResult.version)) {
                    mergedArray.addAll(oldResult.items);
                }
            }
        }

        if (subResult.items != null && !subResult.items.isEmpty()) {
            // newest items
            mergedArray.addAll(subResult.items);
        }

        // sub result doesn't contain the latest
        if (newest == null && oldResult != null) {
            newest = oldResult.newest;
        }

        // final result lenth
        final int count = mergedArray.size();

        // serialize merged result into temp file
        if (count == 0) {
            return;
        }

        FileOutputStream out = null;
        try {
            // tempPath still holds the downloaded file, but its contents are already parsed into
            // subResult, so overwriting it here loses nothing.
            File tempFile = new File(tempPath);
            tempFile.createNewFile();

            out = new FileOutputStream(tempFile);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", false);
            // The msg element is always written empty, and code and vs come from the download, so
            // the next requestUpdate sends this server version as vs.
            serializer.startTag(null, ChapListResult.TAG_RESULT);
            serializer.startTag(null, ChapListResult.TAG_CODE);
            serializer.text(subResult.code);
            serializer.endTag(null, ChapListResult.TAG_CODE);
            serializer.startTag(null, ChapListResult.TAG_MSG);
            serializer.text("");
            serializer.endTag(null, ChapListResult.TAG_MSG);
            serializer.startTag(null, ChapListResult.TAG_VS);
            serializer.text(String.valueOf(subResult.sourceVersion));
            serializer.endTag(null, ChapListResult.TAG_VS);
            serializer.startTag(null, ChapListResult.TAG_VER);
            serializer.text(subResult.version == null ? "" : subResult.version);
            serializer.endTag(null, ChapListResult.TAG_VER);

            serializer.startTag(null, ChapListResult.TAG_NEWEST);
            // With no newest record the element is written empty; parsing it back gives a record
            // whose vid and dt were never set.
            if (newest != null) {
                serializer.startTag(null, ChapListResult.TAG_VID);
                serializer.text(newest.vid);
                serializer.endTag(null, ChapListResult.TAG_VID);
                serializer.startTag(null, ChapListResult.TAG_DT);
                serializer.text(newest.dt);
                serializer.endTag(null, ChapListResult.TAG_DT);
            }
            serializer.endTag(null, ChapListResult.TAG_NEWEST);


            serializer.startTag(null, ChapListResult.TAG_DATA);

            // print merged result into temp file
            for (int i = 0; i < count; ++i) {
                ChapterRecord item = mergedArray.get(i);

                serializer.startTag(null, ChapListResult.TAG_BOOK);

                serializer.startTag(null, ChapListResult.TAG_BID);
                // Every field where StringUtil.isEmpty holds is written as an empty element. When
                // parsed again, that element leaves the buffer empty, so the field is not
                // assigned.
                serializer.text(StringUtil.isEmpty(item.bid) ? "" : item.bid);
                serializer.endTag(null, ChapListResult.TAG_BID);

                serializer.startTag(null, ChapListResult.TAG_NAME);
                serializer.text(StringUtil.isEmpty(item.name) ? "" : item.name);
                serializer.endTag(null, ChapListResult.TAG_NAME);

                serializer.startTag(null, ChapListResult.TAG_DISPLAY_NAME);
                serializer.text(StringUtil.isEmpty(item.displayName) ? "" : item.displayName);
                serializer.endTag(null, ChapListResult.TAG_DISPLAY_NAME);

                serializer.startTag(null, ChapListResult.TAG_VID);
                serializer.text(StringUtil.isEmpty(item.vid) ? "" : item.vid);
                serializer.endTag(null, ChapListResult.TAG_VID);

                serializer.startTag(null, ChapListResult.TAG_DT);
                serializer.text(StringUtil.isEmpty(item.dt) ? "" : item.dt);
                serializer.endTag(null, ChapListResult.TAG_DT);

                serializer.startTag(null, ChapListResult.TAG_PIC);
                serializer.text(StringUtil.isEmpty(item.pic) ? "" : item.pic);
                serializer.endTag(null, ChapListResult.TAG_PIC);

                serializer.endTag(null, ChapListResult.TAG_BOOK);
            }


            serializer.endTag(null, ChapListResult.TAG_DATA);
            serializer.endTag(null, ChapListResult.TAG_RESULT);
            serializer.endDocument();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released even when serialization throws.
            FILE.close(out);
        }

        // file operations
        if (cancelled) {
            return;
        }
        // Because of the cancel check just above, a request cancelled during writing leaves the
        // previous cache file in place.
        FILE.rename(tempPath, filePath);
        FILE.delete(tempPath);
    }

    /**
     * The final flag is true when there was no old result or the server version rose. Example: old
     * vs 3 and new vs 4 gives true; requestUpdate already sets oldData to null in that case, so
     * the flag is true either way.
     */
    private void notifyUpdate(ChapListResult newData, ChapListResult oldData) {
        if (newData == null) {
            notifyError("");
        } else if (updateListener != null) {
            if (cancelled) {// 状态已改，不用重新绘制图书列表
                return;
            }
            updateListener.onChapListLoaded(newData.code, magazineId, newData.newest, newData.items, false, "",
                    oldData == null || newData.sourceVersion > oldData.sourceVersion);
        }
    }


    /**
     * Both the SAX handler and the parsed result. startElement ORs each known tag's flag into
     * parseState and endElement clears it, so the whole mask records the nesting; text is stored
     * by comparing that mask with composed constants.
     */
    protected class ChapListResult extends DefaultHandler2 {

        private static final String TAG_VER = "ver";
        private static final String TAG_RESULT = "result";
        private static final String TAG_CODE = "code";
        private static final String TAG_MSG = "msg";

        private final static String TAG_BODY = "body";
        private final static String TAG_DATA = "data";
        private final static String TAG_BOOK = "bk";
        private final static String TAG_BID = "bid";
        private final static String TAG_NAME = "name";
        private final static String TAG_VID = "vid";
        private final static String TAG_PIC = "pic";
        private final static String TAG_DT = "dt";
        private final static String TAG_NEWEST = "newest";
        private final static String TAG_VS = "vs";
        private final static String TAG_DISPLAY_NAME = "displayName";

        /**
         * Container flags are small values. FLAG_NEWEST (0x03) and FLAG_VS (0x05) share bits with
         * FLAG_CODE, FLAG_DATA and FLAG_VER, so these states are told apart only by exact
         * comparison of the whole mask, and vs text is matched by element name.
         */
        private final static int FLAG_CODE = 0x01;
        private final static int FLAG_DATA = 0x02;
        private final static int FLAG_NEWEST = 0x03;
        private final static int FLAG_VER = 0x04;
        private final static int FLAG_VS = 0x05;
        private final static int FLAG_BOOK = 0x10;

        /**
         * Field flags are multiples of 0x100, so they sit above every container bit and can be
         * combined with them.
         */
        private final static int FLAG_BID = 0x100;
        private final static int FLAG_VID = 0x0200;
        private final static int FLAG_NAME = 0x300;
        private final static int FLAG_DT = 0x400;
        private final static int FLAG_PIC = 0x500;
        private final static int FLAG_DISPLAY_NAME = 0x600;

        /**
         * Example: inside newest, opening vid gives 0x03 | 0x200 = 0x203.
         */
        private final static int FLAG_NEWEST_VID = FLAG_NEWEST | FLAG_VID;
        private final static int FLAG_NEWEST_DT = FLAG_NEWEST | FLAG_DT;

        // book fields are nested in <data><bk>
        private final static int FLAG_BK_BID = FLAG_BID | FLAG_BOOK | FLAG_DATA;
        /**
         * Example: the state after data, bk and name open is 0x02 | 0x10 | 0x300 = 0x312, which
         * matches only a name inside a book entry.
         */
        private final static int FLAG_BK_NAME = FLAG_NAME | FLAG_BOOK | FLAG_DATA;
        private final static int FLAG_BK_VID = FLAG_VID | FLAG_BOOK | FLAG_DATA;
        private final static int FLAG_BK_DT = FLAG_DT | FLAG_BOOK | FLAG_DATA;
        private final static int FLAG_BK_PIC = FLAG_PIC | FLAG_BOOK | FLAG_DATA;
        private final static int FLAG_BK_DISPLAY_NAME = FLAG_DISPLAY_NAME | FLAG_BOOK | FLAG_DATA;

        protected String code = "";
        private String version = "";
        protected ArrayList<ChapterRecord> items = new ArrayList<ChapterRecord>();
        // latest
        private ChapterRecord newest;
        // source service version
        private int sourceVersion = 0;
        // tag state flag
        private int parseState;
        // current book item
        private ChapterRecord currentItem;
        // temp buffer for characters()
        private StringBuilder textBuffer = new StringBuilder();

        /**
         * Only parseFile creates instances, one for each file it parses.
         */
        private ChapListResult() {
        }

        /**
         * SAX can split one element's text across several calls, so the pieces are collected until
         * endElement.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            textBuffer.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);

            // element text to string
            if (textBuffer.length() > 0) {
                String text = textBuffer.toString();
                // Matches only the exact state 0x01, so a code element nested inside any other
                // tracked element is ignored.
                if (parseState == FLAG_CODE) {
                    code = text;
                } else if (localName.compareTo(TAG_VS) == 0) {
                    try {
                        sourceVersion = Integer.parseInt(text);
                    } catch (Exception e) {
                        sourceVersion = 0;
                    }
                } else if (parseState == FLAG_NEWEST_DT) {
                    // newest is not null here, because opening the newest element created it.
                    newest.dt = text;
                } else if (parseState == FLAG_NEWEST_VID) {
                    newest.vid = text;
                } else if (parseState == FLAG_BK_BID) {
                    // currentItem was created when the enclosing bk element opened.
                    currentItem.bid = text;
                } else if (parseState == FLAG_BK_DT) {
                    currentItem.dt = text;
                } else if (parseState == FLAG_BK_NAME) {
                    currentItem.name = text;
                } else if (parseState == FLAG_BK_VID) {
                    currentItem.vid = text;
                } else if (parseState == FLAG_BK_PIC) {
                    currentItem.pic = text;
                } else if (parseState == FLAG_VER) {
                    version = text;
                } else if (parseState == FLAG_BK_DISPLAY_NAME) {
                    currentItem.displayName = text;
                }
                textBuffer.setLength(0);
            }
            // state set end
            if (localName.compareTo(TAG_VER) == 0) {
                parseState &= ~FLAG_VER;
            } else if (localName.compareTo(TAG_CODE) == 0) {
                parseState &= ~FLAG_CODE;
            } else if (localName.compareTo(TAG_VS) == 0) {
                parseState &= ~FLAG_VS;
            } else if (localName.compareTo(TAG_NEWEST) == 0) {
                parseState &= ~FLAG_NEWEST;
            } else if (localName.compareTo(TAG_BOOK) == 0) {
                parseState &= ~FLAG_BOOK;
                // A book is added to items only when its closing tag is reached, so items follow
                // document order.
                items.add(currentItem);
            } else if (localName.compareTo(TAG_BID) == 0) {
                parseState &= ~FLAG_BID;
            } else if (localName.compareTo(TAG_NAME) == 0) {
                parseState &= ~FLAG_NAME;
            } else if (localName.compareTo(TAG_VID) == 0) {
                parseState &= ~FLAG_VID;
            } else if (localName.compareTo(TAG_DT) == 0) {
                parseState &= ~FLAG_DT;
            } else if (localName.compareTo(TAG_PIC) == 0) {
                parseState &= ~FLAG_PIC;
            } else if (localName.compareTo(TAG_DATA) == 0) {
                parseState &= ~FLAG_DATA;
            } else if (localName.compareTo(TAG_DISPLAY_NAME) == 0) {
                parseState &= ~FLAG_DISPLAY_NAME;
            }
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Clearing the buffer at each opening tag drops whitespace and any parent text that
            // came before a child element.
            textBuffer.setLength(0);
            if (localName.compareTo(TAG_VER) == 0) {
                parseState |= FLAG_VER;
            } else if (localName.compareTo(TAG_CODE) == 0) {
                parseState |= FLAG_CODE;
            } else if (localName.compareTo(TAG_VS) == 0) {
                parseState |= FLAG_VS;
            } else if (localName.compareTo(TAG_NEWEST) == 0) {
                // Each newest element replaces the previous record, so the last one in the
                // document wins.
                newest = new ChapterRecord();
                parseState |= FLAG_NEWEST;
            } else if (localName.compareTo(TAG_BOOK) == 0) {
                currentItem = new ChapterRecord();
                parseState |= FLAG_BOOK;
            } else if (localName.compareTo(TAG_BID) == 0) {
                parseState |= FLAG_BID;
            } else if (localName.compareTo(TAG_NAME) == 0) {
                parseState |= FLAG_NAME;
            } else if (localName.compareTo(TAG_VID) == 0) {
                parseState |= FLAG_VID;
            } else if (localName.compareTo(TAG_DT) == 0) {
                parseState |= FLAG_DT;
            } else if (localName.compareTo(TAG_PIC) == 0) {
                parseState |= FLAG_PIC;
            } else if (localName.compareTo(TAG_DATA) == 0) {
                parseState |= FLAG_DATA;
            } else if (localName.compareTo(TAG_DISPLAY_NAME) == 0) {
                parseState |= FLAG_DISPLAY_NAME;
            }
        }
    }


    /**
     * Returns null when cancelled, when the file is missing, or when parsing fails. In the missing
     * and failed cases it also deletes tempPath, even when the file being parsed is the cache.
     */
    private ChapListResult parseFile(String file) {
        ChapListResult listResult = null;
        if (cancelled) {
            return null;
        }
        if (FILE.isExist(file)) {

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which is the only name the
            // handler compares.
            factory.setNamespaceAware(true);
            InputStream istream = null;
            try {
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlReader = parser.getXMLReader();
                try {
                    // Turns off resolution of external entities; a parser that lacks these
                    // features throws, and parsing goes on without them.
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                    // parser does not support these features
                }
                listResult = new ChapListResult();
                istream = new FileInputStream(file);
                // The handler fills its own fields, so the handler object itself is returned as
                // the result.
                xmlReader.setContentHandler(listResult);
                xmlReader.parse(new InputSource(istream));
            } catch (IOException e) {
                e.printStackTrace();
                notifyError("--ParserConfigurationException--");
                listResult = null;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                notifyError("--ParserConfigurationException--");
                listResult = null;
            } catch (SAXException e) {
                e.printStackTrace();
                notifyError("--SAXException--");
                listResult = null;
            } finally {
                FILE.close(istream);
            }
            if (listResult == null) {
                FILE.delete(tempPath);
            }
        } else {
            FILE.delete(tempPath);
        }
        return listResult;
    }

    /**
     * Synchronized with the listener setters. The HTTP callback can still run after this call, so
     * the cancelled flag is what makes the later steps stop.
     */
    public synchronized void cancel() {
        cancelled = true;
        if (channel != null) {
            channel.cancel();
        }
        channel = null;
    }

    public synchronized void setListener(ChapListListener listener) {
        this.listener = listener;
    }

    public synchronized void setUpdateListener(ChapListListener listener) {
        this.updateListener = listener;
    }

    /**
     * Runs on the caller's thread. It also sets magazineId and filePath, which later notifications
     * and requestUpdate depend on.
     */
    public ChapListResult getCachedChapList(int bookId) {
        magazineId = bookId;
        filePath = getChapListPath(bookId);
        return parseFile(filePath);
    }

    /**
     * Returns at once when Device reports no network. Otherwise it starts a download whose
     * completion merges into the cache and notifies updateListener.
     */
    public void requestUpdate(int bookId, int ver) {
        if (Device.getNetType() == -1) {
            // no network
            return;
        }
        magazineId = bookId;
        filePath = getChapListPath(bookId);
        // Without a cache file the caller's ver is replaced by 0.
        if (!FILE.isExist(filePath)) {
            ver = 0;
        }
        tempPath = filePath + IFIX_SUFFIX;

        // Removes any leftover temp file before downloading into that path again.
        FILE.delete(tempPath);

        // Stops any earlier download; the flag is cleared afterwards so this request's own
        // callbacks are not suppressed.
        cancel();
        cancelled = false;
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object obj) {

                switch (event) {
                    // The error is posted to the application's main handler, while the completion
                    // case below calls the listeners directly on the thread that delivers the
                    // event.
                    case 0: // error
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                notifyError("HTTP.EVENT_ON_ERROR");
                            }
                        });

                        break;
                    case 7: // download finished
                        // The download is parsed first. Parsing a missing cache next deletes
                        // tempPath, but subResult is already in memory and writeMergedResult
                        // writes the file again.
                        ChapListResult subResult = parseFile(tempPath);
                        ChapListResult oldResult = parseFile(filePath);
                        try {
                            // A higher server version deletes the cache and drops the old result,
                            // so the download replaces the list instead of extending it. If either
                            // parse returned null, this comparison throws, the catch swallows it
                            // and oldResult stays as it was.
                            if (subResult.sourceVersion > oldResult.sourceVersion) {
                                FILE.delete(filePath);
                                oldResult = null;
                            }
                        } catch (Throwable e) {
                            // ignore
                        }
                        writeMergedResult(subResult, oldResult);

                        notifyUpdate(subResult, oldResult);
                        break;
                }
            }
        });
        // The cached result provides the server version sent as vs; it is 0 when there is no
        // cache.
        ChapListResult result = parseFile(filePath);
        // cancel() from another thread may already have set channel to null.
        if (channel != null) {
            // The caller's ver is passed as buildUrl's pageNo, so it ends up in v_id, and the
            // cached source version goes into vs.
            channel.getUrlFile(buildUrl(bookId, ver, result != null ? result.sourceVersion : 0), tempPath);
        }
    }

    /**
     * Reads the cache on a new thread and reports the result to listener. A call made while a read
     * is still running only updates magazineId and filePath and returns.
     */
    public synchronized void refresh(int bookId) {
        magazineId = bookId;
        filePath = getChapListPath(bookId);
        if (requesting) {
            return;
        }
        requesting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses magazineId as it is when the thread runs, so a later refresh can change
                // which magazine this thread reads.
                notifyListener(getCachedChapList(magazineId));
                // Cleared only after the listener returns, so calls made during notification are
                // also skipped.
                requesting = false;
            }
        }).start();
    }
}
