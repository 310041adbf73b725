package net.valroza;

/**
 *         通信连接接口
 */
public interface Connection {
	
	/**
	 * 与连接对端通信
	 * @param message 字符串
	 */
	void send(String message);
	
	/**
	 * 关闭连接
	 */
	void shutDown();
}
