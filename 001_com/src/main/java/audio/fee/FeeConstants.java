/*
 * Declares four integer status codes numbered one to four as shared constants.
 */
package audio.fee;

public interface FeeConstants {
    int STATUS_ONE = 1;
    int STATUS_TWO = 2;
    int STATUS_THREE = 3;
    int STATUS_FOUR = 4;

}
