package cn.jy.ad.code;

/**
 * The result type is not fixed, so the receiver must check or cast it.
 */
public interface ResultCallback {
    void onResult(Object result);
}
