package com.torbedor.iReader.read.Tts;

/**
 * Where a piece of spoken text is in the book: its start and end positions (engine positions, or
 * marker strings for the spoken tips).
 */
public class TTSPosition {
    public String positionStart;
    public String positionEnd;
    /** The first page flip for this sentence answered 2: the sentence runs onto the next page. */
    public boolean acrossPage;
    /** The flip onto the next page has been done (the flip answered 3). */
    public boolean hasAcrossPage;

    public TTSPosition(String positionStart, String positionEnd) {
        this.positionStart = positionStart;
        this.positionEnd = positionEnd;
    }

    /**
     * Equal when both positions match. The page-flip flags are ignored, and hashCode uses the same
     * two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TTSPosition)) {
            return false;
        }
        TTSPosition other = (TTSPosition) o;
        return (positionStart == null ? other.positionStart == null : positionStart.equals(other.positionStart))
                && (positionEnd == null ? other.positionEnd == null : positionEnd.equals(other.positionEnd));
    }

    @Override
    public int hashCode() {
        return (positionStart == null ? 0 : positionStart.hashCode()) * 31
                + (positionEnd == null ? 0 : positionEnd.hashCode());
    }

    @Override
    public String toString() {
        // A null position prints as "null".
        return positionStart + "-" + positionEnd;
    }
}
