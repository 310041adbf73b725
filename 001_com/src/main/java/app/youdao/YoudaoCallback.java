package app.youdao;

import android.os.Bundle;

/**
 * Description : 导出笔记回调
 */

interface YoudaoCallback {
    /**
     * 授权失败
     *
     * @param reAuth 是否需要重新授权
     */
    void onAuthFailed(boolean reAuth);

    /**
     * 请求成功
     *
     * @param note 返回数据
     */
    void onSuccess(Bundle note);
}
