package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.ReadTimeDatabase;
import com.torbedor.iReader.tools.DATE;

import java.util.Date;

/**
 * The feature flags of a day: one bit field per feature column; a feature sets its bit.
 */
public class FeatureRecord {

    private final String date;
    private final long[] features;

    public FeatureRecord(Date day, int featureCount) {
        this.date = DATE.getDateYMD(day.getTime());
        // A negative count gives a record with no features.
        this.features = new long[Math.max(0, featureCount)];
    }

    public String getDate() {
        return date;
    }

    public int getFeatureCount() {
        return features.length;
    }

    public long getFeature(int index) {
        // Throws for an index outside 0 to featureCount - 1.
        return features[index];
    }

    /**
     * ORs the score into the named feature column.
     */
    public void setFeature(String column, int score) {
        // Bounded by both lengths, so a column beyond featureCount is not found and throws.
        for (int i = 0; i < ReadTimeDatabase.FEATURE_COLUMNS.length && i < features.length; i++) {
            if (ReadTimeDatabase.FEATURE_COLUMNS[i].equals(column)) {
                // OR, not add: the score is a bit mask. 1 then 4 gives 5, and setting the same bit
                // twice changes nothing.
                features[i] |= score;
                return;
            }
        }
        throw new IndexOutOfBoundsException("no feature column " + column);
    }
}
