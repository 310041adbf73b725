/*
 * Keys and the default value for stored OAID flag and limit state.
 */
package app.oaid;

public interface OaidFlags {
    int FLAG_DEFAULT = 0;
    String FLAG_KEY = "oa_id_flag";
    String LIMIT_STATE_KEY = "oa_id_limit_state";
}
