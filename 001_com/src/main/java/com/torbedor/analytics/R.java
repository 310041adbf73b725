package com.torbedor.analytics;

public final class R {

    private R() {}

    public static final class id {
        public static final int zy_analytics_tag_view_activity = 2131301570;
        public static final int zy_analytics_tag_view_fragment_name = 2131301571;
        public static final int zy_analytics_tag_view_fragment_name2 = 2131301572;
        public static final int zy_analytics_tag_view_id = 2131301573;
        public static final int zy_analytics_tag_view_ignored = 2131301574;
        public static final int zy_analytics_tag_view_onclick_timestamp = 2131301575;
        public static final int zy_analytics_tag_view_properties = 2131301576;
        public static final int zy_analytics_tag_view_tree_observer_listeners = 2131301577;
        public static final int zy_analytics_tag_view_value = 2131301578;
        public static final int zy_analytics_tag_view_webview = 2131301579;
        public static final int zy_analytics_tag_view_webview_visual = 2131301580;

        private id() {}
    }
}
