package net.valroza;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketWriter implements Runnable {
	
	/**
	 * 待发送的消息
	 */
	private volatile String msg;
	
	private volatile boolean stop;
	
	private Socket sock;

	public SocketWriter(Socket sock) {
		super();
		this.sock = sock;
	}
	
	public void stop() {
		stop = true;
		synchronized(this) {
			notify();
		}
	}
	
	/**
	 * Only one pending message is held. When two posts happen before the writer wakes, the earlier
	 * one is overwritten and never sent.
	 */
	public void postMessage(String msg) {
		this.msg = SoapConstants.TAG_SOAP_BEGIN + msg + SoapConstants.TAG_SOAP_END;
		synchronized (this) {
			notify();
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				while (true) {
					String out;
					synchronized (this) {
						// The writer waits until a message is pending or stop is requested, so a
						// notify that arrives before wait() is entered is not lost.
						while (msg == null && !stop) {
							wait();
						}
						out = msg;
						msg = null;
					}
					if (stop) return;
					PrintWriter writer = new PrintWriter(new OutputStreamWriter(sock.getOutputStream()));
					writer.write(out);
					writer.flush();
					// The writer ends after sending an exit acknowledgement, because no further
					// messages follow the handshake.
					if (MessageRouter.isAceExit(out)) {
						return;
					}
				}
			} catch (Exception e) {
				// 出错后继续等待下一条消息
				e.printStackTrace();
			}
		}
	}
	
}
