/*
 * Lazily creates one shared instance. The outer check skips the lock once the instance exists, and
 * the inner check under the class lock stops two threads that both saw null from each building an
 * instance.
 */
package com.dorbetor.store;

public class Singleton  {
    private static Singleton instance;

    public static Singleton getInstance() {
        if (instance == null) {  // 如果实例不存在
            synchronized (Singleton.class) { // 确保同一时间只有一个线程能进入以下代码
                if (instance == null) {      // 再次检查实例是否存在
                    instance = new Singleton();
                }
            }
        }
        return instance;
    }
}
