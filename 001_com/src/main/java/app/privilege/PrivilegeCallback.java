/*
 * Reports a fetch's result, or an error code and message.
 */
package app.privilege;

/**
 * 特权获取结果回调
 *
 */
public interface PrivilegeCallback<T> {

    void onSuccess(T result);

    void onFailed(int errorCode, String reason);

}
