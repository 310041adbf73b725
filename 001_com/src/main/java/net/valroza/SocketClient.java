/*
 * Client side: start connects on a pool thread, then runs a SocketWriter and a SocketReader over
 * the same socket, and 100 ms later posts the enter message through a Handler. send does nothing
 * until the writer exists, and sending client_exit shuts the pool to new tasks.
 */
package net.valroza;

import android.os.Handler;

import com.zalmevel.proxythread.threadopt.ThreadOptimize;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

public class SocketClient implements Connection {

	private SocketWriter writer;
	
	private SocketReader reader;

	private String host;
	private int port;
	
	private ExecutorService executor;
	
	private Handler handler;
	

	public SocketClient(String host, int port) {
		super();
		this.host = host;
		this.port = port;
		executor = ThreadOptimize.replaceNewFixedThreadPool(10);
		handler = new Handler();
	}

	@Override
	public void send(String msg) {
		if (writer != null) {
			writer.postMessage(msg);
			if (SoapConstants.MSG_CLIENT_EXIT.equals(msg)) {
				shutDown();
			}
		}
	}
	
	public void start() {
		executor.submit(new ConnectTask());
		// If connecting takes longer than 100 ms, writer is still null and enter is never sent.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (writer != null) {
					writer.postMessage(SoapConstants.MSG_ENTER);
				}
			}
		}, 100);
	}
	
	public void exit() {
		send(SoapConstants.MSG_CLIENT_EXIT);
	}
	
	@Override
	public void shutDown() {
		executor.shutdown();
	}
	
	private class ConnectTask implements Runnable {

		@Override
		public void run() {
			// If the connect fails, sock stays null, and the reader's first stream call throws;
			// the reader's own catch handles it.
			Socket sock = null;
			try {
				sock = new Socket(host, port);
			} catch (IOException e) {
				e.printStackTrace();
			}
			writer = new SocketWriter(sock);
			reader = new SocketReader(sock, writer, SocketClient.this);
			executor.submit(writer);
			executor.submit(reader);
		}
	}
}
