package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FloatingWindowTest {

    @Test
    public void showWithoutAnActivityReportsHidden() {
        final List<String> calls = new ArrayList<>();
        FloatingWindow window = new FloatingWindow.Builder()
                .setView(new View(RuntimeEnvironment.getApplication()))
                .setListener(new FloatingWindow.Listener() {
                    @Override
                    public void onShow() {
                        calls.add("show");
                    }

                    @Override
                    public void onHide() {
                        calls.add("hide");
                    }
                }).build();

        window.show();

        assertEquals("[hide]", calls.toString());
    }
}
