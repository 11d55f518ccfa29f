/*
 * Builds an id from the current millisecond time followed by eight random digits. (random+1)*1e8
 * lies in [1e8, 2e8), and dropping the leading 1 keeps any zeros: 0.0625 gives 106250000 and then
 * "06250000".
 */
package com.obronix.common.newimcomponent.util;

/**
 * Imcenter唯一id生成器
 */
public class IdGenerator {

    private static byte[] lock = new byte[0];

    public static String generateId() {
        long random;
        synchronized (lock) {
            double num;
            // 生成8位随机数
            num = (Math.random() + 1) * 100000000;
            random = (long) num;
        }
        long time = System.currentTimeMillis();
        // 拼接毫秒时间戳和8位随机数
        String finallId = time + String.valueOf(random).substring(1);
        return finallId;
    }
}
