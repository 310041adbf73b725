package barcode.rss;

/**
 * Immutable pair of ints with value equality; equals accepts any subclass, so a CountedPair equals
 * an IntPair with the same two values.
 */
public class IntPair {

    private final int first;
    private final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public final int getSecond() {
        return second;
    }

    public final int getFirst() {
        return first;
    }


    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof IntPair)) {
            return false;
        }
        IntPair that = (IntPair) o;
        return this.first == that.first && this.second == that.second;
    }

    @Override
    public final int hashCode() {
        // XOR makes swapped pairs collide: (3,5) and (5,3) both hash to 6 but are not equal.
        return first ^ second;
    }


    @Override
    public final String toString() {
        // Prints first then second in parentheses, as 3(5).
        return first + "(" + second + ')';
    }

}
