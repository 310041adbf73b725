package com.torbedor.iReader.cartoon;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.JNI.runtime.cartcore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The cache of opened chapter cores keeps two and closes the one it drops. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CartoonReaderTest.OpenedCore.class)
public class CartoonReaderTest {

    private static final List<String> closed = new ArrayList<>();

    /** Stands in for the engine: every core opens, and its close is noted. */
    @Implements(cartcore.class)
    public static class OpenedCore {
        @RealObject
        private cartcore core;

        @Implementation
        protected long init(String path) {
            return 1;
        }

        @Implementation
        protected void close(long ptr) {
            closed.add(core.getPath());
        }
    }

    @Test
    public void aThirdChapterClosesTheLeastRecentlyUsedCore() {
        CartoonReader.PaintCache.put("5001_1", new cartcore("1.paint"));
        CartoonReader.PaintCache.put("5001_2", new cartcore("2.paint"));
        CartoonReader.PaintCache.get("5001_1");
        CartoonReader.PaintCache.put("5001_3", new cartcore("3.paint"));
        assertEquals(Collections.singletonList("2.paint"), closed);
        CartoonReader.PaintCache.closeAll();
    }
}
