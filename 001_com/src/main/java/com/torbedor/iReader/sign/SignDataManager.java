package com.torbedor.iReader.sign;

import app.signin.SignInfo;

/**
 * The last sign data the shelf received, for the parts of the app that show it later.
 */
public class SignDataManager {

    /**
     * volatile makes double-checked locking sound: no thread sees a half-built instance.
     */
    private static volatile SignDataManager instance;

    private SignInfo signData;

    private SignDataManager() {
    }

    public static SignDataManager getInstance() {
        if (instance == null) {
            synchronized (SignDataManager.class) {
                if (instance == null) {
                    instance = new SignDataManager();
                }
            }
        }
        return instance;
    }

    public synchronized void updateSignData(SignInfo signInfo) {
        // A null leaves the last data in place, so once set the value never goes back to null.
        if (signInfo != null) {
            signData = signInfo;
        }
    }

    public synchronized SignInfo getSignData() {
        return signData;
    }
}
