/*
 * Server side: an accept loop on a pool thread creates a SocketReader and a SocketWriter for each
 * client. It keeps each writer in clients, keyed by the remote address string, so a new connection
 * from the same address replaces the earlier entry. send posts to every writer. A server_exit
 * message also calls shutDown, and 500 ms later on the handler thread it stops all writers, closes
 * the server socket and shuts the pool.
 */
package net.valroza;

import android.os.Handler;

import com.zalmevel.proxythread.threadopt.ThreadOptimize;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class SocketServer implements Connection  {

	private ConcurrentHashMap<String, SocketWriter> clients;

	private volatile ServerSocket serverSocket;

	private ExecutorService executor;

	private volatile boolean stop;

	private int port;
	
	private Handler handler;

	public SocketServer(int port) {
		super();
		clients = new ConcurrentHashMap<String, SocketWriter>();
		executor = ThreadOptimize.replaceNewFixedThreadPool(10);
		this.port = port;
		this.handler = new Handler();
	}

	@Override
	public void send(String msg) {
		for (SocketWriter w : clients.values()) {
			w.postMessage(msg);
		}
		if (SoapConstants.MSG_SERVER_EXIT.equals(msg)) {
			shutDown();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						for (SocketWriter w : clients.values()) {
							w.stop();
						}
						clients.clear();
						serverSocket.close();
						executor.shutdown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500);
		}
	}

	public void start() {
		executor.submit(new AcceptTask());
	}
	
	public void stop() {
		send(SoapConstants.MSG_SERVER_EXIT);
	}
	
	@Override
	public void shutDown() {
		stop = true;
		executor.shutdown();
	}

	private class AcceptTask implements Runnable {

		@Override
		public void run() {
			try {
				serverSocket = new ServerSocket(port);
				// stop is read only after accept returns; closing serverSocket makes accept throw,
				// which ends this loop.
				while (!stop) {
					Socket sock = serverSocket.accept();
					SocketWriter w = new SocketWriter(sock);
					SocketReader r = new SocketReader(sock, w, SocketServer.this);
					executor.submit(r);
					executor.submit(w);
					clients.put(sock.getInetAddress().toString(), w);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
