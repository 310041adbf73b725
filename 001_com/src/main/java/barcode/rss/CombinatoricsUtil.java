package barcode.rss;

/**
 * Ranks a list of element widths among all lists with the same part count and total width, taking
 * into account a cap on each width and an option about parts of width one.
 */
public final class CombinatoricsUtil {

    private CombinatoricsUtil() {
    }

    /**
     * Computes C(n,k) by taking the larger of k and n−k as k, multiplying n down to k+1 and
     * dividing by 1, 2, … along the way so the partial value stays exact. For (5,2), k becomes 3:
     * 5/1 = 5, then 5×4/2 = 10.
     */
    private static int binomial(int n, int k) {
        if (n - k > k) {
            k = n - k;
        }

        int accum = 1;
        int accum2 = 1;
        for (int t = n; t > k; t--) {
            accum *= t;
            if (accum2 <= (n - k)) {
                accum /= accum2;
                accum2++;
            }
        }
        while (accum2 <= (n - k)) {
            accum /= accum2;
            accum2++;
        }
        return accum;
    }

    /**
     * Computes the combinatorial value of the given element widths, limited to maxWidth per element.
     */
    public static int countCombinations(int[] partition,
                                    int maxWidth,
                                    boolean ignoreFinalPartsWithSize1) {
        int n = 0;
        for (int count : partition) {
            n += count;
        }
        int result = 0;
        int numberOfParts = partition.length;

        int totalCount = 0;
        // The last element adds nothing, since the widths before it fix its width.
        for (int i = 0; i < numberOfParts - 1; ++i) {
            final int mask = 1 << i;
            // The mask keeps a bit for each earlier element of width one, plus the current element
            // while count is 1, so the zero test below holds only from count 2 on, when no earlier
            // width was one.
            totalCount |= mask;
            int count;
            for (count = 1; count < partition[i]; ++count) {

                // Counts the ways to split the width left after this element, given a smaller
                // value count, over the remaining elements.
                int result2 = binomial(n - count - 1, numberOfParts - i - 2);

                if (ignoreFinalPartsWithSize1 && totalCount == 0 &&
                        (n - count - (numberOfParts - i - 1)) >= (numberOfParts - i - 1)) {
                    result2 -= binomial(n - count - (numberOfParts - i), numberOfParts - i - 2);
                }
                // With two or more elements left, it subtracts the splits in which one of them is
                // wider than maxWidth; with one left, that single element exceeds the cap exactly
                // when n − count > maxWidth.
                if (numberOfParts - i - 1 > 1) {
                    int overCount = 0;
                    for (int mi = n - count - (numberOfParts - i - 2);
                             mi > maxWidth;
                             --mi) {
                        overCount += binomial(n - count - mi - 1, numberOfParts - i - 3);
                    }
                    result2 -= overCount * (numberOfParts - 1 - i);
                } else if (n - count > maxWidth) {
                    --result2;
                }
                result += result2;
                totalCount &= ~mask;
            }
            // count now equals this element's width, so n becomes the width still to share out.
            // For {2,1} with maxWidth 8 and the flag false, n is 3 and the one step with count 1
            // adds binomial(1,0) = 1, giving 1.
            n -= count;
        }
        return result;
    }

}
