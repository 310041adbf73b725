package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page switches keep the page the user came from. */
@RunWith(RobolectricTestRunner.class)
public class SensorsDataHelperPageTest {

    @Test
    public void enteringTheSamePageAgainKeepsItsSourcePage() {
        SensorsDataHelper.enterPage("shelf", "bookshelf");
        SensorsDataHelper.enterPage("store", "bookstore");
        SensorsDataHelper.enterPage("store", "bookstore");

        assertEquals("shelf", SensorsDataHelper.getFromPageType());
        assertEquals("bookshelf", SensorsDataHelper.getFromPage());
    }
}
