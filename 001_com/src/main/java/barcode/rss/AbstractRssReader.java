/*
 * Common base for the RSS barcode readers. It owns scratch arrays for counters, pattern sizes,
 * errors, scores and odd and even counts, and it offers static helpers that check finder-pattern
 * proportions, pick a finder pattern by variance and adjust one width by one unit. The getters
 * return the arrays themselves, not copies, so writes by a subclass stay in place between calls on
 * the same reader.
 */
package barcode.rss;

import com.google.zxing.common.detector.MathUtils;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.OneDReader;

public abstract class AbstractRssReader extends OneDReader {

    private static final float MAX_AVG_VARIANCE = 0.2f;
    private static final float MAX_INDIVIDUAL_VARIANCE = 0.45f;

    /**
     * Accepted range for the share of the first two counters in the first four.
     */
    private static final float MIN_FINDER_RATIO = 0.7916667f;
    private static final float MAX_FINDER_RATIO = 0.89285713f;

    private final int[] counters = new int[4];
    private final int[] patternSizes = new int[8];
    private final float[] errors = new float[4];
    private final float[] scores = new float[4];
    /**
     * Both count arrays are half the length of patternSizes, four elements each.
     */
    private final int[] oddCounts = new int[patternSizes.length / 2];
    private final int[] evenCounts = new int[patternSizes.length / 2];

    protected AbstractRssReader() {
    }

    /**
     * Lowers by one the width whose error is smallest; errors must be at least as long as
     * patternSizes, and ties go to the lowest index.
     */
    protected static void decrementMinimum(int[] patternSizes, float[] errors) {
        int minimumEvenIndex = 0;
        float minimum = errors[0];
        for (int i = 1; i < patternSizes.length; i++) {
            if (errors[i] < minimum) {
                minimum = errors[i];
                minimumEvenIndex = i;
            }
        }
        patternSizes[minimumEvenIndex]--;
    }

    /**
     * Raises by one the width with the largest score, with ties going to the lowest index.
     */
    protected static void incrementMaximum(int[] patternSizes, float[] scores) {
        int maximumEvenIndex = 0;
        float maximum = scores[0];
        for (int i = 1; i < patternSizes.length; i++) {
            if (scores[i] > maximum) {
                maximum = scores[i];
                maximumEvenIndex = i;
            }
        }
        patternSizes[maximumEvenIndex]++;
    }

    protected static boolean isFinderRatio(int[] buffer) {
        // Only the first four entries form the total, though the min and max loop below visits
        // every entry.
        int total = buffer[0] + buffer[1] + buffer[2] + buffer[3];

        float ratio = (buffer[0] + buffer[1]) / (float) total;

        // An all-zero buffer gives 0/0 = NaN, which fails both comparisons and returns false. For
        // {5,4,1,1} the ratio is 9/11 ≈ 0.818, in range, and max 5 < 10 × min 1, so the result is
        // true.
        if (ratio >= MIN_FINDER_RATIO && ratio <= MAX_FINDER_RATIO) {
            int max = Integer.MIN_VALUE;
            int min = Integer.MAX_VALUE;
            for (int i : buffer) {
                if (i > max) {
                    max = i;
                }
                if (i < min) {
                    min = i;
                }
            }
            if (max < 10 * min) {
                return true;
            }
        }
        return false;
    }

    protected static int findBestPattern(int[] counters, int[][] finderPatterns) throws NotFoundException {

        // Returns the first pattern under the average variance limit, not the one with the lowest
        // variance; no match throws NotFoundException.
        for (int i = 0; i < finderPatterns.length; i++) {
            if (OneDReader.patternMatchVariance(
                    counters,
                    finderPatterns[i],
                    MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    protected final int[] getPatternSizes() {
        return this.patternSizes;
    }
    protected final int[] getCounters() {
        return counters;
    }


    protected final int[] getEvenCounts() {
        return evenCounts;
    }


    protected final float[] getScores() {
        return scores;
    }


    protected final int[] getOddCounts() {
        return oddCounts;
    }


    protected final float[] getErrors() {
        return errors;
    }


    @Deprecated
    protected static int sum(int[] x) {
        return MathUtils.sum(x);
    }

}
