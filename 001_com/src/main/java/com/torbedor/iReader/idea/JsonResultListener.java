package com.torbedor.iReader.idea;

import com.torbedor.net.OnHttpEventListener;

/**
 * 服务器返回 json 结果的回调
 * @param <T> body的对象格式
 */
public interface JsonResultListener<T> extends OnHttpEventListener
{
    /**
     * 转换结果
     * @param result
     */
    IdeaResponse<T> transform(IdeaResponse<T> result);

    /**
     * 回调主线程
     * @param result
     */
    void onSuccess(IdeaResponse<T> result);

    /**
     * 错误回调
     * @param status　错误码
     * @param msg 错误信息
     */
    void onFail(int status, String msg);

}
