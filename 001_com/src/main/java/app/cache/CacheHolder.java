/*
 * Keeps one shared CacheHolder in a volatile static field.
 */
package app.cache;

public class CacheHolder {

	public static volatile CacheHolder instance;
}
