package com.dorbetor.store;

import java.io.IOException;

/**
 * Parsing helpers of the messages: skipping fields they don't know, and counting a run of a
 * repeated field.
 */
final class UnknownFieldUtil {

    private UnknownFieldUtil() {
    }

    /** Skips the unknown field of {@code tag}; false when it ends the message (end-group). */
    static boolean parseUnknownField(CodedInputStream input, int tag) throws IOException {
        return input.skipField(tag);
    }

    /**
     * How many fields with {@code tag} follow in a row, the one whose tag was just read included.
     * The input is left where it was.
     */
    static int getRepeatedFieldArrayLength(CodedInputStream input, int tag) throws IOException {
        int arrayLength = 1;
        // The count reads ahead. Rewinding to this position leaves the caller at the first field's
        // value.
        int startPos = input.getPosition();
        input.skipField(tag);
        // Stops at the first different tag. That tag is read here, but the rewind undoes it.
        while (input.readTag() == tag) {
            input.skipField(tag);
            arrayLength++;
        }
        input.rewindToPosition(startPos);
        return arrayLength;
    }
}
