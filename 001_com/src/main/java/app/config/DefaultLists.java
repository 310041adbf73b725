package app.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists an AppConfig.Builder starts with (allowed hosts, blocked hosts, extra entries): empty,
 * and shared by every builder that does not set its own.
 */
public final class DefaultLists {

    /**
     * These lists are mutable and static, so an entry added through one builder shows up in every
     * builder sharing it.
     */
    public static final List<String> whitelist = new ArrayList<String>();
    public static final List<String> blacklist = new ArrayList<String>();
    public static final List<String> extraList = new ArrayList<String>();

    private DefaultLists() {
    }
}
