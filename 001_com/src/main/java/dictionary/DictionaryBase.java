/*
 * Looks up a word in whichever dictionary was last passed to setCurrent. classifyFirstChar groups
 * a query by its first character, and findIndex picks the index block that should hold a word.
 * readDefinition finds the word among the loaded words and cuts its text out of the shared content
 * array using the offsets table. resolveAlias lowercases a query and, when the alias data names
 * another headword after an '&' marker, swaps the query for it. Every lookup method reads the
 * current field, so setCurrent must be called first; with a null current they throw.
 */
package dictionary;

import android.content.Context;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class DictionaryBase {
    /**
     * The dictionary that every lookup method reads; SearchEngine sets it and then reads through
     * it inside one locked sequence.
     */
    private WordItem current;
	public DictionaryBase(Context ctx) {

	}
    /**
     * Returns -2 for null or empty input, and 0 when the first character is an ASCII letter, digit
     * or apostrophe, or sits at or below '.' in code order. It returns 1 when the character falls
     * in one of the listed wide character ranges, and -1 otherwise. Since '$' < '-' < '.', the
     * three 'greater than' tests reduce to 'above .', so a space or '#' gives 0.
     */
    public static int classifyFirstChar(final String s) {
        if (s == null || s.length() == 0) {
            return -2;
        }
        if ((s.charAt(0) > 'z' || s.charAt(0) < 'a') && (s.charAt(0) > 'Z' || s.charAt(0) < 'A') && (s.charAt(0) > '9' || s.charAt(0) < '0') && s.charAt(0) != '\'' && s.charAt(0) > '.' && s.charAt(0) > '-' && s.charAt(0) > '$') {
            if ((s.charAt(0) < '㐀' || s.charAt(0) > '\u4db5') && (s.charAt(0) < '一' || s.charAt(0) > '\u9fa5') && (s.charAt(0) < '\u9fa6' || s.charAt(0) > '\u9fbb') && (s.charAt(0) < '\uf900' || s.charAt(0) > '\ufa2d') && (s.charAt(0) < '\ufa30' || s.charAt(0) > '\ufa6a') && (s.charAt(0) < '\ufa70' || s.charAt(0) > '\ufad9')) {
                return -1;
            }
            return 1;

        }
        return 0;
    }
    protected final void setCurrent(final WordItem current) {
        this.current = current;
    }
    /**
     * Returns the position of the index block whose first word is at or before s; SearchEngine
     * passes it to loadBlock as the block number.
     */
    protected final int findIndex(final String s) {
        return binarySearch(this.current.indexWords, s);
    }

    /**
     * Returns the index of the last entry not greater than s, or 0 when s sorts before every
     * entry; strings must be sorted by String.compareTo. Arrays of five or fewer entries are
     * scanned linearly: for {"a","c","e"} and "d", the scan stops at "e" (index 2) and returns 1.
     */
    private static int binarySearch(String[] strings, String s) {
        final int length = strings.length;
        if (strings.length > 5) {
            int low = 0;
            int high = length - 1;
            int mid = 0;
            while (mid != strings.length - 2) {
                mid = (low + high) / 2;
                final int compareTo = s.compareTo(strings[mid]);
                final int compareTo2 = s.compareTo(strings[mid + 1]);
                // A match is s equal to strings[mid] or lying strictly between strings[mid] and
                // strings[mid + 1].
                if (compareTo == 0 || compareTo > 0 && compareTo2 < 0) {
                    return mid;
                }
                // Equality already returned above, so this branch only sees s after strings[mid]
                // and raises low.
                if (compareTo >= 0) {
                    if (compareTo > 0) {
                        low = mid;
                        continue;
                    }
                } else if (mid == 0) {
                    // s sorts before the first entry, so block 0 is the answer.
                    return mid;
                } else {
                    high = mid;
                }
            }
            // Reached once mid settles on length - 2 without a match, meaning s sorts at or after
            // the last entry.
            return strings.length - 1;
        }
        int index;
        for (index = 0; index < strings.length; ++index) {
            final int compareTo = s.compareTo(strings[index]);
            if (compareTo == 0) {
                return index;
            }
            if (compareTo < 0) {
                break;
            }
        }
        // index is the first entry above s, so the one before it is the block that could hold s.
        if (index > 0) {
            return index - 1;
        }
        return 0;
    }
    /**
     * Returns null when the current dictionary's words are not loaded or s is not among them. For
     * one particular dictionary name in format 1, it joins every row equal to s found from two
     * rows before the hit to two rows after it, and returns null if none yields text. Every other
     * dictionary returns the single slice from get_line.
     */
    protected final String readDefinition(final String s) {
        if (!this.current.isWordsLoaded()) {
            return null;
        }
        // exact search in the loaded words, -1 when the word is missing
        final String[] words = this.current.words;
        int low = 0;
        int high = words.length - 1;
        int index;
        while (true) {
            index = (low + high) / 2;
            final int compareTo = s.compareTo(words[index]);
            if (compareTo == 0) {
                break;
            }
            if (compareTo < 0) {
                if (index == low) {
                    index = -1;
                    break;
                }
                high = index;
            } else {
                if (index == high) {
                    index = -1;
                    break;
                }
                low = index;
            }
            // index is advanced only to test whether the next row is the high bound; if it is,
            // that row is compared directly and the search ends, otherwise the next pass
            // recomputes index.
            if (++index != high) {
                continue;
            }
            if (s.compareTo(words[index]) != 0) {
                index = -1;
            }
            break;
        }
        if (index < 0) {
            return null;
        }
        final String rawName = this.current.getName();
        final byte[] bytes = rawName.getBytes();
        // names may start with a UTF-8 byte order mark
        final boolean hasBom = bytes.length > 3 && bytes[0] == -17 && bytes[1] == -69 && bytes[2] == -65;
        final String name = hasBom ? new String(bytes, 3, bytes.length - 3) : rawName;
        if (name.equals("\u6c49\u6c49\u8bcd\u5178") && this.current.getFormat() == 1) {
            // The window covers rows index-2 to index+2, and the loops clamp it to 0 and
            // words.length; index 1 in a 4-word list gives rows 0 to 3.
            int from = index - 2;
            int to = index + 3;
            for (int j = from; j < 0; j++) {
                from = 0;
            }
            for (int j = to; j > this.current.words.length; j--) {
                to = this.current.words.length;
            }
            String wxcdLine = "";
            for (int j = from; j < to; j++) {
                if (s.equals(this.current.words[j]) && this.current.offsets != null && this.current.content != null) {
                    wxcdLine = this.get_Wxcd_line(wxcdLine,j);
                }
            }
            if (wxcdLine.length() > 0) {
            	return wxcdLine;
            }
        } else {
            String line = this.get_line(s,index);
            return line;
        }
        return null;
    }
    
    /**
     * Cuts one entry from content. Offsets are halved to get char positions, and an entry ends
     * where the next row's entry starts: offsets 20 and 50 give chars 10 to 24. Returns null when
     * offsets or content is missing.
     */
    private String get_line(String s,int index) {
    	String line = null;
        if (this.current.offsets != null && this.current.content != null) {
            final int start = this.current.offsets[index] / 2;
            int end = (this.current.offsets.length > index + 1) ? (this.current.offsets[index + 1] / 2) : start;
            if (this.current.offsets.length <= index + 1) {
                // the last entry runs up to the next '+' marker
                for (int step = 1; start + step < this.current.content.length && this.current.content[start + step] != '+'; ++step, ++end) {}
            }
            final char[] array = new char[end - start];
            for (int k = 0; k < array.length; ++k) {
                array[k] = this.current.content[start + k];
            }
            line = new String(array);
        }
		return line;
    	
    }
    /**
     * Appends the slice for row j to line. The first slice is kept whole, and each later one goes
     * on a new line without its lines starting with '+' or '^'.
     */
    private String get_Wxcd_line(String line,int j) {
    	final int start = this.current.offsets[j] / 2;
        int end;
        if (this.current.offsets.length <= j + 1) {
            int step;
            // the last entry runs up to the next '+' marker
            for (step = 1; start + step < this.current.content.length; step++) {
                if(this.current.content[start + step] == '+')
                	break;
            }
            end = start + step - 1;
        } else {
        	end = this.current.offsets[j + 1] / 2;
        }
        final char[] array = new char[end - start];
        for (int k = 0; k < array.length; ++k) {
            array[k] = this.current.content[start + k];
        }
        String string = new String(array);
        // With line already holding text, a slice "+x\nmeaning" adds only "\nmeaning".
        if (line.length() > 0) {
        	line = new StringBuilder(String.valueOf(line)).append("\n").toString();
            String[] lines = string.split("\n");
            String filtered = "";               
            for (String string2 : lines) {
                if (!string2.substring(0, 1).equals("+")&&!string2.substring(0, 1).equals("^")) {
                    if (filtered.length() > 0) {
                    	filtered = new StringBuilder(String.valueOf(filtered)).append("\n").toString();
                    }
                    filtered = new StringBuilder(String.valueOf(filtered)).append(string2).toString();
                }
            }
            string = filtered;
        }
        return new StringBuilder(String.valueOf(line)).append(string).toString();
    }

    /**
     * Maps a query to a headword in the current dictionary. The lowercased query picks an alias
     * block, and if loadAliasBlock fails that lowercased query is returned. Otherwise each
     * definition line starting with '&' lists comma-separated targets. A single target replaces
     * the query. With several, the last one is used unless it contains an uppercase letter: then
     * the original query is returned if listed, else the first target. For "&run,Run", s "Run"
     * returns "Run" and s "RUN" gives "run". A later '&' line overrides an earlier one.
     */
    public final String resolveAlias(final String s) {
    	String word = s.toLowerCase();
    	final int index = binarySearch(this.current.aliasIndexWords, word);
        if (this.current.loadAliasBlock(index) < 0) {
            return word;
        }
        final String definition = this.readDefinition(word);
        if (definition != null) {
            final StringTokenizer stringTokenizer = new StringTokenizer(definition, "\n");
            while (stringTokenizer.hasMoreTokens()) {
                final String nextToken = stringTokenizer.nextToken();
                // StringTokenizer never returns empty tokens, so charAt(0) always has a character
                // to read.
                if (nextToken.charAt(0) == '&') {
                	final String[] split = nextToken.substring(1).split(",");
                    if (1 == split.length) {
                    	word = split[0];
                    } else {
                        if (!Pattern.compile("[A-Z]+").matcher(split[split.length - 1]).find(0)) {
                        	word = split[split.length - 1];
                        } else {
                            for (int i = 0; i < split.length; ++i) {
                                if (split[i].equals(s)) {
                                    return s;
                                }
                            }
                            word = split[0];
                        }
                    }
                }
            }

        }
        return word;
    }
}
