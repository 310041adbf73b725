/*
 * A process-wide OAuth authorizer for the note service. It supplies the authorize and access-token
 * endpoints to the OAuthAuthorizer base class.
 */
package app.youdao;

import android.text.TextUtils;

import oauth.OAuthAuthorizer;

class YoudaoAuthorizer extends OAuthAuthorizer {
    private static final String ACCESS_TOKEN_URL = "https://note.youdao.com/oauth/access2";
    private static final String AUTHORIZE_URL = "https://note.youdao.com/oauth/authorize2";
    private static OAuthAuthorizer sinstance;

    /**
     * An empty client id or redirect URI throws, while client_secret is not checked. The instance
     * is created once under a class lock. The three credentials are overwritten on every call, so
     * the last caller's values win.
     */
    public static OAuthAuthorizer obtain(String client_id, String client_secret, String redirect_uri) {
        if (TextUtils.isEmpty(client_id) || TextUtils.isEmpty(redirect_uri)) {
            throw new RuntimeException("YoudaoAuthor parameter error");
        }
        if (sinstance == null) {
            synchronized (YoudaoAuthorizer.class) {
                if (sinstance == null) {
                    sinstance = new YoudaoAuthorizer();
                }
            }
        }
        sinstance.setClientId(client_id);
        sinstance.setRedirectUri(redirect_uri);
        sinstance.setClientSecret(client_secret);
        return sinstance;
    }

    @Override
    protected String getAccessUrl() {
        return ACCESS_TOKEN_URL;
    }

    @Override
    protected String getAuthorizeUrl() {
        return AUTHORIZE_URL;
    }
}
