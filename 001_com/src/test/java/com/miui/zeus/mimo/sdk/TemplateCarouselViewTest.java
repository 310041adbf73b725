package com.miui.zeus.mimo.sdk;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateCarouselViewTest {

    @Test
    public void scrollingTheShownCarouselAfterAnEmptyBindDoesNotCrash() {
        TemplateCarouselView carousel = new TemplateCarouselView(RuntimeEnvironment.getApplication(), 0);
        carousel.bindData(Arrays.asList("a.png", "b.png"), 0);
        carousel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 1080, 1920);
        carousel.bindData(Collections.<String>emptyList(), 0);

        RecyclerView recyclerView = (RecyclerView) carousel.getChildAt(0);
        recyclerView.smoothScrollBy(100, 0);
        recyclerView.stopScroll();
    }
}
