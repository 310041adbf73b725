package com.torbedor.iReader.DB;

/**
 * Values the server's configuration set, in their own file.
 */
public class ServerSpHelper extends SPHelper {

    private static volatile ServerSpHelper instance;

    private ServerSpHelper() {
        super("com.torbedor.iReader.SP.server");
    }

    public static ServerSpHelper getInstance() {
        if (instance == null) {
            synchronized (ServerSpHelper.class) {
                if (instance == null) {
                    instance = new ServerSpHelper();
                }
            }
        }
        return instance;
    }
}
