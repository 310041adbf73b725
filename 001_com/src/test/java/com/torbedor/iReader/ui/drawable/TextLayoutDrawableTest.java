package com.torbedor.iReader.ui.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextLayoutDrawableTest {

    private TextLayoutDrawable drawable() {
        TextLayoutDrawable drawable = new TextLayoutDrawable(new View(RuntimeEnvironment.getApplication()));
        // Every character is 2 pixels wide, the ellipsis 3.
        drawable.paint = new Paint() {
            @Override
            public int getTextWidths(String text, int start, int end, float[] widths) {
                for (int i = 0; i < end - start; i++) {
                    widths[i] = 2f;
                }
                return end - start;
            }

            @Override
            public float measureText(String text) {
                return text.length();
            }
        };
        return drawable;
    }

    @Test
    public void aLastCharacterThatDoesNotFitIsCutWithAnEllipsis() {
        TextLayoutDrawable drawable = drawable();
        drawable.setMaxLines(1);
        drawable.setText("abcdef");
        drawable.setBounds(0, 0, 11, 100);
        assertTrue(drawable.getLayout().ellipsized);
        assertEquals(3, drawable.getLines().get(0).textCount);
    }

    @Test
    public void stateChangeBeforeAnyTextColourDoesNotCrash() {
        drawable().setState(new int[] {android.R.attr.state_pressed});
    }
}
