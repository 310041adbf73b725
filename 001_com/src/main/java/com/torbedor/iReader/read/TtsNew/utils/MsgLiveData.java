package com.torbedor.iReader.read.TtsNew.utils;

import androidx.lifecycle.MutableLiveData;

/**
 * Live data of messages: each message has a code (what), a value and, for failures, an error text.
 * It is posted from any thread and observed on the main thread.
 */
public class MsgLiveData<T> extends MutableLiveData<MsgLiveData.MsgData<T>> {

    /** One message. */
    public static class MsgData<T> {
        /**
         * An integer message code. value and errMsg are null unless the chosen overload sets them.
         */
        public int what;
        public T value;
        public String errMsg;

        public MsgData(int what, T value, String errMsg) {
            this.what = what;
            this.value = value;
            this.errMsg = errMsg;
        }

        @Override
        public String toString() {
            return "MsgData{what=" + what + ", value=" + value + ", errMsg=" + errMsg + "}";
        }
    }

    /**
     * This uses MutableLiveData.postValue. If several messages are posted before the main thread
     * runs, observers get only the last one.
     */
    public void postValue(int what) {
        postValue(new MsgData<T>(what, null, null));
    }

    public void postValue(int what, T value) {
        postValue(new MsgData<T>(what, value, null));
    }

    /**
     * For a MsgLiveData<String>, this overload and postValue(int, T) take the same arguments, so
     * such a call is ambiguous and won't compile.
     */
    public void postValue(int what, String errMsg) {
        postValue(new MsgData<T>(what, null, errMsg));
    }
}
