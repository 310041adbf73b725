/*
 * Reads text from one socket into buf until both the begin and end tags of a frame are present,
 * then hands the whole buffer to MessageRouter.route. A handled exit message ends the loop, and
 * any other frame is discarded. The socket is closed whenever the loop ends.
 */
package net.valroza;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.CharBuffer;

public class SocketReader implements Runnable {
	
	/**
	 * 消息帧缓存
	 */
	private StringBuilder buf;
	private Socket sock;
	private Connection connection;
	private SocketWriter writer;

	public SocketReader(Socket sock, SocketWriter writer, Connection connection) {
		super();
		buf = new StringBuilder();
		this.sock = sock;
		this.connection = connection;
		this.writer = writer;
	}

	@Override
	public void run() {
		try {
			Reader reader = new InputStreamReader(sock.getInputStream());
			CharBuffer charBuf = CharBuffer.allocate(8192);
			while (true) {
				if (reader.read(charBuf) == -1) {
					break;
				}
				charBuf.flip();
				buf.append(charBuf.toString());
				String msg = buf.toString();
				if (msg.indexOf(SoapConstants.TAG_SOAP_BEGIN) != -1
						&& msg.indexOf(SoapConstants.TAG_SOAP_END) != -1) {
					if (MessageRouter.route(connection, writer, msg)) {
						break;
					}
					buf.delete(0, buf.length());
				} else if (msg.indexOf(SoapConstants.TAG_SOAP_BEGIN) != -1) {
					// Only a begin tag is present so far, so text before it is dropped while the
					// reader waits for the end tag.
					buf.delete(0, buf.indexOf(SoapConstants.TAG_SOAP_BEGIN));
				}
				// Text with no tags keeps growing the buffer until this 16384-char limit ends the
				// reader.
				if (buf.length() > 16384) {
					/* 消息异常，消息远大于一个帧，会导致内存溢出 */
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sock != null && !sock.isClosed()) {
				try { sock.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
	}
}
