package com.torbedor.iReader.read.chap;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.SPHelperTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagazineUpdateCheckerTest {

    @Test
    public void aConfigWithoutMagazineIsStillSaved() {
        new MagazineUpdateChecker().handleConfigResponse("{\"flag\":\"y\",\"maxNum\":5,\"url\":\"http://example.com/u\"}");

        assertEquals("http://example.com/u", SPHelperTemp.getInstance().getString("BookUpdateCheckURL", ""));
        assertEquals(5, SPHelperTemp.getInstance().getInt("BookUpdateCheckMaxNum", 0));
    }
}
