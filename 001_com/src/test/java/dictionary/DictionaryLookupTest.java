package dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dictionary.WordList;

import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Looking up a selected word in an offline dictionary: the lookup DictEngine runs for the reader
 * (SearchEngine.lookup with any type, over the zip dictionaries it was given), on dictionaries
 * written here in the layout ZipDictionary reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryLookupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final Map<String, String> FRUIT = new TreeMap<>(Map.of(
            "apple", "\\a round fruit\n",
            "banana", "\\a long yellow fruit\n",
            "cherry", "\\a small red fruit\n",
            "kiwi", "\\a fruit with brown skin\n",
            "lemon", "\\a sour fruit\n",
            "run", "\\to move fast\n"));

    @Test
    public void aWordIsFoundInTheBlockTheIndexPointsTo() throws Exception {
        SearchEngine engine = new SearchEngine(null);
        engine.createEntry(dictionary("ec", FRUIT, Map.of()), true);

        WordList first = engine.lookup("banana", -1);
        WordList later = engine.lookup("lemon", -1);

        assertEquals(1, first.size());
        assertEquals("ec", first.get(0).getName());
        assertEquals("\\a long yellow fruit", first.getContent(0).trim());
        assertEquals(1, later.size());
        assertEquals("\\a sour fruit", later.getContent(0).trim());
    }

    @Test
    public void onlyTheWholeWordIsFound() throws Exception {
        SearchEngine engine = new SearchEngine(null);
        engine.createEntry(dictionary("ec", FRUIT, Map.of()), true);

        // before the first word, a prefix of a word, between two blocks, after the last word
        for (String word : new String[]{"aardvark", "app", "date", "zebra"}) {
            assertEquals(word, 0, engine.lookup(word, -1).size());
        }
    }

    @Test
    public void anInflectedFormGivesItsHeadwordsEntry() throws Exception {
        SearchEngine engine = new SearchEngine(null);
        engine.createEntry(dictionary("ec", FRUIT, Map.of("ran", "&run\n")), true);

        WordList list = engine.lookup("Ran", -1);

        assertEquals(1, list.size());
        assertEquals("\\to move fast", list.getContent(0).trim());
    }

    @Test
    public void eachDictionaryLooksUpTheWordAsked() throws Exception {
        SearchEngine engine = new SearchEngine(null);
        engine.createEntry(dictionary("ec", FRUIT, Map.of("ran", "&run\n")), true);
        engine.createEntry(dictionary("ee", Map.of("ran", "\\past of run\n"), Map.of()), true);

        WordList list = engine.lookup("ran", -1);

        assertEquals(2, list.size());
        assertEquals("\\past of run", list.getContent(1).trim());
    }

    @Test
    public void aLargeEntryIsReadWhole() throws Exception {
        StringBuilder text = new StringBuilder("\\");
        Random random = new Random(1);
        for (int i = 0; i < 200000; i++) {
            text.append((char) ('a' + random.nextInt(26)));
        }
        Map<String, String> entries = new TreeMap<>(FRUIT);
        entries.put("zz", text + "\n");
        SearchEngine engine = new SearchEngine(null);
        engine.createEntry(dictionary("ec", entries, Map.of()), true);

        WordList list = engine.lookup("zz", -1);

        assertEquals(1, list.size());
        assertEquals(text.toString(), list.getContent(0));
    }

    @Test
    public void missingOrCorruptDictionariesAreSkippedAndTheOthersStillAnswer() throws Exception {
        File corrupt = new File(folder.newFolder("dict"), "broken.zip");
        try (FileOutputStream out = new FileOutputStream(corrupt)) {
            out.write("not a zip".getBytes(StandardCharsets.US_ASCII));
        }
        SearchEngine engine = new SearchEngine(null);
        assertFalse(engine.createEntry(new File(folder.getRoot(), "gone.zip").getPath(), true).isReady());
        assertFalse(engine.createEntry(corrupt.getPath(), true).isReady());
        engine.putEntry(dictionary("ec", FRUIT, Map.of()));

        WordList list = engine.lookup("kiwi", -1);

        assertEquals(1, list.size());
        assertEquals("ec", list.get(0).getName());
        // a corrupt archive is removed, so it is fetched again
        assertFalse(corrupt.exists());
    }

    @Test
    public void theReadersLookupIsRefusedWithoutAValidVendorKey() throws Exception {
        File plugin = folder.newFolder("plugin_dict");
        File dict = new File(plugin, "dict");
        dict.mkdirs();
        dictionary(new File(dict, "ec.zip"), FRUIT, Map.of());
        List<String> answers = new ArrayList<>();

        DictWrapper.initDict(plugin.getPath(), true);
        DictWrapper.translateWord("apple", new TranslateWordListener() {
            @Override
            public void TranslateOk(DictParaphrasisInfo info) {
                answers.add("ok");
            }

            @Override
            public void TranslateError() {
                answers.add("error");
            }
        });

        assertEquals(List.of("error"), answers);
    }

    private String dictionary(String name, Map<String, String> entries, Map<String, String> aliases)
            throws Exception {
        File zip = new File(folder.getRoot(), name + ".zip");
        dictionary(zip, entries, aliases);
        return zip.getPath();
    }

    /**
     * Writes a dictionary archive: version, an index of each block's first word, and per block
     * its words, the byte offsets of their entries, and the entries (text in UTF-16), three words
     * to a block; aliases likewise, under "alias_".
     */
    private static void dictionary(File zip, Map<String, String> entries, Map<String, String> aliases)
            throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            put(out, "version", new byte[]{0, 1});
            blocks(out, "", new TreeMap<>(entries));
            if (!aliases.isEmpty()) {
                blocks(out, "alias_", new TreeMap<>(aliases));
            }
        }
    }

    private static void blocks(ZipOutputStream out, String prefix, TreeMap<String, String> entries)
            throws Exception {
        List<String> words = new ArrayList<>(entries.keySet());
        List<String> firsts = new ArrayList<>();
        ByteArrayOutputStream indexOffsets = new ByteArrayOutputStream();
        for (int block = 0; block * 3 < words.size(); block++) {
            List<String> part = words.subList(block * 3, Math.min(words.size(), block * 3 + 3));
            firsts.add(part.get(0));
            indexOffsets.write(new byte[]{0, 0, 0, (byte) block});
            StringBuilder content = new StringBuilder();
            ByteArrayOutputStream offsets = new ByteArrayOutputStream();
            for (String word : part) {
                int at = content.length() * 2;
                offsets.write(at >> 8);
                offsets.write(at & 0xFF);
                content.append(entries.get(word));
            }
            put(out, prefix + block + "_words", utf16(String.join(",", part)));
            put(out, prefix + block + "_offsets", offsets.toByteArray());
            put(out, prefix + block + "_content", utf16(content.toString()));
        }
        put(out, prefix + "index_words", utf16(String.join(",", firsts)));
        put(out, prefix + "index_offsets", indexOffsets.toByteArray());
    }

    private static byte[] utf16(String text) {
        return text.getBytes(StandardCharsets.UTF_16BE);
    }

    private static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }
}
