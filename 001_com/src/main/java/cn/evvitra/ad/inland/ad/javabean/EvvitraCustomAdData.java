package cn.evvitra.ad.inland.ad.javabean;

/**
 * The ad server's answer, as its JSON nests it: seat bids, their bids, and per bid the app info
 * and the macros its urls carry.
 */
public class EvvitraCustomAdData {

    /**
     * The nested static classes mirror the JSON nesting, and field names such as app_name match
     * its keys.
     */
    public static class SeatbidBean {

        public static class BidBean {

            /** The app an ad downloads: its name and logo. */
            public static class AppInfoBean {
                private String app_name;
                private LogoBean app_logo;

                public String getApp_name() {
                    return app_name;
                }

                public LogoBean getApp_logo() {
                    return app_logo;
                }

                public static class LogoBean {
                    private String url;

                    public String getUrl() {
                        return url;
                    }
                }
            }

            public static class McBean {
                /** One macro of the ad's urls (e.g. __DOWN_X__) with the value it takes when nothing else is known. */
                public static class macroValues {
                    private String macro;
                    private String value;

                    public String getMacro() {
                        return macro;
                    }

                    public String getValue() {
                        return value;
                    }
                }
            }
        }
    }
}
