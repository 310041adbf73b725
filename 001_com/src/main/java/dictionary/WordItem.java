package dictionary;

import java.io.File;

/**
 * One offline dictionary as the search engine reads it: an index of the first words of its blocks
 * (and of its alias blocks), and the block of words, offsets and content loaded last. The files
 * are named after the dictionary's folder: "version", "index_words", "index_offsets", and per
 * block "<n>_words", "<n>_offsets", "<n>_content" (with an "alias_" prefix for alias blocks).
 */
public abstract class WordItem {

    /** Language of the dictionary's words, as DictionaryBase.classifyFirstChar sorts them. */
    public static final int LANGUAGE_LATIN = 0;
    public static final int LANGUAGE_CJK = 1;

    private final String path;
    private int version;
    private boolean indexLoaded;
    private boolean aliasesLoaded;
    private boolean wordsLoaded;
    /**
     * This is -1 until the first load, so the path getters give names such as "/d/en/-1_words".
     */
    private int blockIndex = -1;
    private int aliasBlockIndex = -1;
    /**
     * Ordinary and alias blocks share words, offsets and content. Loading one kind replaces the
     * other.
     */
    private boolean aliasBlockLoaded;

    public String[] indexWords = new String[0];
    public int[] indexOffsets;
    public String[] aliasIndexWords = new String[0];
    public int[] aliasIndexOffsets;
    /**
     * Holds the block loaded last, ordinary or alias.
     */
    public String[] words = new String[0];
    public Integer[] offsets;
    public char[] content;

    protected WordItem(String path) {
        this.path = path;
    }

    /** The dictionary's folder, ending with a separator. */
    public String getPath() {
        return path;
    }

    /** The dictionary's name: its folder's name. */
    public String getName() {
        // Example: "/d/en/" gives "en". A path with no separator is returned whole.
        String p = path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
        int slash = p.lastIndexOf(File.separatorChar);
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    public int getVersion() {
        return version;
    }

    protected void setVersion(int version) {
        this.version = version;
    }

    /** The format of the dictionary's content; the version of its files. */
    public int getFormat() {
        // Same value as getVersion().
        return version;
    }

    /** Type of the dictionary; searches ask for a type (-1 any). */
    public int getDictType() {
        // Always 0 here.
        return 0;
    }

    /** LANGUAGE_CJK for a dictionary of Chinese words, else LANGUAGE_LATIN. */
    public int getLanguage() {
        // Only the first index word decides. An empty or unloaded index is passed as an empty
        // string.
        String first = indexWords != null && indexWords.length > 0 ? indexWords[0] : "";
        return DictionaryBase.classifyFirstChar(first) == 1 ? LANGUAGE_CJK : LANGUAGE_LATIN;
    }

    public boolean isReady() {
        return indexLoaded;
    }

    protected void setIndexLoaded(boolean loaded) {
        indexLoaded = loaded;
    }

    public boolean usesAliases() {
        return aliasesLoaded;
    }

    protected void setAliasesLoaded(boolean loaded) {
        aliasesLoaded = loaded;
    }

    public boolean isWordsLoaded() {
        return wordsLoaded;
    }

    protected void setWordsLoaded(boolean loaded) {
        wordsLoaded = loaded;
    }

    /** Loads block n of the words; 0 on success, negative on failure. */
    public final int loadBlock(int n) {
        // Skipped only when the fields hold this same ordinary block. After an alias load, the
        // same n is read again.
        if (wordsLoaded && !aliasBlockLoaded && blockIndex == n) {
            return 0;
        }
        // Set before loading so getWordsPath() and the other block getters point at block n. The
        // skip above also needs wordsLoaded, which subclasses set.
        blockIndex = n;
        aliasBlockLoaded = false;
        return loadWords(n);
    }

    /** Loads block n of the aliases; 0 on success, negative on failure. */
    public final int loadAliasBlock(int n) {
        if (wordsLoaded && aliasBlockLoaded && aliasBlockIndex == n) {
            return 0;
        }
        aliasBlockIndex = n;
        // Alias blocks load through reloadWords, not loadWords. The alias path getters read the
        // aliasBlockIndex set here.
        aliasBlockLoaded = true;
        return reloadWords(n);
    }

    /**
     * Called directly, this skips the check in loadBlock and leaves blockIndex and
     * aliasBlockLoaded as they were.
     */
    public abstract int loadWords(int n);

    protected abstract int reloadWords(int n);

    protected String getVersionPath() {
        // path must end with a separator, or the names run together, as in "/d/enversion".
        return path + "version";
    }

    protected String getIndexWordsPath() {
        return path + "index_words";
    }

    protected String getIndexOffsetsPath() {
        return path + "index_offsets";
    }

    protected String getAliasIndexWordsPath() {
        return path + "alias_index_words";
    }

    protected String getAliasIndexOffsetsPath() {
        return path + "alias_index_offsets";
    }

    /**
     * Example: path "/d/en/" and block 3 give "/d/en/3_words".
     */
    protected String getWordsPath() {
        return path + blockIndex + "_words";
    }

    protected String getOffsetsPath() {
        return path + blockIndex + "_offsets";
    }

    protected String getContentPath() {
        return path + blockIndex + "_content";
    }

    /**
     * Example: path "/d/en/" and alias block 3 give "/d/en/alias_3_words".
     */
    protected String getAliasWordsPath() {
        return path + "alias_" + aliasBlockIndex + "_words";
    }

    protected String getAliasOffsetsPath() {
        return path + "alias_" + aliasBlockIndex + "_offsets";
    }

    protected String getAliasContentPath() {
        return path + "alias_" + aliasBlockIndex + "_content";
    }
}
