package barcode.rss;

import com.google.zxing.ResultPoint;

/**
 * Holds a decoded value, its counts array and two result points at startX and endX on row y.
 * Equality and hashing use only the value, so two groups from different rows or with different
 * counts are equal when their values match. The counts array is kept as passed in, without
 * copying.
 */
public final class PatternGroup {

    private final int value;
    private final int[] counts;
    private final ResultPoint[] points;


    public PatternGroup(int value, int[] counts, int startX, int endX, int y) {
        this.value = value;
        this.counts = counts;
        points = new ResultPoint[] {
            new ResultPoint(startX, y),
            new ResultPoint(endX, y)
        };
    }

    public ResultPoint[] getPoints() {
        return points;
    }

    public int[] getCounts() {
        return counts;
    }

    public int getValue() {
        return value;
    }


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PatternGroup)) {
            return false;
        }
        PatternGroup that = (PatternGroup) o;
        return value == that.value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
