/*
 * Wraps the default pickle from Pickles with read, write and clear helpers that swallow
 * exceptions, and works out the directory where pickle files live. Reads return null on any
 * failure, and writes go through the class lock one at a time. Deletion clears the named pickle
 * and then removes a regular file at the same path. Directory lookup needs a context in
 * PickleContextHolder, so it works only after PickleComponent.beforeAppCreate.
 */
package com.obronix.common.pickle.impl;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.pickle.PickleContextHolder;

import java.io.File;

public class PickleStorage {
    public static Object readPickle(String key, Class<?> itemType) {
        Object data = null;
        try {
            data = Pickles.getDefaultPickle().read(key, itemType);
        } catch (Exception ignored) {
        }
        return data;
    }

    /**
     * 同步存储操作可能会阻塞当前线程。建议不要在主线程上频繁调用。
     *
     * @param key   pickle缓存名称
     * @param value 存储数据对象
     */
    public static synchronized void writePickle(String key, Object value) {
        // Empty keys and null values are dropped without writing anything, so a null value never
        // erases an entry.
        if (TextUtils.isEmpty(key) || value == null) return;
        try {
            Pickles.getDefaultPickle().write(key, value);
        } catch (Exception ignored) {

        }
    }

    /**
     * 清除指定的pickle缓存，并删除同名文件
     *
     * @param path 缓存名称或文件路径
     */
    public static void deletePickle(String path) {
        if (TextUtils.isEmpty(path))
            return;

        Pickles.getDefaultPickle().clear(path);

        // The same string is also treated as a file path: if it names an existing regular file,
        // that file is deleted; directories are left alone.
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    public static String getPickleDir() {
        // Package environment 2 appends Test to the application info name, so that environment
        // keeps its files in a separate subfolder; for example, the name Foo gives
        // storageDir/FooTest/.
        String channel = com.wellara.core.framework.CoreFramework.getInstance().getService(ChannelConfigService.class).getPackageEnv() != 2 ? PickleContextHolder.getContext().getApplicationInfo().name : PickleContextHolder.getContext().getApplicationInfo().name.concat("Test");
        return getStorageDir() + File.separator + channel + File.separator;
    }

    public static String getStorageDir() {
        boolean isExternalStorageExist = false;
        try {
            isExternalStorageExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception ignored) {

        }
        Context context = PickleContextHolder.getContext();
        File dir = null;
        // Uses the app-specific external files dir when media is mounted and the dir is available,
        // and otherwise falls back to the internal files dir; if the state check throws, storage
        // counts as not mounted.
        if (isExternalStorageExist) {
            dir = context.getExternalFilesDir(null);
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
