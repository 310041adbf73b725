package com.torbedor.app.mmkvstore;

public final class R {
    private R() {
    }

    public static final class string {
        public final static int app_name = 2131820862;

        private string() {
        }
    }

    public static final class IdResource {
        public static final int glide_tag_id = 2131298061;

        private IdResource() {
        }
    }
}
