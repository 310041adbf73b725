package com.xiaomi.onetrack.a;

import com.xiaomi.onetrack.context.b;

import java.util.List;

public class b_2 implements Runnable {
    public final a_2 b_4;
    public final b a;

    public b_2(a_2 eventDatabase, b data) {
        this.b_4 = eventDatabase;
        this.a = data;
    }


    @Override
    public void run() {
        b data = this.a;
        if (data instanceof com.xiaomi.onetrack.a.b.b) {
            List<com.xiaomi.onetrack.a.b.a_2> events = ((com.xiaomi.onetrack.a.b.b) data).a();
            if (events != null && events.size() > 0) {
                for (com.xiaomi.onetrack.a.b.a_2 event : events) {
                    a_2.a(b_4, event);
                }
            }
        }
        com.xiaomi.onetrack.a.c.b.a().b();
    }
}
