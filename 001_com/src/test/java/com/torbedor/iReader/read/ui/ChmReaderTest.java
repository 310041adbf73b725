package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.ChmBook;
import com.torbedor.iReader.read.ui.chap.ChapterListController;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.vellelor.iReaderFree.R;

/** The CHM reader opens a CHM archive and shows its pages through the app's local page server. */
@RunWith(RobolectricTestRunner.class)
public class ChmReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The page is plain ASCII, so its bytes come back unchanged when the test fetches it as
     * ISO-8859-1.
     */
    private static final String PAGE = "<html><body><p>Chapter one of the help book.</p></body></html>";
    /**
     * A sitemap with one entry, named "Chapter one", that points at index.htm; the book's chapter
     * list is expected to hold exactly that entry.
     */
    private static final String TOC = "<HTML><BODY>\n<UL>\n<LI> <OBJECT type=\"text/sitemap\">\n"
            + "<param name=\"Name\" value=\"Chapter one\">\n<param name=\"Local\" value=\"index.htm\">\n"
            + "</OBJECT>\n</UL>\n</BODY></HTML>\n";

    @Test
    public void chmReaderOpensTheArchiveAndShowsItsHomePage() throws Exception {
        ReaderTestSetup.roomOnDisk();
        File chm = folder.newFile("help.chm");
        // A LinkedHashMap keeps the files in the order they are put when handed to the writer.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("/index.htm", PAGE.getBytes(StandardCharsets.US_ASCII));
        files.put("/toc.hhc", TOC.getBytes(StandardCharsets.US_ASCII));
        ChmFileWriter.write(chm, files);

        Intent intent = new Intent().putExtra("FilePath", chm.getPath());
        Activity_BookBrowser_HTML reader = Robolectric.buildActivity(Activity_BookBrowser_HTML.class, intent).setup().get();
        // The archive is read on a worker thread; the reader hears back on its handler.
        WebView page = null;
        // Polls up to 100 times at 20 ms, so about two seconds at most, until the web view exists
        // and has been given a URL.
        for (int i = 0; i < 100 && (page == null || shadowOf(page).getLastLoadedUrl() == null); i++) {
            Thread.sleep(20);
            // Runs the messages the worker posted to the main looper; without this the reader
            // never hears back and no URL is loaded.
            shadowOf(Looper.getMainLooper()).idle();
            page = find(reader.getWindow().getDecorView());
        }

        assertFalse(reader.isFinishing());
        assertNotNull(page);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL is the failure message; the port is chosen at run time, so only the loopback
        // prefix and the home page name are checked.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/index.htm"));
        // A real HTTP request shows the local server serves the archive's page, not just that the
        // web view was pointed at it.
        assertTrue(fetch(url).contains("Chapter one of the help book."));
        // Read through reflection by the field name "book"; renaming that field breaks this test.
        ChmBook book = org.robolectric.util.ReflectionHelpers.getField(reader, "book");
        assertEquals(1, book.loadChapters(false).size());
        assertEquals("Chapter one", book.loadChapters(false).get(0).mName);
    }

    @Test
    public void fileThatIsNoChmArchiveClosesTheReaderWithOpenFailure() throws Exception {
        // The file exists and ends in .chm, but its content is no CHM archive.
        File chm = folder.newFile("broken.chm");
        try (FileOutputStream out = new FileOutputStream(chm)) {
            out.write("not a help file".getBytes(StandardCharsets.US_ASCII));
        }

        Intent intent = new Intent().putExtra("FilePath", chm.getPath());
        Activity_BookBrowser_HTML reader = Robolectric.buildActivity(Activity_BookBrowser_HTML.class, intent).setup().get();
        // Stops as soon as the reader finishes, or after about two seconds.
        for (int i = 0; i < 100 && !reader.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(reader.isFinishing());
        assertTrue(ShadowToast.showedToast(reader.getString(R.string.tip_openbook_fail)));
    }

    @Test
    public void bookmarkLongPressInTheContentsWindowShowsTheBookmarkMenuAndDeletes() throws Exception {
        ReaderTestSetup.roomOnDisk();
        File chm = folder.newFile("marks.chm");
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("/index.htm", PAGE.getBytes(StandardCharsets.US_ASCII));
        files.put("/toc.hhc", TOC.getBytes(StandardCharsets.US_ASCII));
        ChmFileWriter.write(chm, files);
        Activity_BookBrowser_HTML reader = Robolectric.buildActivity(Activity_BookBrowser_HTML.class,
                new Intent().putExtra("FilePath", chm.getPath())).setup().get();
        ChmBook book = null;
        // Waits until the book has a database id (mID above zero), because the bookmark below is
        // stored against that id.
        for (int i = 0; i < 100 && (book == null || book.getBookItem().mID <= 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            book = org.robolectric.util.ReflectionHelpers.getField(reader, "book");
        }
        BookMark mark = new BookMark();
        mark.mBookID = book.getBookItem().mID;
        mark.mPositon = "index.htm";
        mark.mSummary = "Chapter one";
        mark.mDate = System.currentTimeMillis();
        // Minus one means the insert failed, and the list would then have nothing to long-press.
        assertTrue(DBAdapter.getInstance().insertBookMark(mark) != -1);

        // menu item 5 opens the contents window; its bookmark list is long-pressed
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(reader, "showChapterList");
        shadowOf(Looper.getMainLooper()).idle();
        ChapterListController contents = org.robolectric.util.ReflectionHelpers.getField(reader, "chapterWindow");
        ViewGroup marks = org.robolectric.util.ReflectionHelpers.getField(contents, "bookmarkPager");
        ListView list = marks.findViewById(R.id.list_id);
        // Calls the listener directly with a null view; this works only as long as the listener
        // does not use its view argument.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof ZYDialog && menu.isShowing());
        ListView entries = find(menu.getWindow().getDecorView(), ListView.class);
        assertEquals(2, entries.getAdapter().getCount());
        assertEquals(reader.getString(R.string.mark_delete), entries.getAdapter().getItem(0));
        assertEquals(reader.getString(R.string.mark_clear), entries.getAdapter().getItem(1));

        // The first entry is delete, so clicking it should remove the single mark stored above.
        entries.performItemClick(entries.getChildAt(0), 0, entries.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DBAdapter.getInstance().queryBookMarksA(mark.mBookID).isEmpty());
    }

    private static WebView find(android.view.View view) {
        return find(view, WebView.class);
    }

    /**
     * Depth-first search in child order; returns the first match, or null when nothing matches.
     */
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // ISO-8859-1 maps each byte to one char, so the ASCII text survives whatever charset
            // the server declares.
            return out.toString("ISO-8859-1");
        } finally {
            connection.disconnect();
        }
    }
}
