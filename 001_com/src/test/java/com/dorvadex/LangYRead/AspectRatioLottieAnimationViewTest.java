package com.dorvadex.LangYRead;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The three built copies of the view, each checked the same way. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AspectRatioLottieAnimationViewTest {

    /**
     * These are three classes with the same simple name, so fully qualified names keep them apart.
     */
    private static final List<Class<? extends View>> COPIES = Arrays.asList(
            com.dorvadex.LangYRead.AspectRatioLottieAnimationView.class,
            com.dorvadex.LangYRead.lottie.animation.AspectRatioLottieAnimationView.class,
            com.dorvadex.LangYRead.widget.lottie.AspectRatioLottieAnimationView.class);

    /**
     * Padding is 10 left and right (20 in total) and 5 top and bottom (10 in total). The ratio
     * applies to the content area, not to the outer size.
     */
    private static View create(Class<? extends View> type, String ratio, int width, int height) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.aspectRatio, ratio).build();
        View view = type.getConstructor(Context.class, AttributeSet.class).newInstance(activity, attrs);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.setPadding(10, 5, 10, 5);
        return view;
    }

    private static int[] measure(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Test
    public void freeSideFollowsTheOtherAtTheRatioOfTheContentArea() throws Exception {
        int exactly320 = MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY);
        int exactly210 = MeasureSpec.makeMeasureSpec(210, MeasureSpec.EXACTLY);
        // UNSPECIFIED leaves that side free for the ratio to set.
        int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (Class<? extends View> type : COPIES) {
            String name = type.getName();
            // (320 - 20) / 1.5 + 10 = 210
            View wrapHeight = create(type, "1.5", ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            assertEquals(name, 210, measure(wrapHeight, exactly320, any)[1]);
            // (210 - 10) * 1.5 + 20 = 320
            View wrapWidth = create(type, "1.5", ViewGroup.LayoutParams.WRAP_CONTENT, 210);
            assertEquals(name, 320, measure(wrapWidth, any, exactly210)[0]);
            // the parent's limit still applies
            assertEquals(name, 100, measure(wrapHeight, exactly320, MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST))[1]);
            // fixed sizes are never overridden
            View fixed = create(type, "1.5", ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // With both sides MATCH_PARENT, the exact 400 stands instead of the ratio's 210.
            assertEquals(name, 400, measure(fixed, exactly320, MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY))[1]);
        }
    }
}
