package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The reading bar's item 5 opens the contents window (900000008) with the book's chapters. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContentsWindowTest.CatalogEngine.class)
public class ContentsWindowTest {

    /** The engine stand-in, with the two chapters it found in the TXT book. */
    @Implements(value = core.class, isInAndroidSdk = false)
    public static class CatalogEngine extends ReaderTestSetup.EngineCore {
        @Implementation
        protected int getCatalogCount() {
            // The engine always reports two chapters.
            return 2;
        }

        @Implementation
        protected Object getCatalogItemByPositon(int index) {
            // Index 0 gives the first chapter name and any other index gives the second.
            return new ChapterItem(index == 0 ? "第一章" : "第二章", index);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void txtBookContentsWindowListsItsChaptersBesideTheIdeasTab() throws Exception {
        ReaderTestSetup.EngineCore.reset();
        ReaderTestSetup.roomOnDisk();
        BookBrowserFragment fragment = ReaderTestSetup.openFromShelf(
                ReaderTestSetup.txtBook(folder, "book.txt").getPath()).get().getBookBrowserFragment();

        fragment.openMenuFromCenter();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 5 is found by the MenuItem tag on its view, not by position in the bar.
        find(fragment.readMenuBar, 5).performClick();
        // Lets delayed posts run, such as the window opening after the bar closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        AbsWindow window = fragment.mControl.getWindow(900000008);
        assertTrue(window instanceof WindowUIChapList);
        // For a TXT book the tabs are chapters first, then ideas.
        assertEquals(List.of(fragment.getString(R.string.read_chap), fragment.getString(R.string.read_idea)),
                texts(window.findViewById(R.id.aliquot_ex)));
        assertEquals(List.of("第一章", "第二章"), names((ListView) window.findViewById(R.id.list_id)));
    }

    @Test
    public void chmBookContentsWindowListsItsBookmarksAndChapters() throws Exception {
        ReaderTestSetup.roomOnDisk();
        File chm = folder.newFile("help.chm");
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("/index.htm", "<html><body>one</body></html>".getBytes(StandardCharsets.US_ASCII));
        files.put("/toc.hhc", ("<HTML><BODY>\n<UL>\n<LI> <OBJECT type=\"text/sitemap\">\n"
                + "<param name=\"Name\" value=\"Chapter one\">\n<param name=\"Local\" value=\"index.htm\">\n"
                + "</OBJECT>\n</UL>\n</BODY></HTML>\n").getBytes(StandardCharsets.US_ASCII));
        ChmFileWriter.write(chm, files);
        Activity_BookBrowser_HTML reader = Robolectric.buildActivity(Activity_BookBrowser_HTML.class,
                new Intent().putExtra("FilePath", chm.getPath())).setup().get();
        // A fixed wait of 50 rounds, about one second, with no condition to poll.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20); // the archive is read on a worker thread
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The menu key brings up the bar window, 900000000, that the next line searches.
        reader.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        cell(((ActivityBase) reader).mControl.getWindow(900000000), reader.getString(R.string.menu_directory)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        AbsWindow window = ((ActivityBase) reader).mControl.getWindow(900000008);
        assertTrue(window instanceof WindowUIChapList);
        // For a CHM book the tabs are bookmarks first, then chapters.
        assertEquals(List.of(reader.getString(R.string.read_mark), reader.getString(R.string.read_chap)),
                texts(window.findViewById(R.id.aliquot_ex)));
        ViewGroup pager = window.findViewById(R.id.chapViewPager);
        // Both pages are searched; with no bookmarks stored, only the chapter page yields a
        // ChapterItem.
        assertEquals(2, pager.getChildCount());
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            listed.addAll(names((ListView) pager.getChildAt(i).findViewById(R.id.list_id)));
        }
        assertEquals(List.of("Chapter one"), listed);
    }

    static View find(View view, int id) {
        // Matches the view whose MenuItem tag has this id, depth-first; null when none does.
        if (view.getTag() instanceof MenuItem && ((MenuItem) view.getTag()).mId == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The bar's cell named so (the html reader's bar cells carry their item's name). */
    private static View cell(View view, String name) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Returns the clickable parent, not the TextView that carries the name, since the
                // click is done on the parent.
                if (view.hasOnClickListeners() && child instanceof TextView && name.equals(((TextView) child).getText().toString())) {
                    return view;
                }
                View found = cell(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(ViewGroup tabs) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            texts.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // A list with no adapter gives an empty result, and items that are not ChapterItems are
        // skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChapterItem) {
                names.add(((ChapterItem) item).mName);
            }
        }
        return names;
    }
}
