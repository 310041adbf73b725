package com.torbedor.iReader.read.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.ui.bean.EpubConvertError;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Turns the ad-landing (toufang) HTML of a book into an EPUB and opens it in a core of its own,
 * so the reader can take it over once it is ready. The HTML's h1/h2 headings start the chapters.
 * The conversion runs on a worker thread and ends with one message on the live data: what 1 on
 * success, what 3 with an {@link EpubConvertError} on failure.
 */
public class BookTypeManager {

    private static final String TAG = "BookTypeManager";

    public static final int MSG_CONVERT_SUCCESS = 1;
    public static final int MSG_CONVERT_FAIL = 3;

    /**
     * Greedy, so with several </body> tags the body runs to the last one.
     */
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Only h1 and h2. The backreference closes <h1> only on </h1>, and the reluctant group 2 stops
     * at the first matching close tag.
     */
    private static final Pattern HEADING = Pattern.compile("<h([12])[^>]*>(.*?)</h\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Strips tags only; entities such as &amp; are left as they are.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("<[^>]+>");

    /** Engine messages of this core go to the callback. */
    public interface MessageCallback {
        void onMessage(Message msg);
    }

    /** The core the converted book opens in; null when the engine could not build one. */
    public LayoutCore layoutCore;
    /** The converted book, set once the conversion has opened it. */
    public BaseBook book;
    /** Where the converted EPUB is written. */
    public String bookPath;

    private final String htmlPath;
    private final Handler handler;
    private MessageCallback messageCallback;
    private MsgLiveData<EpubConvertError> liveData;
    private MsgLiveData.MsgData<EpubConvertError> result;
    private Thread worker;
    /**
     * Volatile because release sets it on the caller's thread while the worker reads it.
     */
    private volatile boolean released;

    /**
     * @param path    the HTML file of the book
     * @param handler the handler engine messages are posted to; null posts them on the main
     *                thread to the message callback
     * @param host    the reader whose engine callbacks the core uses
     */
    public BookTypeManager(String path, Handler handler, BookBrowserFragment host) {
        this.htmlPath = path;
        this.bookPath = toEpubPath(path);
        // A handler passed in receives the engine messages itself, and the message callback is
        // never called through it.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                MessageCallback callback = messageCallback;
                if (callback != null) {
                    callback.onMessage(msg);
                }
            }
        };
        // Throwable, so a failing native load also leaves layoutCore null; startConvert then does
        // nothing.
        try {
            layoutCore = new LayoutCore(new JNIHandler() {
                @Override
                public Handler getHandler() {
                    return BookTypeManager.this.handler;
                }
            });
        } catch (Throwable e) {
            LOG.e(e);
            layoutCore = null;
        }
        // Does nothing while the core is null.
        setHost(host);
    }

    public void setMessageCallback(MessageCallback callback) {
        this.messageCallback = callback;
    }

    /** The reader that takes the core's engine callbacks and token loads. */
    public void setHost(BookBrowserFragment host) {
        if (host == null || layoutCore == null) {
            return;
        }
        layoutCore.setEventCallback(host);
        layoutCore.setTokenLoader(host);
    }

    /**
     * Starts the conversion. The chapter and page the reader shows are where the converted book
     * opens. A conversion already running or finished is not started again.
     */
    public synchronized void startConvert(final int chapterIndex, final int pageIndex, MsgLiveData<EpubConvertError> liveData) {
        this.liveData = liveData;
        // A finished outcome is posted again to the new live data, so a late caller still gets it,
        // and nothing runs twice.
        if (result != null) {
            post(result);
            return;
        }
        // Without a core there is nothing to open the book in, and no failure message is posted.
        if (worker != null || layoutCore == null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                convert(chapterIndex, pageIndex);
            }
        }, TAG);
        worker.start();
    }

    /**
     * Hands the conversion's outcome to new live data: at once when it has ended, else when it
     * ends.
     */
    public synchronized void resumeConvert(MsgLiveData<EpubConvertError> liveData) {
        if (liveData != null) {
            // A null keeps the earlier target.
            this.liveData = liveData;
        }
        if (result != null) {
            post(result);
        }
    }

    /** Stops listening: no more messages or outcome go to the reader. The core stays open for whoever took it over. */
    public void release() {
        // Set first, so a worker that finishes meanwhile posts nothing.
        released = true;
        messageCallback = null;
        // Under the lock, so it cannot interleave with the worker storing and posting its result.
        synchronized (this) {
            liveData = null;
        }
        if (worker != null) {
            // convert reads released, not the interrupt flag, so the interrupt alone does not end
            // it.
            worker.interrupt();
        }
    }

    /**
     * Runs on the worker. It stores one outcome unless release is seen after the open; once
     * released, post drops it.
     */
    private void convert(int chapterIndex, int pageIndex) {
        MsgLiveData.MsgData<EpubConvertError> data;
        try {
            String html = readHtml(htmlPath);
            // A missing file reads as null and counts as empty HTML.
            if (TextUtils.isEmpty(html)) {
                data = fail("empty_html", "no content in " + htmlPath);
            } else {
                // Every run rewrites the EPUB at bookPath.
                writeEpub(html, bookPath);
                BaseBook converted = BaseBook.createBook(bookPath);
                if (converted == null) {
                    data = fail("create_book", "no book for " + bookPath);
                } else {
                    converted.setCore(layoutCore);
                    int ret = converted.openBookIfClosed();
                    // After release nothing is stored and worker stays set, so startConvert will
                    // not start another run.
                    if (released) {
                        return;
                    }
                    // A negative return still counts as success when the core reports the book
                    // open.
                    if (ret < 0 && !layoutCore.isBookOpened()) {
                        data = fail("open_book", "open returned " + ret);
                    } else {
                        if (chapterIndex >= 0) {
                            // A negative page index becomes 0. A negative chapter skips the jump,
                            // so the book opens where the core puts it.
                            layoutCore.onGotoPageByChapterPageIndex(chapterIndex, Math.max(pageIndex, 0));
                        }
                        // book is set before the success result is published, so a listener of
                        // message 1 finds it.
                        book = converted;
                        data = new MsgLiveData.MsgData<>(MSG_CONVERT_SUCCESS, null, null);
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable, OutOfMemoryError included, becomes a "convert" failure; a null
            // message reads "null".
            LOG.e(e);
            data = fail("convert", String.valueOf(e.getMessage()));
        }
        // Stored under the same lock as startConvert and resumeConvert, so a caller sees either a
        // running worker or a result, never neither.
        synchronized (this) {
            result = data;
            worker = null;
            post(data);
        }
    }

    private MsgLiveData.MsgData<EpubConvertError> fail(String reason, String detail) {
        // The reason is both the error's reason and the message's third field.
        return new MsgLiveData.MsgData<>(MSG_CONVERT_FAIL, new EpubConvertError(reason, detail), reason);
    }

    private void post(MsgLiveData.MsgData<EpubConvertError> data) {
        // Every caller holds the lock; the target is read once.
        MsgLiveData<EpubConvertError> target = liveData;
        if (target != null && !released) {
            target.postValue(data);
        }
    }

    private static String toEpubPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // Only a dot after the last slash counts as an extension: /a/c.html becomes /a/c.epub,
        // /a.b/c becomes /a.b/c.epub. An empty path is returned unchanged.
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return (dot > slash ? path.substring(0, dot) : path) + ".epub";
    }

    private static String readHtml(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // The whole file is read into memory and decoded as UTF-8, whatever charset the HTML
        // declares.
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** One chapter: its title and its XHTML body. */
    private static final class Chapter {
        final String title;
        final String body;

        Chapter(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }

    /** Splits the HTML body at its h1/h2 headings; text before the first heading is a chapter too. */
    static List<Chapter> splitChapters(String html) {
        Matcher bodyMatcher = BODY.matcher(html);
        // Without a body tag the whole HTML is split, head included.
        String body = bodyMatcher.find() ? bodyMatcher.group(1) : html;
        Matcher titleMatcher = TITLE.matcher(html);
        String bookTitle = titleMatcher.find() ? plain(titleMatcher.group(1)) : "";
        List<Chapter> chapters = new ArrayList<>();
        Matcher heading = HEADING.matcher(body);
        int start = -1;
        String title = null;
        // Offset of the first heading; the text before it is the lead.
        int lead = 0;
        while (heading.find()) {
            if (start < 0) {
                lead = heading.start();
            } else {
                // A chapter runs from its own heading, which it includes, up to the next heading.
                chapters.add(new Chapter(title, body.substring(start, heading.start())));
            }
            start = heading.start();
            title = plain(heading.group(2));
        }
        // With no heading the whole body is one chapter, titled with the book title.
        if (start < 0) {
            chapters.add(new Chapter(bookTitle, body));
            return chapters;
        }
        chapters.add(new Chapter(title, body.substring(start)));
        // The lead becomes the first chapter only if text is left after the tags are stripped.
        // Example: "<p>x</p><h1>A</h1>a<h2>B</h2>b" gives three chapters: the book title with
        // "<p>x</p>", then A and B.
        if (!TextUtils.isEmpty(plain(body.substring(0, lead)))) {
            chapters.add(0, new Chapter(bookTitle, body.substring(0, lead)));
        }
        return chapters;
    }

    private static String plain(String html) {
        return html == null ? "" : TAG_PATTERN.matcher(html).replaceAll("").trim();
    }

    private static String escape(String text) {
        // & is replaced first, so the entities added after it are not escaped twice.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void writeEpub(String html, String epubPath) throws IOException {
        List<Chapter> chapters = splitChapters(html);
        Matcher titleMatcher = TITLE.matcher(html);
        // The same title splitChapters reads; without a title tag dc:title is empty.
        String bookTitle = titleMatcher.find() ? plain(titleMatcher.group(1)) : "";
        File out = new File(epubPath);
        // Written to a .tmp file and renamed at the end, so a write that throws leaves any earlier
        // EPUB in place.
        File tmp = new File(epubPath + ".tmp");
        FILE.delete(tmp.getAbsolutePath());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp))) {
            // The mimetype entry comes first and is stored uncompressed, as EPUB requires.
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry mime = new ZipEntry("mimetype");
            mime.setMethod(ZipEntry.STORED);
            mime.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            mime.setCrc(crc.getValue());
            zip.putNextEntry(mime);
            zip.write(mimetype);
            zip.closeEntry();

            // full-path has to match the content.opf entry written below.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>"
                    + "</container>");

            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder navPoints = new StringBuilder();
            for (int i = 0; i < chapters.size(); i++) {
                Chapter chapter = chapters.get(i);
                // Ids and file names count from 1: chapter1.xhtml, chapter2.xhtml and so on.
                String id = "chapter" + (i + 1);
                String name = id + ".xhtml";
                // An untitled chapter is labelled with its number, for example "1".
                String title = TextUtils.isEmpty(chapter.title) ? String.valueOf(i + 1) : chapter.title;
                // The body goes in as the HTML it came as; only the title is escaped.
                put(zip, "OEBPS/" + name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + escape(title) + "</title></head>"
                        + "<body>" + chapter.body + "</body></html>");
                manifest.append("<item id=\"").append(id).append("\" href=\"").append(name)
                        .append("\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"").append(id).append("\"/>");
                // playOrder follows the spine order, from 1.
                navPoints.append("<navPoint id=\"nav").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\">")
                        .append("<navLabel><text>").append(escape(title)).append("</text></navLabel>")
                        .append("<content src=\"").append(name).append("\"/></navPoint>");
            }
            // The ncx item has to be in the manifest for spine toc="ncx". The EPUB path is the
            // unique identifier, here and as dtb:uid in toc.ncx.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + escape(bookTitle) + "</dc:title>"
                    + "<dc:identifier id=\"bookid\">" + escape(epubPath) + "</dc:identifier><dc:language>zh</dc:language></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest + "</manifest>"
                    + "<spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                    + "<head><meta name=\"dtb:uid\" content=\"" + escape(epubPath) + "\"/></head>"
                    + "<docTitle><text>" + escape(bookTitle) + "</text></docTitle>"
                    + "<navMap>" + navPoints + "</navMap></ncx>");
        }
        // The old file is removed first, because renameTo may not replace an existing file.
        FILE.delete(out.getAbsolutePath());
        // If the rename fails, the new book stays in the .tmp file and the conversion fails.
        if (!tmp.renameTo(out)) {
            throw new IOException("rename " + tmp + " to " + out);
        }
    }

    private static void put(ZipOutputStream zip, String name, String content) throws IOException {
        // The default method compresses the entry; only mimetype above is stored.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
