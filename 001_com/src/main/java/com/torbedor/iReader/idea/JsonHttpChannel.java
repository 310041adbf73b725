/*
 * Turns an `HttpChannel` into a JSON channel. The constructor installs its own event listener,
 * which parses type-5 string replies with required "code" and "msg" fields. Code 0 gives an
 * `IdeaResponse` whose body comes from the subclass's `parseBody`, is passed through the
 * listener's `transform`, and is delivered to `onSuccess`. Other codes, JSON errors and type 0 go
 * to `onFail`, and other events are forwarded unchanged. Every listener call is posted to the main
 * thread, and events are dropped while no listener is set.
 */
package com.torbedor.iReader.idea;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于请求服务器返回内容为json的httpchannel
 * @param <T>
 */
public abstract class JsonHttpChannel<T> extends HttpChannel
{
    private static final String TAG = "HttpJsonChannel";
    private JsonResultListener<T> listener;
    /**
     * Bound to the main looper when the channel is created, so all callbacks run on the main
     * thread whatever thread delivers the HTTP event.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 自动解析返回json
     */
    public JsonHttpChannel()
    {
        super.setOnHttpEventListener(new OnHttpEventListener()
        {

            @Override
            public void onHttpEvent(final AbsHttpChannel absHttpChannel, int msgType, Object msgObj)
            {
                if (listener == null)
                {
                    return;
                }

                // A type-5 event whose object is not a String skips parsing and falls through to
                // the forwarding branch.
                if (5 == msgType && msgObj instanceof String)
                {
                    String content = null;
                    try
                    {
                        JSONObject json = new JSONObject((String) msgObj);
                        // `getInt` and `getString` throw when a field is missing, so a reply
                        // without "code" or "msg" reaches `onFail` with -9999. "body" is required
                        // only when the code is 0.
                        int retCode = json.getInt("code");
                        String retMsg = json.getString("msg");
                        if (retCode == 0)
                        {
                            content = json.getString("body");
                            final IdeaResponse<T> retBean = new IdeaResponse<T>();
                            retBean.code = retCode;
                            retBean.msg = retMsg;
                            // A `JSONException` from the subclass parser is handled by the same
                            // catch, giving status -9999.
                            retBean.body = parseBody(content);
                            notifySuccess(transformResult(retBean));
                        }
                        else
                        {
                            notifyFail(retCode, retMsg);
                        }
                    }
                    catch (JSONException e)
                    {
                        notifyFail(-9999, "invalid json" + e.getMessage());
                        e.getMessage();
                    }
                }
                else if(0 == msgType){
                    // Type 0 is reported as `onFail` with status 0 and the text "EVENT_ON_ERROR".
                    notifyFail(msgType,"EVENT_ON_ERROR");
                }
               else{
                    //其他事件正常分发
                    notifyHttpEvent(absHttpChannel,msgType,msgObj);
                }
            }
        });
    }

    private void notifyFail(final int retCode, final String retMsg)
    {
        if (listener == null)
        {
            return;
        }
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onFail(retCode, retMsg);
            }
        });

    }

    private void notifyHttpEvent(final AbsHttpChannel absHttpChannel, final int msgType, final Object msgObj){
        if (listener == null)
        {
            return;
        }
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onHttpEvent(absHttpChannel,msgType,msgObj);
            }
        });
    }

    private void notifySuccess(final IdeaResponse<T> result)
    {
        if (listener == null)
        {
            return;
        }
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * Returns null when no listener is set; the constructor's listener has already returned in
     * that case.
     */
    private IdeaResponse<T> transformResult(IdeaResponse<T> bean)
    {
        IdeaResponse<T> result = null;
        if (listener != null)
            result = listener.transform(bean);

        return result;
    }

    /**
     * 设置返回json对象的body结构数据解析器
     *
     * @param content json的body内容
     * @return 返回解析后的对象
     * @throws JSONException
     */
    protected abstract T parseBody(String content) throws JSONException;

    /**
     * An empty or null URL is ignored, and no event of any kind is delivered for it.
     */
    @Override
    public void getUrlString(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            super.getUrlString(url);
        }
    }

    /**
     * The listener can be set or replaced at any time; each event reads the current value.
     */
    public void setListener(JsonResultListener<T> listener)
    {
        this.listener = listener;
    }

    /**
     * Same empty-URL guard as the one-argument form, for requests that send content bytes.
     */
    @Override
    public void getUrlString(String url, byte[] contentData)
    {
        if (!TextUtils.isEmpty(url))
        {
            super.getUrlString(url, contentData);
        }
    }


}
