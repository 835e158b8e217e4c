/*
 * Computes MD5 digests for strings, byte arrays and files, and provides path-name helpers. Each
 * digest is a single MessageDigest pass whose result goes to HexEncoder.toHex. The string form
 * encodes to UTF-8 and reuses the byte-array form. Byte and string hashing throw RuntimeException
 * on failure, while file hashing logs the error and returns null.
 */
package com.ixvelor.sfim.common.util.string;

import android.util.Log;

import com.ixvelor.sfim.common.util.file.FileUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/*
  MD5 摘要工具：字符串、字节数组和文件转化为MD5码
 */
public class FileNameHelper {

    /**
     * 字符串转化为MD5码
     * 
     * @param s 要转化的字符串
     * @return null 字符串为空或者长度小于1 其他转化成功
     */
    public static String md5Hex(String s) {
        // Whitespace-only input also returns null, while non-blank strings are hashed with their
        // surrounding spaces kept.
        if (s == null || s.trim().length() < 1) {
            return null;
        }
        try {
            return md5Hex(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 字节数组转化为MD5码
     * 
     * @param buffer 要转换的字节数组
     * @return MD5码
     */
    public static String md5Hex(byte[] buffer) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(buffer);
            return HexEncoder.toHex(messagedigest.digest());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 文件转化为MD5码
     * 
     * @param ssFile 文件路径
     * @return MD5码，出错时为null
     */
    public static String md5File(String ssFile) {
        // Reads in 4096-byte chunks; any failure, including a missing file, is logged and leads to
        // null, and both streams are closed in finally.
        FileInputStream inputstream = null;
        BufferedInputStream bufferinputstream = null;
        byte[] buffer = new byte[4096];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            inputstream = new FileInputStream(ssFile);
            bufferinputstream = new BufferedInputStream(inputstream);

            int r;
            while ((r = bufferinputstream.read(buffer)) > 0) {
                digest.update(buffer, 0, r);
            }

            return HexEncoder.toHex(digest.digest());
        } catch (Exception e) {
            Log.e("MD5", Log.getStackTraceString(e));
        } finally {
            FileUtil.closeAll(bufferinputstream, inputstream);
        }

        return null;
    }

    /** The last path segment, e.g. "clip.mp4" for "/a/b/clip.mp4". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // Unlike FileUtil.getFileName, a trailing slash gives an empty string here: "/a/b/" yields
        // "".
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** The file name without its extension, e.g. "clip" for "/a/b/clip.mp4". */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is not treated as an extension, so ".hidden" stays whole, and only the
        // last extension is cut: "a.tar.gz" gives "a.tar".
        return dot <= 0 ? name : name.substring(0, dot);
    }
}
