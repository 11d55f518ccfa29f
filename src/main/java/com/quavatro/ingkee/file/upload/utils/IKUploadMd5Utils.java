/*
 * Computes MD5 digests of files by streaming them through a 4096-byte buffer. Both file methods
 * share updateDigest and close the stream in finally. They differ only in output and failure:
 * getMd5Digest returns the raw digest bytes, or logs and returns null; md5ForLargeFile returns the
 * Hex-encoded digest, or an empty string.
 */
package com.quavatro.ingkee.file.upload.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class IKUploadMd5Utils {
    private static final int BUFFER_SIZE = 4096;

    private IKUploadMd5Utils() {
    }

    /**
     * Null input gives null rather than an exception; any other array is passed to
     * Hex.encodeHexString.
     */
    public static String encodeToString(byte[] data) {
        if (data == null)
            return null;
        return Hex.encodeHexString(data);
    }

    public static byte[] getMd5Digest(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            byte[] buffer = new byte[IKUploadMd5Utils.BUFFER_SIZE];
            in = new BufferedInputStream(new FileInputStream(file), IKUploadMd5Utils.BUFFER_SIZE);
            // The whole file is fed through updateDigest before digest() produces the 16-byte MD5
            // result.
            return updateDigest(buffer, md, in).digest();
        } catch (Exception e) {
            Log.e("IKLog", "获取大文件的md5出错");
            return null;
        } finally {
            // in is still null here if the digest lookup or the file open failed.
            IKUploadIOUtils.closeQuietly(in);
        }
    }

    public static String md5ForLargeFile(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            byte[] buffer = new byte[IKUploadMd5Utils.BUFFER_SIZE];
            in = new BufferedInputStream(new FileInputStream(file), IKUploadMd5Utils.BUFFER_SIZE);
            return Hex.encodeHexString(updateDigest(buffer, md, in).digest());
        } catch (Exception e) {
            // Every failure, including a missing file, yields an empty string, so callers must
            // test for "" rather than null.
            return "";
        } finally {
            IKUploadIOUtils.closeQuietly(in);
        }
    }

    private static MessageDigest updateDigest(byte[] buffer, MessageDigest md, InputStream in) throws IOException {
        int bytesRead;
        // The loop runs until read returns -1 at end of stream. Each pass hashes only the
        // bytesRead bytes just filled, so a short final read hashes no stale data; a 10000-byte
        // file is read as 4096, 4096 and 1808 bytes.
        for(bytesRead = in.read(buffer, 0, IKUploadMd5Utils.BUFFER_SIZE); bytesRead > -1; bytesRead = in.read(buffer, 0, IKUploadMd5Utils.BUFFER_SIZE)) {
            md.update(buffer, 0, bytesRead);
        }

        return md;
    }
}
