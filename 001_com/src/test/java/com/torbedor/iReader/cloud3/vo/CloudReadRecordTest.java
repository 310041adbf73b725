package com.torbedor.iReader.cloud3.vo;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudReadRecordTest {

    @Test
    public void aRecordWithAnEmptyPercentKeepsItsBookAndCounts() throws Exception {
        CloudReadRecord record = new CloudReadRecord();
        record.parseFromJson(new JSONObject().put("readpercent", "").put("bookid", "10086")
                .put("updatetime", 1700000000000L).put("notenum", 3).put("marknum", 2));
        assertEquals("10086", record.bookId);
        assertEquals(1700000000000L, record.updateTime);
        assertEquals(3, record.noteCount);
        assertEquals(2, record.markCount);
        assertEquals(0f, record.readPercent, 0f);
    }
}
