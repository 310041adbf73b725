package app.chm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChmTocParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String HHC = "<HTML><BODY>\n"
            + "<OBJECT type=\"text/site properties\"></OBJECT>\n"
            + "<UL>\n"
            + "<LI> <OBJECT type=\"text/sitemap\">\n"
            + "<param name=\"Name\" value=\"第一章\">\n"
            + "<param name=\"Local\" value=\"ch1.htm\">\n"
            + "</OBJECT>\n"
            + "<UL>\n"
            + "<LI> <OBJECT type=\"text/sitemap\">\n"
            + "<param name=\"Name\" value=\"1.1\">\n"
            + "<param name=\"Local\" value=\"ch1/1.htm\">\n"
            + "</OBJECT>\n"
            + "</UL>\n"
            + "<LI> <OBJECT type=\"text/sitemap\">\n"
            + "<param name=\"Name\" value=\"Chapter 2\">\n"
            + "<param name=\"Local\" value=\"ch2.htm\">\n"
            + "</OBJECT>\n"
            + "</UL>\n"
            + "</BODY></HTML>\n";

    private String write(String text, String charset) throws Exception {
        File file = folder.newFile("toc.hhc");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(charset));
        }
        return file.getPath();
    }

    @Test
    public void loadTocGivesNestedChaptersWithLevelsAndPaths() throws Exception {
        ArrayList<ChapterItem> items = new ChmTocParser().loadToc(write(HHC, "GBK"), "GBK");

        assertEquals(3, items.size());
        ChmChapterItem first = (ChmChapterItem) items.get(0);
        assertEquals("第一章", first.mName);
        assertEquals("ch1.htm", first.getEntryPath());
        assertEquals(0, first.mLevel);
        assertTrue(first.isFolder());
        ChmChapterItem child = (ChmChapterItem) items.get(1);
        assertEquals("ch1/1.htm", child.getEntryPath());
        assertEquals(1, child.mLevel);
        assertFalse(child.isFolder());
        assertEquals(0, items.get(2).mLevel);
        assertEquals("Chapter 2", items.get(2).mName);
    }

    @Test
    public void loadTocIgnoresItemsOutsideAList() throws Exception {
        String stray = "<LI> <OBJECT type=\"text/sitemap\">\n<param name=\"Name\" value=\"x\">\n</OBJECT>\n";
        assertTrue(new ChmTocParser().loadToc(write(stray, "UTF-8"), "UTF-8").isEmpty());
    }
}
