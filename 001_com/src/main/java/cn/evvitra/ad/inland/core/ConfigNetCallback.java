/*
 * Turns the config server's response into one call on HttpConfigCallBack and, on most paths, a
 * network event upload. onSuccess parses the body as EvvitraServiceConfig and switches on its
 * code. For code 0 it parses the nested data string into a DataBean and attaches it before
 * reporting success; code 12 succeeds without that step. Other known codes become onFail with
 * error 10000. onFail forwards transport errors unchanged.
 */
package cn.evvitra.ad.inland.core;

import android.text.TextUtils;

import cn.evvitra.ad.inland.base.javabean.EvvitraADNetBodyParameter;
import cn.evvitra.ad.inland.base.javabean.EvvitraServiceConfig;
import cn.evvitra.ad.inland.base.javabean.EvvitraServiceConfigParse;
import cn.evvitra.ad.inland.base.network.HttpConfigCallBack;
import cn.evvitra.ad.inland.base.network.EvvitraHttpNetCallBack;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;
import cn.evvitra.ad.inland.base.util.event.EvvitraADEventManager;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 配置请求网络回调
 */
public final class ConfigNetCallback implements EvvitraHttpNetCallBack {
    /**
     * 回调
     */
    public final HttpConfigCallBack callback;
    /**
     * 签名
     */
    public final String signature;

    /**
     * @param callback  回调
     * @param signature 签名
     */
    public ConfigNetCallback(HttpConfigCallBack callback, String signature) {
        this.callback = callback;
        this.signature = signature;
    }

    @Override
    public void onSuccess(String data, final EvvitraADNetBodyParameter evvitraADNetBodyParameter) {
        try {
            LogEvvitra.e("EvvitraCoreNetWorkProxy onSuccess: " + data);
            // Gson returns null for an empty body, which leads to the else branch below with
            // SERVER_DATA_JSON_IS_NULL.
            EvvitraServiceConfig evvitraServiceConfig = new Gson().fromJson(data, EvvitraServiceConfig.class);
            LogEvvitra.e("EvvitraCoreNetWorkProxy (null == evvitraServiceConfig)=" + (null == evvitraServiceConfig));
            if (null != evvitraServiceConfig) {
                int code = evvitraServiceConfig.getCode();
                final String message = evvitraServiceConfig.getMessage();
                LogEvvitra.e("EvvitraCoreNetWorkProxy code=: " + code + " message=" + message);
                // Code 0 and code 12 reach callback.onSuccess. Codes 1, 10, 11, 13 and any unknown
                // code reach onFail with error code 10000 and a message built from the server
                // code.
                switch (code) {
                    case 0:
                        String evvitraServiceConfigData = evvitraServiceConfig.getData();
                        LogEvvitra.e("EvvitraCoreNetWorkProxy data =" + evvitraServiceConfigData);
                        // Code 0 with empty data counts as a failure. The return skips the shared
                        // upload below, so the event is sent once with the DATA_EMPTY error code
                        // instead of 0.
                        if (TextUtils.isEmpty(evvitraServiceConfigData)) {
                            LogEvvitra.e("EvvitraCoreNetWorkProxy data isEmpty no update");
                            if (callback != null) {
                                callback.onFail(EvvitraAdBaseError.AD_VIDEO_LOAD_DATA_EMPTY);
                            }
                            if (evvitraADNetBodyParameter != null) {
                                evvitraADNetBodyParameter.setStatus(EvvitraAdBaseError.AD_VIDEO_LOAD_DATA_EMPTY.getErrorCode());
                                EvvitraADEventManager.uploadNetEvent(evvitraADNetBodyParameter);
                            }
                            return;
                        }
                        // data is a JSON string nested inside the body; if it is malformed, a
                        // JsonSyntaxException is thrown and handled below as error 10002.
                        final EvvitraServiceConfig.DataBean dataBean = new Gson().fromJson(evvitraServiceConfig.getData(), EvvitraServiceConfig.DataBean.class);
                        LogEvvitra.e("EvvitraCoreNetWorkProxy （null==dataBean）=" + (null == dataBean));
                        if (null == dataBean) {
                            if (callback != null) {
                                callback.onFail(EvvitraAdBaseError.SERVER_DATA_JSON_IS_NULL);
                            }
                            if (evvitraADNetBodyParameter != null) {
                                evvitraADNetBodyParameter.setStatus(EvvitraAdBaseError.SERVER_DATA_JSON_IS_NULL.getErrorCode());
                                EvvitraADEventManager.uploadNetEvent(evvitraADNetBodyParameter);
                            }
                            return;
                        }
                        // Attaching the bean lets consumers read the parsed data from the config
                        // object; callback also gets the raw body string.
                        evvitraServiceConfig.setDataBean(dataBean);
                        LogEvvitra.e("EvvitraCoreNetWorkProxy local=: " + EvvitraServiceConfigParse.getInstance().getCfgVer() + " service=" + evvitraServiceConfig.getCfgVer());
                        if (null != callback) {
                            callback.onSuccess(data, evvitraServiceConfig);
                        }
                        break;
                    // Code 13 passes the server's own message through in the error text.
                    case 13:
                        if (callback != null) {
                            callback.onFail(new EvvitraAdBaseError(10000, "code =" + evvitraServiceConfig.getCode() + "message=" + evvitraServiceConfig.getMessage()));
                        }
                        break;
                    // Code 12 reports success with the top-level config only: data is not parsed
                    // and no DataBean is set.
                    case 12:
                        if (null != callback) {
                            callback.onSuccess(data, evvitraServiceConfig);
                        }
                        break;
                    case 1:
                        if (callback != null) {
                            callback.onFail(new EvvitraAdBaseError(10000, "code =" + evvitraServiceConfig.getCode() + "message=appid 不存在"));
                        }
                        break;
                    case 10:
                        if (callback != null) {
                            callback.onFail(new EvvitraAdBaseError(10000, "code =" + evvitraServiceConfig.getCode() + "message=广告位不存在"));
                        }
                        break;
                    case 11:
                        // An invalid-signature response also uploads a Throwable that carries the
                        // signature used, for diagnosis.
                        EvvitraSDkManager.getInstance().upLoadCatchException(new Throwable("签名不合法---" + signature));
                        if (callback != null) {
                            callback.onFail(new EvvitraAdBaseError(10000, "code =" + evvitraServiceConfig.getCode() + "message=请检查 appid和key是否正确" + evvitraServiceConfig.getMessage()));
                        }
                        break;
                    default:
                        LogEvvitra.e("EvvitraCoreNetWorkProxy default: " + code);
                        if (callback != null) {
                            callback.onFail(new EvvitraAdBaseError(10000, "code =" + code + "message=" + evvitraServiceConfig.getMessage()));
                        }
                }
                // Every switch branch that does not return early ends here, so the event status is
                // the raw server code; for example, a code 10 response uploads status 10.
                if (evvitraADNetBodyParameter != null) {
                    evvitraADNetBodyParameter.setStatus(code);
                    EvvitraADEventManager.uploadNetEvent(evvitraADNetBodyParameter);
                }
            } else {
                // The body parsed to nothing, so this path is handled like a null data bean.
                if (callback != null) {
                    callback.onFail(EvvitraAdBaseError.SERVER_DATA_JSON_IS_NULL);
                }
                if (evvitraADNetBodyParameter != null) {
                    evvitraADNetBodyParameter.setStatus(EvvitraAdBaseError.SERVER_DATA_JSON_IS_NULL.getErrorCode());
                    EvvitraADEventManager.uploadNetEvent(evvitraADNetBodyParameter);
                }
            }
        } catch (JsonSyntaxException e) {
            // Either Gson parse can land here, because JsonSyntaxException is caught before the
            // general Throwable catch.
            LogEvvitra.e("EvvitraCoreNetWorkProxy JsonSyntaxException: " + e.getMessage());
            if (callback != null) {
                callback.onFail(new EvvitraAdBaseError(10002, e.getMessage()));
            }
            if (evvitraADNetBodyParameter != null) {
                evvitraADNetBodyParameter.setStatus(10002);
                EvvitraADEventManager.uploadNetEvent(evvitraADNetBodyParameter);
                // The raw body is uploaded only when an event parameter was supplied.
                EvvitraSDkManager.getInstance().upLoadCatchException(new Throwable(data + "---" + data));
            }
        } catch (Throwable e) {
            // Covers any other failure, including exceptions thrown by the callback itself. In
            // that case no further callback is made, and the event upload after the switch is
            // skipped.
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public void onFail(EvvitraAdBaseError message, EvvitraADNetBodyParameter evvitraADNetBodyParameter) {
        // message must be non-null, because getErrorMessage is called on it before any check.
        LogEvvitra.e("EvvitraCoreNetWorkProxy onFailure: " + message.getErrorMessage());
        if (callback != null) {
            callback.onFail(message);
        }
        if (evvitraADNetBodyParameter != null) {
            // The event is uploaded with whatever status the network layer already set; it is not
            // overwritten here.
            EvvitraADEventManager.uploadNetEvent(evvitraADNetBodyParameter);
        }
    }
}
