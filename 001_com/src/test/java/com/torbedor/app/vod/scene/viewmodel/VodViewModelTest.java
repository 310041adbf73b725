package com.torbedor.app.vod.scene.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import data.source.Identifiable;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import paging.Page;

/** Paging of the video lists: a page that comes in later is added to the list as it is then. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VodViewModelTest {

    static final class Item implements Identifiable {
        final String name;

        Item(String name) {
            this.name = name;
        }

        @Override
        public String getUuid2() {
            return name;
        }
    }

    /** Answers the first page at once and holds every later page until the test answers it. */
    static final class Model extends VodViewModel<Item> {
        Continuation<? super Page<? extends Item>> pending;

        @Override
        public Object loadPage(int page, Continuation<? super Page<? extends Item>> continuation) {
            if (page == getFirstPage()) {
                return new Page<>(List.of(new Item("a"), new Item("b")), page, true);
            }
            pending = continuation;
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
    }

    private static List<String> names(Model model) {
        List<String> names = new ArrayList<>();
        for (Item item : model.dataSourceLiveData().getValue()) names.add(item.name);
        return names;
    }

    @Test
    public void anItemRemovedWhileTheNextPageLoadsStaysRemoved() {
        Model model = new Model();
        model.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        Item b = model.dataSourceLiveData().getValue().get(1);

        model.onLoadMore();
        shadowOf(Looper.getMainLooper()).idle();
        model.removeItem(b);
        model.pending.resumeWith(new Page<>(List.of(new Item("c")), 2, false));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("a", "c"), names(model));
    }
}
