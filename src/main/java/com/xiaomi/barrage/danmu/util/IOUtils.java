package com.xiaomi.barrage.danmu.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO工具类
 */
public class IOUtils {

    /**
     * 将输入流转换成字符串
     *
     * @param is 输入流
     * @return String对象
     */
    public static String getString(InputStream is) {
        // Returns null when reading fails; the bytes are decoded with the platform default
        // charset, so non-default encodings may not round-trip.
        byte[] bytes = getBytes(is);
        return (bytes != null) ? new String(bytes) : null;
    }

    /**
     * 将输入流转换为byte数组，最后关闭该输入流
     */
    public static byte[] getBytes(InputStream is) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            byte[] buffer = new byte[8192];
            // Each read returns the count actually filled, and only that many bytes are copied, so
            // a short final read never leaks stale buffer contents.
            while ((ch = is.read(buffer)) != -1) {
                bytestream.write(buffer, 0, ch);
            }
            // The stream is closed only on success; after an IOException the caller still owns it
            // and should close it.
            is.close();
            bytes = bytestream.toByteArray();
        } catch (IOException e) {
            return null;
        }

        return bytes;
    }

    /**
     * Closes the <code>InputStream</code>.
     * <p>
     * This method handles null input and any IOExceptions are ignored.
     *
     * @param input the stream to close
     */
    public static void closeQuietly(InputStream input) {
        // Null is accepted so callers can close in a finally block without checking whether the
        // stream was ever opened.
        if (input != null) {
            try {
                input.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /**
     * Closes the <code>OutputStream</code>.
     * <p>
     * This method handles null input and any IOExceptions are ignored.
     *
     * @param output the stream to close
     */
    public static void closeQuietly(OutputStream output) {
        // Same rule as the input variant: null is a no-op and close failures are swallowed.
        if (output != null) {
            try {
                output.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }
}
