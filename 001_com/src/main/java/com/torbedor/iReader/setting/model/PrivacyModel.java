/*
 * Queries and updates one privacy flag, the author notification state, for the signed-in user and
 * pushes the result into the MessageNotificationPresenter's view. queryPrivacy and setPrivacy each
 * build a signed query from the user name and send it with PluginRely.getUrlString. Each parses
 * the reply into the shared authorNotice field, then on the UI thread either calls
 * setAuthorNotification with that value or shows the no-network toast. Both listeners check
 * isViewReady before posting and again inside the Runnable, so no view is touched after it has
 * gone away.
 */
package com.torbedor.iReader.setting.model;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.setting.ui.FragmentMessageNotification;
import com.torbedor.iReader.tools.StringUtil;

import com.torbedor.iReader.setting.ui.MessageNotificationPresenter;
import app.push.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyModel {


    /**
     * Endpoint for reading the privacy settings; the trailing ? lets the signed query be appended
     * directly.
     */
    private final String privacyQueryUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/home/privacy?";

    /**
     * Numbered kind values; setPrivacy sends whatever int it receives as the kinds parameter, and
     * none of these constants is read inside this class.
     */
    public final static int KIND_1 =1;
    public final static int KIND_2 =2;
    public final static int KIND_3 =3;
    public final static int KIND_4 =4;

    private final String privacySetUrl = PluginRely.URL_BASE_PHP + "/zyuc/api/homepage/home/setprivacy?";

    /**
     * 作者通知状态
     */
    private String authorNotice = "0";

    /**
     * Presenter whose getView supplies the fragment; isViewReady calls it without a null check, so
     * the model must be built with a non-null presenter.
     */
    private MessageNotificationPresenter view;

    public PrivacyModel(MessageNotificationPresenter view)
    {
        this.view = view;
    }

    /**
     * True only when the presenter has a view and that view is attached to an activity, which
     * getResources and setAuthorNotification need.
     */
    private boolean isViewReady()
    {
        return view.getView() != null && view.getView().getActivity() != null;
    }

    /**
     * Accepts only a non-empty String reply with code 0. On success it copies body.author_notice
     * into authorNotice as given, without the open-to-1 mapping of parseQueryResponse. A missing
     * body still returns true and leaves authorNotice unchanged. Any other code, non-String data
     * or malformed JSON returns false.
     */
    private boolean parseSetResponse(Object s)
    {
        if(s != null && s instanceof String && !TextUtils.isEmpty((String)s))
        {
            try
            {
                JSONObject json = new JSONObject((String)s);
                int code = json.optInt("code");
                JSONObject body = json.optJSONObject("body");
                if(code == 0)
                {
                    if(body != null)
                    {
                        authorNotice = body.optString("author_notice");
                    }
                }
                else
                {
                    return false;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Unlike parseSetResponse this ignores code and requires only a body object. An author_notice
     * of open, empty or absent becomes 1 and anything else becomes 0; for example off gives 0. A
     * missing body, non-String data or bad JSON returns false and leaves authorNotice as it was.
     */
    private boolean parseQueryResponse(Object s)
    {
        if(s != null && s instanceof String && !TextUtils.isEmpty((String)s))
        {
            try
            {
                JSONObject json = new JSONObject((String)s);
                JSONObject body = json.optJSONObject("body");
                if(body != null)
                {
                    String ret = body.optString("author_notice");
                    if(StringUtil.isEmpty(ret))
                    {
                        authorNotice = "1";
                    }
                    else if(ret.equals("open"))
                    {
                        authorNotice = "1";
                    }
                    else
                    {
                        authorNotice = "0";
                    }
                }
                else
                {
                    return false;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * 查询隐私设置
     */
    public void queryPrivacy()
    {
        Map<String, String> keyValue = new HashMap<String, String>();
        keyValue.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(keyValue);
        String key = UrlBuilder.buildQuery(keyValue, "usr");

        String url = PluginRely.appendURLParam(privacyQueryUrl + key);
        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener()
        {

            @Override
            public <T> void onHttpEvent(final int eventId, final Object data, final Object... objects)
            {
                if(eventId == 5)
                {
                    // Parsing runs before posting, so authorNotice is already updated when the
                    // Runnable reads it; n decides between updating the switch and showing the
                    // toast.
                    final boolean n = parseQueryResponse(data);
                    if(isViewReady())
                    {
                        PluginRely.runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // Checked again because the view may be detached between posting
                                // and running.
                                if(isViewReady())
                                {
                                    if(n)
                                    {
                                        view.getView().setAuthorNotification(authorNotice);
                                    }
                                    else
                                    {
                                        PluginRely.showToast(view.getView().getResources().getString(R.string.open_book_drm_no_net));
                                    }
                                }
                            }
                        });
                    }
                }
                else if(eventId == 0)
                {
                    // Event 0 shows the no-network toast without touching authorNotice; other
                    // event ids are ignored.
                    if(isViewReady())
                    {
                        PluginRely.runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if(isViewReady())
                                {
                                    PluginRely.showToast(view.getView().getResources().getString(R.string.open_book_drm_no_net));
                                }
                            }
                        });
                    }
                }
            }
        }, null);
    }


    /**
     * 设置隐私设置
     */
    public void setPrivacy(int kind, String status)
    {
        Map<String, String> keyValue = new HashMap<String, String>();
        keyValue.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(keyValue);
        // kinds and status are put into the map after addSignParam has run on it, and then all
        // entries go into the query.
        keyValue.put("kinds", "" + kind);
        keyValue.put("status", status);
        String key = UrlBuilder.buildQuery(keyValue, "usr");

        String url = PluginRely.appendURLParam(privacySetUrl + key);
        PluginRely.getUrlString(true, url, new PluginRely.IPluginHttpListener()
        {

            @Override
            public <T> void onHttpEvent(final int eventId, final Object data, final Object... objects)
            {
                if(eventId == 5)
                {
                    // A successful set refreshes the view with the value the server returned in
                    // body.author_notice, not with the status argument passed in.
                    final boolean n = parseSetResponse(data);
                    if(isViewReady())
                    {
                        PluginRely.runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if(isViewReady())
                                {
                                    if(n)
                                    {
                                        view.getView().setAuthorNotification(authorNotice);
                                    }
                                    else
                                    {
                                        PluginRely.showToast(view.getView().getResources().getString(R.string.open_book_drm_no_net));
                                    }
                                }
                            }
                        });
                    }
                }
                else if(eventId == 0)
                {
                    if(isViewReady())
                    {
                        PluginRely.runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if(isViewReady())
                                {
                                    PluginRely.showToast(view.getView().getResources().getString(R.string.open_book_drm_no_net));
                                }
                            }
                        });
                    }
                }
            }
        }, null);
    }

}
