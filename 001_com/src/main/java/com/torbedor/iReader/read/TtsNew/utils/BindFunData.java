package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A value the TTS player's views are bound to: one function is called with the value whenever it
 * changes. setValue calls it on the calling thread, postValue on the main thread.
 */
public class BindFunData<T> {

    /** Called with the new value. */
    public interface BindFun<T> {
        void onChanged(T value);
    }

    /**
     * Bound to the main looper, so postValue always applies the value on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * volatile, so a value set on one thread is seen on others. There is no lock, so concurrent
     * setValue calls may reach the function in any order.
     */
    private volatile T mValue;
    private volatile BindFun<T> mBindFun;

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
        // Read once, so an unbind between the null check and the call cannot cause a null call.
        BindFun<T> fun = mBindFun;
        if (fun != null) {
            fun.onChanged(value);
        }
    }

    public void postValue(final T value) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    /** Like postValue, after the given delay in milliseconds. */
    public void postValue(final T value, long delayMillis) {
        // A pending post is not cancelled. It still sets its value when it runs, even after a
        // newer setValue.
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        }, delayMillis);
    }

    /** Binds the function (null unbinds); it is called on later changes. */
    public void setBindFun(BindFun<T> fun) {
        mBindFun = fun;
    }

    /** Binds the function and calls it at once with the current value. */
    public void setBindWithFun(BindFun<T> fun) {
        mBindFun = fun;
        if (fun != null) {
            fun.onChanged(mValue);
        }
    }
}
