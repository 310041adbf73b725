/*
 * An immutable configuration snapshot built from a Builder whose fields are set directly. The
 * constructor reads every builder value through the static getters, but only appId, debugEnabled
 * and context are kept as fields on AppConfig.
 */
package app.config;

import android.content.Context;

import java.util.List;


public class AppConfig {
    public final String appId;
    public final boolean debugEnabled;
    public final Context context;

    /**
     * Values are captured when this constructor runs, so changing the builder afterwards does not
     * change this AppConfig.
     */
    public AppConfig(Builder builder) {
        this.appId = Builder.getAppId(builder);
        Builder.getSecret(builder);
        Builder.getChannel(builder);
        this.debugEnabled = Builder.isDebugEnabled(builder);
        this.context = Builder.getContext(builder);
        Builder.getHostName(builder);
        Builder.getWhitelist(builder);
        Builder.getBlacklist(builder);
        Builder.getExtraList(builder);
        Builder.getConfigBase(builder);
    }

    /**
     * The three lists start out as the DefaultLists list objects themselves, not copies. Unless a
     * caller assigns new lists, any change made through the builder reaches those shared defaults.
     */
    public final static class Builder {
        public String appId;
        public String secret;
        public String channel;
        public boolean debugEnabled;
        public Context context;
        public String hostName;
        public List<String> whitelist = DefaultLists.whitelist;
        public List<String> blacklist = DefaultLists.blacklist;
        public List<String> extraList = DefaultLists.extraList;
        public ConfigBase configBase;

        public static String getSecret(Builder builder) {
            return builder.secret;
        }

        public static String getChannel(Builder builder) {
            return builder.channel;
        }

        public static boolean isDebugEnabled(Builder builder) {
            return builder.debugEnabled;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static String getHostName(Builder builder) {
            return builder.hostName;
        }

        public static List getWhitelist(Builder builder) {
            return builder.whitelist;
        }

        public static List getBlacklist(Builder builder) {
            return builder.blacklist;
        }

        public static List getExtraList(Builder builder) {
            return builder.extraList;
        }

        public static ConfigBase getConfigBase(Builder builder) {
            return builder.configBase;
        }

        public static String getAppId(Builder builder) {
            return builder.appId;
        }
    }
}
