/*
 * Handles the reply to the token-only request that VoicePlayer.handlePlayError sends after a
 * playback error. Event 0 shows a failure toast, and every event other than 0 and 5 is ignored.
 * For event 5 the reply is read as JSON with code and msg, plus a body holding vipStatus, vipCode,
 * token and type. A usable token goes to TokenSaveTask on the player's handler. Otherwise a
 * message 412 carrying the error text, a login flag and the status goes to VoicePlayer's
 * MessageCallback, or TokenRetryTask is posted when ClubFeeHelper does not report the book as
 * playing.
 */
package com.torbedor.iReader.voice.media;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import audio.fee.ClubFeeHelper;

import org.json.JSONException;
import org.json.JSONObject;

class TokenHttpListener implements OnHttpEventListener {
    final VoicePlayer player;
    /**
     * Key in the form bookId_chapterId_play for the chapter the request was made for;
     * TokenSaveTask compares it with the current chapter before it uses the token.
     */
    final String key;
    /**
     * Quality sent with the request; it is stored in the asset that TokenSaveTask saves.
     */
    final int quality;

    TokenHttpListener(VoicePlayer player, String key, int quality) {
        this.player = player;
        this.key = key;
        this.quality = quality;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel handle, int event, Object object) {
        switch (event) {
            case 0: {
                APP.showToast(R.string.drm_alubum_requst_token_fail);
                break;
            }
            case 5: {
                // Set before parsing, so a later handlePlayError for the same chapter finds the
                // key and reports the failure instead of requesting again.
                player.pendingTokenKey = key;
                String msg = "";
                String token = "";
                String type = "";
                int code = 0;
                int status = 0;
                try {
                    JSONObject json = new JSONObject((String) object);
                    code = json.optInt("code");
                    msg = json.optString("msg");
                    // A missing "body" leaves status, token and type at their defaults, so the
                    // error path below is taken.
                    JSONObject body = json.optJSONObject("body");
                    if (body != null) {
                        status = body.optInt("vipStatus");
                        // vipCode is written to the player directly, even when the token later
                        // proves empty.
                        player.vipCode = body.optString("vipCode");
                        token = body.optString("token");
                        type = body.optString("type");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A nonzero code or an empty token counts as failure; this includes JSON that
                // could not be parsed, which leaves the token empty.
                if (code != 0 || TextUtils.isEmpty(token)) {
                    DrmResultInfo info = new DrmResultInfo(code, msg, player.currentBookId, player.currentChapterId, status);
                    Message message = Message.obtain();
                    message.what = 412;
                    message.arg1 = info.bookId;
                    message.arg2 = info.chapterId;
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_TOKEN_INVALID_MSG", info.msg);
                    // Code 50000 sets the flag that makes MessageCallback use the login text on
                    // the positive button.
                    bundle.putBoolean("KEY_TOKEN_UN_LOGIN", code == 50000);
                    bundle.putInt("KEY_DRM_STATUS", info.mStatus);
                    message.setData(bundle);
                    // Only the playing book gets the DRM dialog path; any other book is retried
                    // through TokenRetryTask.
                    if (ClubFeeHelper.getInstance().isPlayingChapter(player.currentBookId)) {
                        player.handler.sendMessage(message);
                    } else {
                        player.handler.post(new TokenRetryTask(this));
                    }
                } else {
                    player.handler.post(new TokenSaveTask(this, token, type));
                }
                break;
            }
        }
    }
}
