/*
 * Orders fee tasks exactly as FeeTask.compareTo does: by fee type ascending, oldest first for DOWN
 * and CACHE, newest first otherwise. startNextTask runs the first task in this order.
 */
package audio.fee;

import java.util.Comparator;

public class FeeTaskComparator implements Comparator<FeeTask> {

    @Override
    public int compare(FeeTask fp, FeeTask fq) {
        if (fp.feeType == fq.feeType) {
            long t;
            if (fp.feeType == FeeTask.TYPE_DOWN
                    || fp.feeType == FeeTask.TYPE_CACHE) {
                t = fp.timestamp - fq.timestamp;
            } else {
                t = fq.timestamp - fp.timestamp;
            }
            return (int) t;
        }

        return fp.feeType - fq.feeType;
    }
}
