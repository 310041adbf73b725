package barcode.rss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.rss.RSSUtils;

import org.junit.Test;

public class RssRulesTest {

    @Test
    public void combinationValuesMatchTheRssStandard() {
        // Patterns of four and five elements are checked with a maximum width of 8. Both noNarrow
        // settings are compared against the zxing reference.
        int[][] widths = {{1, 1, 2, 4}, {3, 1, 1, 3}, {2, 2, 2, 2, 1}, {1, 8, 1, 1}, {5, 3, 1, 4}};
        for (int[] w : widths) {
            for (boolean noNarrow : new boolean[]{true, false}) {
                assertEquals(RSSUtils.getRSSvalue(w, 8, noNarrow),
                        CombinatoricsUtil.countCombinations(w, 8, noNarrow));
            }
        }
    }

    @Test
    public void finderRatioAcceptsOnlyFinderShapes() {
        assertTrue(AbstractRssReader.isFinderRatio(new int[]{5, 4, 1, 1}));
        assertFalse(AbstractRssReader.isFinderRatio(new int[]{1, 1, 1, 1}));
        // All-zero counters must give false, not an arithmetic failure.
        assertFalse(AbstractRssReader.isFinderRatio(new int[]{0, 0, 0, 0}));
        // ratio fits, but widest bar is 10 times the narrowest
        assertFalse(AbstractRssReader.isFinderRatio(new int[]{30, 20, 3, 10}));
    }

    @Test
    public void bestPatternIsTheFirstCloseOneOrNotFound() throws Exception {
        // Patterns 1 and 2 are equal. {6, 10, 10, 2} is pattern 1 scaled by 2, so an index of 1
        // means the first of equal matches wins.
        int[][] patterns = {{3, 8, 2, 1}, {3, 5, 5, 1}, {3, 5, 5, 1}};
        assertEquals(1, AbstractRssReader.findBestPattern(new int[]{6, 10, 10, 2}, patterns));
        try {
            AbstractRssReader.findBestPattern(new int[]{1, 1, 9, 9}, patterns);
            fail("no pattern should fit");
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void widthAdjustmentsHitTheExtremeEntryFirstOnTies() {
        // decrementMinimum ties at indices 1 and 2 and changes index 1. incrementMaximum ties at 0
        // and 2 and changes index 0.
        int[] sizes = {2, 2, 2};
        AbstractRssReader.decrementMinimum(sizes, new float[]{0.5f, 0.1f, 0.1f});
        assertArrayEquals(new int[]{2, 1, 2}, sizes);
        AbstractRssReader.incrementMaximum(sizes, new float[]{0.9f, 0.2f, 0.9f});
        assertArrayEquals(new int[]{3, 1, 2}, sizes);
    }
}
