package barcode.rss;

/**
 * An IntPair with a pattern group and a counter starting at 0; the inherited final equals and
 * hashCode compare only the two ints, never the count or group.
 */
final class CountedPair extends IntPair {

    private int count;
    private final PatternGroup pair;

    CountedPair(int first, int second, PatternGroup pair) {
        super(first, second);
        this.pair = pair;
    }

    int getCount() {
        return count;
    }

    PatternGroup getPair() {
        return pair;
    }

    void increment() {
        count++;
    }
}
