package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading-time reports, held while no user is signed in. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTrackerTest {

    @Test
    public void heldReadingTimesFollowOneAnother() throws Exception {
        SensorsTracker.lastReadTime = 1_000L;
        int held = SensorsTracker.pendingEvents.size();
        SensorsTracker.trackReadDuration(61_000L, "read", "11", "Book", 3);
        SensorsTracker.trackReadDuration(121_000L, "read", "11", "Book", 3);

        assertEquals(61_000L, SensorsTracker.pendingEvents.get(held + 1).getLong("start_time"));
        assertEquals(60_000L, SensorsTracker.pendingEvents.get(held + 1).getLong("stay_time"));
    }
}
