/*
 * Frame tags that wrap every message on the socket, and the payloads of the enter and exit
 * handshake.
 */
package net.valroza;

public class SoapConstants {

	/**
	 * 消息开始帧标记
	 */
	public static final String TAG_SOAP_BEGIN = "<SOAP-BEGIN>";
	
	/**
	 * 消息结束帧标记
	 */
	public static final String TAG_SOAP_END = "</SOAP-END>";
	
	/**
	 * SocketClient sends this once after it connects.
	 */
	public static final String MSG_ENTER = "enter";
	
	public static final String MSG_CLIENT_EXIT = "client_exit";
	
	public static final String MSG_ACE_CLIENT_EXIT = "ace_client_exit";
	
	public static final String MSG_SERVER_EXIT = "server_exit";
	
	public static final String MSG_ACE_SERVER_EXIT = "ace_server_exit";
}
