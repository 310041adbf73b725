/*
 * Recognises the exit handshake in received frames and acts on it. With the frame tags stripped,
 * each exit request is answered with its acknowledgement before the connection shuts down, and an
 * acknowledgement stops the writer as well. route returns true for these so that SocketReader ends
 * its loop, and isAceExit lets SocketWriter end after it sends an acknowledgement.
 */
package net.valroza;

import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionManager;

public class MessageRouter {
	
	/**
	 * 消息路由
	 * @param connection 接收到消息的连接
	 * @param writer 消息对端写线程
	 * @param msg 消息
	 * @return 是否是定义的内部消息
	 */
	public static boolean route(Connection connection, SocketWriter writer, String msg) {
		// replace removes every tag, so a buffer that holds two frames gives text that matches no
		// case, and route returns false.
		String message = msg.replace(SoapConstants.TAG_SOAP_BEGIN, "")
				.replace(SoapConstants.TAG_SOAP_END, "");
		switch (message) {
		case SoapConstants.MSG_SERVER_EXIT:
			/* 客户端会走这个分支，服务器关闭，客户端主动发送自己退出的消息，确保自己能退出 */
			writer.postMessage(SoapConstants.MSG_ACE_SERVER_EXIT);
			connection.shutDown();
			broadcastExit(message);
			return true;
		case SoapConstants.MSG_CLIENT_EXIT:
			/* 服务器会走这个分支，客户端主动要求退出，服务器发送一条确认消息认为自己可以退出了 */
			writer.postMessage(SoapConstants.MSG_ACE_CLIENT_EXIT);
			connection.shutDown();
			broadcastExit(message);
			return true;
		case SoapConstants.MSG_ACE_SERVER_EXIT:
		case SoapConstants.MSG_ACE_CLIENT_EXIT:
			/* 此时两边全退出 */
			writer.stop();
			connection.shutDown();
			return true;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 检查是否是退出确认帧
	 * @param msg 消息
	 * @return 是或否
	 */
	public static boolean isAceExit(String msg) {
		String message = msg.replace(SoapConstants.TAG_SOAP_BEGIN, "")
				.replace(SoapConstants.TAG_SOAP_END, "");
		switch (message) {
		case SoapConstants.MSG_ACE_SERVER_EXIT:
		case SoapConstants.MSG_ACE_CLIENT_EXIT:
			return true;
			default:
				break;
		}
		return false;
	}

	/**
	 * 发送广播通知wifi连接退出
	 * @param msg 消息
	 */
	public static void broadcastExit(String msg) {
		// With no current handler, nothing is broadcast; otherwise the Intent is sent on that
		// handler's thread, and only the two exit requests map to an action.
		if (APP.getCurrHandler() == null) {
			return;
		}
		final String action;
		switch (msg) {
		case SoapConstants.MSG_SERVER_EXIT:
			action = "ACTION_WIFI_SERVER_EXIT";
			break;
		case SoapConstants.MSG_CLIENT_EXIT:
			action = "ACTION_WIFI_CLIENT_EXIT";
			break;
		default:
			action = null;
			break;
		}
		if (action != null) {
			APP.getCurrHandler().post(new Runnable() {
				@Override
				public void run() {
					ActionManager.sendBroadcast(new Intent(action));
				}
			});
		}
	}
}
