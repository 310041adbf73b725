package com.dorbetor.store;

/**
 * Server addresses and storage keys of the mediation SDK. The hosts are empty until the host app
 * sets them; requests to an empty host fail and end in the callers' error paths.
 */
public final class UrlConfig {
    private UrlConfig() {
    }

    public static final class Host {
        /**
         * Set by the host app; each request reads it when building its url.
         */
        public static String baseUrl = "";
        public static String apiBaseUrl = "";

        private Host() {
        }
    }

    public static final class Endpoints {
        /** Key of the cached start-up config of an app id. */
        public static final String cacheKeyFormat = "umn_init_config_%s";

        private Endpoints() {
        }
    }

    /** Prefixes of the stored values, followed by a slot id. */
    public static final class SpKey {
        public static final String countDownKey = "_umn_native_countdown";

        private SpKey() {
        }
    }

    public static final class PasterConfig {
        public static final String showDelay = "_umn_paster_show_delay";

        private PasterConfig() {
        }
    }

    public static final class ReportUrls {
        /** Time of a slot's last exposure. */
        public static final String exposureUrl = "umn_last_exposure_";
        /** Time of a slot's last exposure for one developer config. */
        public static final String exposureDevUrl = "umn_last_dev_exposure_";
        /** Time of a slot's last click. */
        public static final String clickUrl = "umn_last_click_";

        private ReportUrls() {
        }
    }
}
