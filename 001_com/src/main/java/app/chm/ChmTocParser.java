/*
 * Reads a table-of-contents text file line by line and turns its <UL>/<LI> lists and name/local
 * attributes into ChapterItem entries. loadToc builds the whole nested list in a single pass,
 * tracking depth with a small bit state. buildIndex instead records the line span of every <UL>
 * block for each nesting depth; loadChildren and loadSitemapItems reread the file, skip to one
 * recorded span and list only its direct entries, marking entries that own a nested block as
 * folders. buildIndex must run before those two, since it sets the path, charset and spans they
 * use, and every loader fills and returns the same items list.
 */
package app.chm;

import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ChmTocParser {

    /**
     * Each pattern must match the whole line, so it fires when the tag appears anywhere in it; a
     * tag with attributes, such as <UL class=x>, does not match.
     */
    private static final Pattern ulPattern = Pattern.compile(".*<\\s*UL\\s*>.*", Pattern.CASE_INSENSITIVE);

    /**
     * Matches opening and closing tags alike, but it is tested only after ulPattern fails, so it
     * ends up detecting lines with a closing </UL>.
     */
    private static final Pattern ulTagPattern = Pattern.compile(".*<\\/?\\s*UL\\s*>.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern liPattern = Pattern.compile(".*<\\s*LI\\s*>.*", Pattern.CASE_INSENSITIVE);

    private static final int BUFFER_SIZE = 2048;

    private static final int STATE_IDLE = 0;
    private static final int STATE_OPEN = 1;
    private static final int STATE_CLOSE = 2;
    private static final int STATE_LINE = 3;
    private static final int STATE_SKIP = 4;
    private static final int STATE_END = 5;

    private static final int FLAG_UL = 1 << 0;
    private static final int FLAG_LI = 1 << 4;
    private static final int FLAG_OBJECT = 1 << 8;
    private static final int FLAG_PAGE = 1 << 12;
    private static final int FLAG_UL_LI = FLAG_UL | FLAG_LI;
    private static final int FLAG_MASK_ALL = FLAG_UL | FLAG_LI | FLAG_PAGE;

    /**
     * Created once and reused: the loaders clear or append to this list and return it, so a list a
     * caller already holds changes on the next load.
     */
    ArrayList<ChapterItem> items;

    public int selectedIndex;

    /**
     * Path given to buildIndex or loadToc, reopened by loadChildren and loadSitemapItems.
     */
    String filePath;

    public final ChapterItem getItem(int pos) {

        if ((pos < 0) || (pos >= items.size())) {
            return null;
        }

        return (items.get(pos));
    }

    public final ArrayList<ChapterItem> getItems() {
        return items;
    }

    /**
     * One <UL> block found by buildIndex, located by the 1-based file line numbers of its opening
     * and closing tags.
     */
    public final class LineRange {
        int level;

        /**
         * line number of the opening UL tag
         */
        int startLine;

        /**
         * line number of the closing UL tag, 0 while the list is still open
         */
        int endLine;

        /**
         * index of upper level range(upperlevel ul range)
         */
        int parentIndex; // upper one range in lineranges

        /**
         * index of sibling ranges under the same outlineitems.
         */
        int siblingIndex; // sibling index.

        public LineRange() {

        }

        public LineRange(int startLine, int endLine, int parentIndex, int siblingIndex) {
            this.startLine = startLine;
            this.endLine = endLine;
            this.parentIndex = parentIndex;
            this.siblingIndex = siblingIndex;
        }
    }

    /**
     * The outer index is nesting depth, 0 for outermost blocks; each inner list holds that depth's
     * blocks in the order of their opening lines, which the loaders rely on when they walk the
     * next level forward.
     */
    ArrayList<ArrayList<LineRange>> lineRangesByLevel = new ArrayList<ArrayList<LineRange>>(8);

    ArrayList<LineRange> lineRanges;

    public ChmTocParser() {

        items = new ArrayList<ChapterItem>(8);


    }

    /**
     * Lists the direct entries of the block at lineRangesByLevel[lineRangeLevel][lineRangeIndex],
     * merged with every block at that depth with the same level and siblingIndex, by rereading the
     * file from the first of them. Nested blocks are skipped, and the entry just before each one
     * becomes a folder whose depth is the nested block's index in the next level's list. Below the
     * top level the result starts with a ".." entry.
     */
    public ArrayList<ChapterItem> loadChildren(int lineRangeLevel, int lineRangeIndex) {

        ArrayList<LineRange> lineRanges = lineRangesByLevel.get(lineRangeLevel);
        ArrayList<LineRange> lineRangesLower = null;

        if (lineRangeLevel < lineRangesByLevel.size() - 1)
            lineRangesLower = lineRangesByLevel.get(lineRangeLevel + 1);

        LineRange parentRange = lineRanges.get(lineRangeIndex);

        int currentLevel = parentRange.level;
        int currentSibling = parentRange.siblingIndex;

        // use the first range with the same level and sibling index
        for (int i = 0; i < lineRangeIndex; i++) {

            LineRange sibling = lineRanges.get(i);

            if (sibling.level == currentLevel && sibling.siblingIndex == parentRange.siblingIndex) {
                lineRangeIndex = i;
                parentRange = sibling;
                break;
            }
        }

        ChmChapterItem item;

        items.clear();
        if (lineRangeLevel != 0) {

            item = new ChmChapterItem("..", "..", parentRange.level);

            items.add(item);
        }

        int lineIndex = lineRangeIndex;
        LineRange lineRangeLower = null;

        cancelled = false;

        int ulSiblingIndex = 0;

        // Moves lineRangeLower to the first next-level block that opens after this block's <UL>
        // line; ulSiblingIndex keeps its index so folder entries can record it.
        if (lineRangesLower != null) {

            while (ulSiblingIndex < lineRangesLower.size() && !cancelled) {
                lineRangeLower = lineRangesLower.get(ulSiblingIndex);

                if (lineRangeLower.startLine > parentRange.startLine)
                    break;

                ulSiblingIndex++;
            }
        }

        if (cancelled)
            return items;

        try {

            InputStreamReader isr = new InputStreamReader(new FileInputStream(filePath), charset);
            BufferedReader reader = new BufferedReader(isr);

            // to position at start line!
            for (int i = 1; i <= parentRange.startLine; i++) {
                if (cancelled)
                    break;

                reader.readLine();
            }

            Matcher liMatcher = liPattern.matcher("");
            String line;
            int start = parentRange.startLine;
            int end = parentRange.endLine;
            ChmChapterItem chapterItem = null;

            while (lineIndex < lineRanges.size() && !cancelled) {
                // An endLine of 0 means no closing tag was recorded, so the block runs to end of
                // file.
                if (parentRange.endLine == 0)
                    parentRange.endLine = Integer.MAX_VALUE;

                while (!cancelled && (line = reader.readLine()) != null) {
                    // start now holds the number of the line just read, matching the 1-based
                    // numbering used by buildIndex.
                    start++;

                    // On leaving, the line after the closing tag has already been read and start
                    // points at it, which the catch-up loop below accounts for.
                    if (start > parentRange.endLine)
                        break;

                    if (line.length() < 3)
						continue;

					liMatcher.reset(line);

					if (lineRangeLower != null && start == lineRangeLower.startLine) {

						for (int i = start; i <= (lineRangeLower.endLine - 1) && !cancelled; i++) {
							// skip this
							line = reader.readLine();
						}
						start = lineRangeLower.endLine;

						// The nested block belongs to the entry added last; only the first nested
						// block found under an entry sets its depth.
						ChmChapterItem folderItem = (ChmChapterItem) items.get(items.size() - 1);

						// set this item as folder
						if (!folderItem.folder) {
							folderItem.folder = true;
							folderItem.depth = ulSiblingIndex;
						}

						if (lineRangesLower.size() > (ulSiblingIndex + 1))
							lineRangeLower = lineRangesLower.get(++ulSiblingIndex);
						else
							lineRangeLower = null;

						continue;
					}

					if (liMatcher.matches()) {
						chapterItem = new ChmChapterItem();
						items.add(chapterItem);
					} else if (chapterItem != null) {
						parseAttribute(chapterItem, line);
					}
				}

				// next one with same level!
				while (++lineIndex < lineRanges.size() && !cancelled) {
					parentRange = lineRanges.get(lineIndex);

					if (parentRange.siblingIndex == currentSibling && parentRange.level == currentLevel) {
						// move the reader to the start line of this range
						for (; start < parentRange.startLine && !cancelled; start++)
							reader.readLine();

						// nested lists opening before this range belong to other entries
						while (lineRangeLower != null && lineRangeLower.startLine <= parentRange.startLine) {
							if (lineRangesLower.size() > (ulSiblingIndex + 1))
								lineRangeLower = lineRangesLower.get(++ulSiblingIndex);
							else
								lineRangeLower = null;
						}
						break;
					}
				}
			}

            reader.close();

        } catch (IOException ex) {
            // ignore!
        }

        return items;
    }

    /**
     * Lists the direct entries of only the block at the given position, with a ".." entry below
     * the top level. Unlike loadChildren it keeps short lines, overwrites a folder's depth with
     * each later nested block, and reads attributes by splitting the line on '='.
     */
    public ArrayList<ChapterItem> loadSitemapItems(int lineRangeLevel, int lineRangeIndex) {
        ArrayList<LineRange> lineRanges = lineRangesByLevel.get(lineRangeLevel);
        ArrayList<LineRange> lineRangesLower = null;

        if (lineRangeLevel < lineRangesByLevel.size() - 1)
            lineRangesLower = lineRangesByLevel.get(lineRangeLevel + 1);

        LineRange parentRange = lineRanges.get(lineRangeIndex);

        items.clear();
        ChmChapterItem item;
        if (lineRangeLevel != 0) {
            item = new ChmChapterItem("..", "..", parentRange.level);

            items.add(item);
        }

        int ulSiblingIndex = 0;
        LineRange lineRangeLower = null;

        cancelled = false;
        if (lineRangesLower != null) {

            while (ulSiblingIndex < lineRangesLower.size() && !cancelled) {
                lineRangeLower = lineRangesLower.get(ulSiblingIndex);

                if (lineRangeLower.startLine > parentRange.startLine)
                    break;

                ulSiblingIndex++;
            }
        }

        if (cancelled)
            return items;

        try {

            InputStreamReader isr = new InputStreamReader(new FileInputStream(filePath), charset);
            BufferedReader reader = new BufferedReader(isr);

            // to position at start line!
            for (int i = 1; i <= parentRange.startLine; i++) {
                if (cancelled)
                    break;

                reader.readLine();
            }

            Matcher liMatcher = liPattern.matcher("");
            String line;
            int start = parentRange.startLine;
            ChmChapterItem chapterItem = null;

            while (!cancelled && (line = reader.readLine()) != null) {
                start++;

                // An endLine of 0 marks a block left open by buildIndex, which is then read to end
                // of file.
                if (start > parentRange.endLine && parentRange.endLine != 0)
                    break;

                liMatcher.reset(line);

                if (lineRangeLower != null && start == lineRangeLower.startLine) {


                    for (int i = start; i <= (lineRangeLower.endLine - 1) && !cancelled; i++) {
                        // skip this
                        line = reader.readLine();
                    }
                    start = lineRangeLower.endLine;

                    ChmChapterItem folderItem = (ChmChapterItem) items.get(items.size() - 1);
                    // set this item as folder
                    folderItem.folder = true;

                    int previousSiblingIndex = ulSiblingIndex;
                    ulSiblingIndex++;

                    folderItem.depth = previousSiblingIndex; // point to first child!

                    if (lineRangesLower.size() > ulSiblingIndex)
                        lineRangeLower = lineRangesLower.get(ulSiblingIndex);
                    else
                        lineRangeLower = null;

                    continue;
                }

                if (liMatcher.matches()) {
                    chapterItem = new ChmChapterItem();
                    items.add(chapterItem);

                } else if (chapterItem != null) {

                    // Needs exactly two '=' signs, as in <param name="Local" value="a.htm">:
                    // spt[1] holds the quoted attribute name and spt[2] holds "a.htm">, from which
                    // the text between the first and last quote, a.htm, is taken.
                    String[] spt = line.split("=");

                    if (spt.length != 3)
                        continue;

                    int index = spt[2].indexOf('"');
                    int indexLast = spt[2].lastIndexOf('"');

                    if (index == -1 || indexLast == -1)
                        continue;

                    if (indexLast <= index + 1)
                        continue;

                    String subLine = spt[2].substring(++index, indexLast);

                    if (spt[1].indexOf("Name") != -1)
                        chapterItem.mName = subLine;
                    else if (spt[1].indexOf("Local") != -1)
                        chapterItem.entryPath = subLine;
                }
            }

            reader.close();

        } catch (IOException ex) {
            // ignore!
        }

        return items;
    }

    /**
     * Takes the first quoted text after the first '=' as the attribute name, lowercased, and the
     * first quoted text after the next '=' as its value; e.g. <param name="Name" value="Intro">
     * sets mName to Intro. A missing '=' or quote, or any name other than name or local, leaves
     * the item unchanged.
     */
    protected void parseAttribute(ChmChapterItem item, String line) {

        int index = line.indexOf('=');

        if (-1 == index)
            return;

        index = line.indexOf('"', index + 1);
        if (-1 == index)
            return;

        int index2 = line.indexOf('"', index + 1);
        if (-1 == index2)
            return;
        String attributeName = line.substring(index + 1, index2).toLowerCase();

        index = line.indexOf('=', index2 + 1);

        if (-1 == index)
            return;

        index = line.indexOf('"', index + 1);
        if (-1 == index)
            return;

        index2 = line.indexOf('"', index + 1);
        if (-1 == index2)
            return;

		String value = line.substring(index + 1, index2);

		if (attributeName.equals("name"))
			item.mName = value; // internal name.
		else if (attributeName.equals("local"))
			item.entryPath = value;
	}

	/**
	 * Scans the whole file once and records each <UL> block as a LineRange under its nesting
	 * depth, without creating items. It returns true for any non-null path, even when reading
	 * fails or is cancelled.
	 */
	public boolean buildIndex(String filepath, String charset) {
		if (filepath == null)
			return false;

		this.charset = charset;

		cancelled = false;

		filePath = filepath;

		int level = 0;
		int lineNum = 0;

		String line;
		lineRangesByLevel.clear();

		try {
			FileReader reader = new FileReader(filepath);
			BufferedReader br = new BufferedReader(reader);

			Matcher ulMatcher = ulPattern.matcher("");
			Matcher ulTagMatcher = ulTagPattern.matcher("");
			Matcher liMatcher = liPattern.matcher("");

			LineRange range = null;
			// Counts <LI> lines in the current list starting from -1, so after the first entry it
			// is 0; a new block stores the count of the entry it follows.
			int siblingIndex = -1;
			int childLevel = 0;
			ArrayList<LineRange> rangess = null;

			while (!cancelled && (line = br.readLine()) != null) {
				lineNum++;
				ulMatcher.reset(line);
				ulTagMatcher.reset(line);
				liMatcher.reset(line);

				if (ulMatcher.matches()) // start UL
				{
					// parentIndex becomes the index of the latest block one level up, the one
					// enclosing this block, or -1 at the top.
					childLevel = -1;
					if (level > 0) {
						rangess = lineRangesByLevel.get(level - 1);
						childLevel = rangess.size() - 1;
					}

					range = new LineRange(lineNum, 0, childLevel, siblingIndex);

					siblingIndex = -1;
					if (lineRangesByLevel.size() <= level) // start level
					{
						rangess = new ArrayList<LineRange>();
						lineRangesByLevel.add(rangess);
					} else // level already exists
					{
						rangess = lineRangesByLevel.get(level);
					}

					rangess.add(range);

					level++;
				} else if (ulTagMatcher.matches()) // </ul>
				{

					rangess = null;

					if (level > 0) {
						rangess = lineRangesByLevel.get(--level);
					}

					if (rangess != null) {
						// In well-nested input the block still open at this depth is the last one
						// added to it, so the closing line is recorded there and the <LI> count
						// resumes from the parent list's value saved at opening.
						range = rangess.get(rangess.size() - 1);
						if (range != null) {
							range.endLine = lineNum;
							siblingIndex = range.siblingIndex;
						} else
							break;
					} else
						break; // a closing tag without an open list ends the scan

				} else if (liMatcher.matches()) {
					siblingIndex++;
				}
			}

			br.close();

		} catch (IOException ex)
		{


		} catch (PatternSyntaxException ex) {
		}

		return true;
	}

	/**
	 * Builds the full entry list in one pass: each <LI> inside a list adds an item at the current
	 * depth, and following lines fill its name and path. Items are appended without clearing the
	 * list first, and the spans used by loadChildren are cleared.
	 */
	public ArrayList<ChapterItem> loadToc(String filepath, String charset) {
		if (filepath == null)
			return null;

		this.charset = charset;

		int curLevel = 0;
		int state = 0;


		String line;

		cancelled = false;

		filePath = filepath;

		lineRangesByLevel.clear();

		try {
			InputStreamReader isr = new InputStreamReader(new FileInputStream(filePath), charset);
			BufferedReader reader = new BufferedReader(isr);

			Matcher ulMatcher = ulPattern.matcher("");
			Matcher ulTagMatcher = ulTagPattern.matcher("");
			Matcher liMatcher = liPattern.matcher("");

			ChmChapterItem curItem = null;

			while (!cancelled && (line = reader.readLine()) != null) {

				ulMatcher.reset(line);
				ulTagMatcher.reset(line);
				liMatcher.reset(line);

				if (ulMatcher.matches()) // start UL
				{
					// The first <UL> only sets FLAG_UL and leaves depth 0; each further opening
					// while a list is active goes one level deeper.
					if ((state & FLAG_UL) == FLAG_UL)
						curLevel++;

					if (curItem != null) {
						// An opening tag after an entry at a shallower depth makes that entry a
						// folder, e.g. an entry at depth 0 followed by a nested <UL> at depth 1.
						if (curItem.mLevel < curLevel) {
							// set current item as folder
							curItem.folder = true;
						}
					}

					state |= FLAG_UL;
				} else if (ulTagMatcher.matches()) // </ul>
				{
					// Closing the outermost list clears FLAG_UL, so <LI> lines outside any list
					// add nothing.
					if (curLevel < 1) {
						state &= ~FLAG_UL;
					}

					// Clearing FLAG_LI keeps attribute lines after a closing tag off the previous
					// entry until the next <LI>.
					state &= ~FLAG_LI;

					if (curLevel > 0)
						curLevel--;
				} else if (liMatcher.matches()) {
					state |= FLAG_LI;

					if ((state & FLAG_UL_LI) == FLAG_UL_LI) {
						curItem = new ChmChapterItem();
						curItem.mLevel = curLevel;
						items.add(curItem);
					}
				} else {
					// Attribute lines are parsed into the latest entry only while both FLAG_UL and
					// FLAG_LI are set.
					if ((state & FLAG_UL_LI) == FLAG_UL_LI)
						parseAttribute(curItem, line);
				}
			}

			reader.close();

		} catch (IOException ex) {
			// ignore!
		} catch (PatternSyntaxException ex) {
		}


		return items;

	}

	/**
	 * Set by cancel and reset to false at the start of each load, so a cancel only stops a scan
	 * already running; the reading loops check it between lines.
	 */
	boolean cancelled;

	/**
	 * Decodes the file in loadToc, loadChildren and loadSitemapItems; set by buildIndex and
	 * loadToc.
	 */
	String charset;

	public void cancel() {
		cancelled = true;
	}
}
