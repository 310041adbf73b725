package com.torbedor.iReader.cartoon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.PriorityBlockingQueue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CartoonHeadLoaderTest {

    /** A chapter head the reader asks for itself (special fee type) is fetched before the queued pre-fetches. */
    @Test
    public void specialTaskIsTakenBeforeQueuedOnes() {
        PriorityBlockingQueue<CartoonHeadLoader.HeadTask> queue = new PriorityBlockingQueue<>();
        for (int chap = 1; chap <= 3; chap++) {
            queue.add(new CartoonHeadLoader.HeadTask("", chap, 0, "p" + chap, 10, "k" + chap));
        }
        queue.add(new CartoonHeadLoader.HeadTask("", 7, 0, "p7", 9, "k7"));

        assertEquals(7, queue.poll().chapId);
    }
}
