package com.torbedor.iReader.tools;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Invitations ("fission"): the invite code and the data that a shared link or a WeChat message
 * brought, kept until the welfare pages read them, and the deep links that carry them
 * (djireadertf://.../jumpfission?url=&inviteCode=&type=&localfromsource=&extra=).
 *
 * <p>The one state goes by the names INSTANCE, instance and fissionState.
 */
public class FissionTools {

    public static final FissionState INSTANCE = new FissionState();
    public static final FissionState instance = INSTANCE;
    public static final FissionState fissionState = INSTANCE;

    public static class FissionState {

        /** The type of an invitation link, and of a link that switches traffic to the app. */
        public static final String TYPE_FISSION = "fission";
        public static final String TYPE_COMMUTATION = "commutation";

        private static final String KEY_INVITE_CODE = "fission_invite_code";
        private static final String KEY_INVITE_FROM = "fission_invite_from";
        private static final String KEY_SCHEME_DATA = "fission_scheme_data";
        private static final String SCHEME = "djireadertf";
        private static final String PATH = "jumpfission";

        private volatile boolean inited;

        /** Reads the stored invitation once. */
        public void init() {
            if (inited) {
                return;
            }
            inited = true;
            LOG.D("fission", "invite " + getInviteCode() + " from " + getInviteFrom());
        }

        public String getType() {
            return TYPE_FISSION;
        }

        public String getJumpType() {
            return TYPE_FISSION;
        }

        public String getCommutationType() {
            return TYPE_COMMUTATION;
        }

        public void saveSchemeData(String data) {
            SPHelper.getInstance().setString(KEY_SCHEME_DATA, data == null ? "" : data);
        }

        public String getSchemeData() {
            return SPHelper.getInstance().getString(KEY_SCHEME_DATA, "");
        }

        /** Keeps the invite code and where it came from (browser, WeChat, ...). */
        public void saveInviteCode(String code, String from) {
            if (TextUtils.isEmpty(code)) {
                return;
            }
            SPHelper.getInstance().setString(KEY_INVITE_CODE, code);
            SPHelper.getInstance().setString(KEY_INVITE_FROM, from == null ? "" : from);
        }

        public String getInviteCode() {
            return SPHelper.getInstance().getString(KEY_INVITE_CODE, "");
        }

        public String getInviteFrom() {
            return SPHelper.getInstance().getString(KEY_INVITE_FROM, "");
        }

        /** The app's deep link that opens the page with the invitation. */
        public Uri buildUri(String url, String inviteCode, String type, String localFrom, String extra) {
            Uri.Builder b = new Uri.Builder().scheme(SCHEME).authority("main").appendPath(PATH);
            if (url != null) {
                b.appendQueryParameter("url", url);
            }
            if (inviteCode != null) {
                b.appendQueryParameter("inviteCode", inviteCode);
            }
            if (type != null) {
                b.appendQueryParameter("type", type);
            }
            if (localFrom != null) {
                b.appendQueryParameter("localfromsource", localFrom);
            }
            if (extra != null) {
                b.appendQueryParameter("extra", extra);
            }
            return b.build();
        }
    }
}
