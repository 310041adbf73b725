package yc;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.wifi.action.AbsAction;
import com.torbedor.iReader.wifi.action.GetBookList;
import com.torbedor.iReader.wifi.action.GetSupportType;
import com.torbedor.iReader.wifi.action.UploadFile;
import com.torbedor.iReader.wifi.liteserver.ActionResponse;
import com.torbedor.iReader.wifi.liteserver.LiteHttpConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The receiving side of the Wi-Fi book transfer: a small HTTP server on port 10123 of this phone
 * (the address the Wi-Fi page shows). Each request runs one action and is answered with its JSON
 * ActionResponse: "/getSupportType" the extensions taken, "/getBookList" the books already here,
 * "/uploadFile" a multipart upload of books (see WifiSendManager for the sending side). start may
 * be called again on every network change; stop closes the server.
 */
public class WifiServerController {

    public static final int PORT = 10123;

    private static volatile WifiServerController sInstance;

    private ServerSocket mServerSocket;
    private ExecutorService mWorkers;

    private WifiServerController() {
    }

    public static WifiServerController getInstance() {
        if (sInstance == null) {
            synchronized (WifiServerController.class) {
                if (sInstance == null) {
                    sInstance = new WifiServerController();
                }
            }
        }
        return sInstance;
    }

    public synchronized boolean isRunning() {
        return mServerSocket != null && !mServerSocket.isClosed();
    }

    /** Starts listening, unless the server already runs. */
    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        final ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(PORT);
        } catch (IOException e) {
            LOG.e(e);
            return;
        }
        mServerSocket = serverSocket;
        mWorkers = Executors.newCachedThreadPool();
        final ExecutorService workers = mWorkers;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        workers.execute(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        });
                    } catch (Exception e) {
                        // closed by stop, or the pool is shut down
                        if (serverSocket.isClosed()) {
                            return;
                        }
                        LOG.e(e);
                    }
                }
            }
        }, "WifiServer");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Closes the server; requests under way are let finish. */
    public synchronized void stop() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                LOG.e(e);
            }
            mServerSocket = null;
        }
        if (mWorkers != null) {
            mWorkers.shutdown();
            mWorkers = null;
        }
    }

    private static AbsAction actionFor(String path) {
        switch (path) {
            case "/getSupportType":
                return new GetSupportType();
            case "/getBookList":
                return new GetBookList();
            case "/uploadFile":
                return new UploadFile();
            default:
                return null;
        }
    }

    private void handle(Socket socket) {
        try {
            LiteHttpConnection connection = new LiteHttpConnection(socket);
            String path = connection.getPath();
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            AbsAction action = actionFor(path);
            int status = 200;
            ActionResponse<Object> response;
            if (action == null) {
                status = 404;
                response = new ActionResponse<>();
                response.code = -1;
                response.msg = "not found";
            } else {
                try {
                    @SuppressWarnings("unchecked")
                    ActionResponse<Object> answer = action.execute(connection.getPath(), connection);
                    response = answer;
                } catch (Exception e) {
                    LOG.e(e);
                    status = 500;
                    response = new ActionResponse<>();
                    response.code = -1;
                    response.msg = e.getMessage();
                }
            }
            byte[] body = JSON.toJSONString(response).getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Internal Server Error")
                    + "\r\nContent-Type: application/json; charset=utf-8"
                    + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n";
            OutputStream out = socket.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
