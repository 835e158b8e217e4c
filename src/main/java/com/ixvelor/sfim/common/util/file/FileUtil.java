/*
 * Static helpers for local files, display sizes and in-app link handling. Byte streams opened by
 * getFileSize and copyFile are released through closeAll, which logs close errors rather than
 * rethrowing them. writeFile and readFile instead work on the app's private storage through the
 * Context and wrap IO failures in RuntimeException. formatSize turns byte counts into strings with
 * a SizeUnit, and picks the unit itself when asked for Auto. openLink decides whether a URL is
 * handled here: non-http schemes go to an external viewer, micro-service links are resolved to a
 * service entry, and other http links are left to the caller.
 */
package com.ixvelor.sfim.common.util.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.uri.FilePathResolver;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.utils.ServiceUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileUtil {

    /** 文件分隔符 */
    public static final String SEPARATOR = System.getProperty("file.separator");

    /**
     * 获取文件大小
     * 
     * @param file 文件
     * @return 文件字节数
     */
    public static long getFileSize(File file) {
        // The size comes from available() on a freshly opened stream; when the file is missing or
        // opening fails, 0 is returned and the error is only logged.
        FileInputStream fis = null;
        long fileSize = 0;
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                fileSize = fis.available();
            }
        } catch (Exception e) {
            Log.e("FileUtil", Log.getStackTraceString(e));
        } finally {
            FileUtil.closeAll(fis);
        }
        return fileSize;
    }

    /**
     * 将文件大小格式化成带有单位的字符串
     * 
     * @param fileSize 文件字节数
     * @return 带有单位的字符串
     * @see android.text.format.Formatter#formatFileSize(Context, long)
     */
    public static String formatSize(long fileSize) {
        return formatSize(fileSize, SizeUnit.Auto);
    }

    /**
     * 将文件大小格式化成带有单位的字符串
     * 
     * @param fileSize 文件字节数
     * @param unit 单位，若传值为Auto则自动调整单位
     * @return 带有单位的字符串
     */
    public static String formatSize(long fileSize, SizeUnit unit) {
        // Negative sizes give the localized unknown-size string instead of a number.
        if (fileSize < 0) {
            return NimApplication.getInstance().getString(R.string.unknow_size);
        }
        // Auto picks the largest unit the size reaches, stepping by 1024: 1536 bytes is below
        // 1024*1024, so KB is chosen and the result is 1.50KB.
        if (unit == SizeUnit.Auto) {
            if (fileSize < 1024) {
                unit = SizeUnit.Byte;
            } else if (fileSize < 1024 * 1024) {
                unit = SizeUnit.KB;
            } else if (fileSize < 1024 * 1024 * 1024) {
                unit = SizeUnit.MB;
            } else if (fileSize < (long) 1024 * 1024 * 1024 * 1024) {
                unit = SizeUnit.GB;
            } else {
                unit = SizeUnit.TB;
            }
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale; only the Byte
        // case prints a whole number without decimals.
        switch (unit) {
            case Byte:
                return fileSize + "B";
            case KB:
                return String.format(Locale.US, "%.2fKB", (double) fileSize / 1024);
            case MB:
                return String.format(Locale.US, "%.2fMB", (double) fileSize / 1024 / 1024);
            case GB:
                return String.format(Locale.US, "%.2fGB", (double) fileSize / 1024 / 1024 / 1024);
            case TB:
                return String.format(Locale.US, "%.2fTB", (double) fileSize / 1024 / 1024 / 1024 / 1024);
            default:
                return fileSize + "B";
        }
    }

    /**
     * 大小单位
     */
    public static enum SizeUnit {
        /** 字节 */
        Byte,
        /** 千字节 */
        KB,
        /** 兆（百万字节） */
        MB,
        /** 吉（十亿字节） */
        GB,
        /** 太（万亿字节） */
        TB,
        /** 根据情况自动调整单位 */
        Auto,
    }

    /**
     * 写文件
     * 
     * @param context 上下文
     * @param name 名称
     * @param buffer 数据
     */
    public static void writeFile(Context context, String name, byte[] buffer) {
        // MODE_PRIVATE replaces any existing file of that name in app-private storage rather than
        // appending to it.
        try (FileOutputStream outputStream = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            outputStream.write(buffer);
        } catch (IOException ex) {
            throw new RuntimeException("Couldn't write to " + name, ex);
        }
    }

    /**
     * 读文件
     * 
     * @param context 上下文
     * @param name 名称
     * @param buffer 数据
     */
    public static void readFile(Context context, String name, byte[] buffer) {
        // Fills the whole caller-supplied buffer or fails: with a 10-byte buffer and a 6-byte
        // file, the read after the first 6 bytes returns -1 and a RuntimeException is thrown, with
        // those 6 bytes already placed in the buffer.
        try (FileInputStream inputStream = context.openFileInput(name)) {
            int totalRead = 0;
            while (totalRead < buffer.length) {
                int read = inputStream.read(
                        buffer, totalRead, buffer.length - totalRead);
                if (read <= 0) {
                    throw new RuntimeException("Couldn't read from " + name);
                }
                totalRead += read;
            }
        } catch (IOException ex) {
            throw new RuntimeException("Couldn't read from " + name, ex);
        }
    }

    /**
     * 拷贝文件
     */
    public static void copyFile(File srcFile, File desFile) {
        InputStream in = null;
        FileOutputStream out = null;
        // Copies in chunks until end of stream, overwriting desFile; the media-scanner broadcast
        // for the destination is sent only after the whole copy finishes, so any exception skips
        // it and is just logged.
        try {
            int byteread;
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(desFile);
            byte[] buffer = new byte[1444];
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(desFile));
            NimApplication.getInstance().sendBroadcast(intent);
        } catch (Exception ex) {
            Log.e("FileUtil", Log.getStackTraceString(ex));
        } finally {
            // Output is closed before input, and closeAll skips whichever stream is still null
            // when opening failed part-way.
            FileUtil.closeAll(out, in);
        }
    }

    /**
     * 关闭所有{@code Closeable}接口的对象
     * 
     * @param closeables 对象
     */
    public static void closeAll(Closeable... closeables) {
        // Null arrays and null entries are skipped, and an exception from one close is logged so
        // the remaining objects still get closed.
        if (closeables != null && closeables.length > 0) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (Exception ex) {
                        Log.e("FileUtil", Log.getStackTraceString(ex));
                    }
                }
            }
        }
    }

    /**
     * 打开链接：非http链接采用外部应用打开，微服务链接打开对应服务
     * 
     * @param context 上下文
     * @param viewurl 传入的URL
     * @return 是否已处理该链接
     */
    public static boolean openLink(Context context, String viewurl) {
        // Returns true when the URL was consumed here and false when the caller should handle it
        // itself: empty input or an ordinary http/https link.
        if (StringUtil.isEmpty(viewurl)) {
            return false;
        }

        // Anything not starting with http, such as tel: or a custom scheme, is sent to an external
        // app; the result is still true when no activity could start, since the exception is only
        // logged.
        if (!viewurl.startsWith("http")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewurl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.error("WebViewActivity", Log.getStackTraceString(e));
            }
            return true;
        } else {
            if (viewurl.startsWith("http://micro-service/")) {
                // 根据链接地址构建service对象
                viewurl = viewurl.replaceAll("http://micro-service/", "");
                String[] viewurls = viewurl.split(":");
                String serviceCode = "";
                String resourcehash = "";
                try {
                    if (viewurls != null) {
                        if (viewurls.length > 1) {
                            serviceCode = viewurls[0];
                            resourcehash = viewurls[1];
                        } else if (viewurls.length > 0) {
                            serviceCode = viewurls[0];
                        }
                    }
                    ServicesBean.ServiceItem.DataItem service = ServiceUtils.findServiceByCode(serviceCode);
                    AppManager manager = AppManager.getInstance();
                    // An unknown code shows a no-permission toast instead of opening anything.
                    if (service == null) {
                        ToastUtil.show(context, context.getString(R.string.service_no_permission));
                    } else {
                        // Only services of type "1" that have a hash get a target URL, built as
                        // appRequestUrl plus a slash plus the hash; every other service opens with
                        // a null URL.
                        if ("1".equals(service.serviceType) && !TextUtils.isEmpty(resourcehash)) {
                            String urlbase = service.appRequestUrl + "/";
                            ServiceUtils.openServiceItem(context, service, manager, urlbase + resourcehash);
                        } else {
                            ServiceUtils.openServiceItem(context, service, manager, null);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("WebViewActivity", Log.getStackTraceString(ex));
                }
                // Micro-service links count as handled even when the lookup or the opening threw.
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 目录下的文件是否已存在
     * 
     * @param dir 目录
     * @param name 文件名
     */
    public static boolean childExists(File dir, String name) {
        File file = new File(dir, name);
        return file.exists(); // 文件存在时
    }

    /**
     * 文件名是否带后缀名
     * 
     * @param filename 文件名
     * @return true 带后缀 false 无后缀
     */
    public static boolean hasExtension(String filename) {
        // A dot counts only when something follows it: "a.txt" and ".bashrc" give true, while "a."
        // and "abc" give false; a null name throws.
        int dot = filename.lastIndexOf('.');
        return ((dot > -1) && (dot < (filename.length() - 1)));
    }

    /**
     * 获得文件后缀名
     * 
     * @param filename 文件名
     * @return 后缀名
     */
    public static String getExtension(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');

            // The text after the last dot is returned, so "x.tar.gz" gives "gz"; null, empty or
            // extensionless names give an empty string.
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }

    /**
     * 过滤带路径的文件名,取纯粹的文件名
     */
    public static String getFileName(String filename) {
        if (filename != null && filename.length() > 0) {
            int slash = filename.lastIndexOf('/');

            // A trailing slash or no slash returns the input unchanged, e.g. "/a/b/" stays
            // "/a/b/"; null comes back as null.
            if ((slash > -1) && (slash < (filename.length() - 1))) {
                return filename.substring(slash + 1);
            }
        }
        return filename;
    }

    /**
     * 文件是否存在
     */
    public static boolean isFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            // True only for an existing regular file, so a directory path gives false, unlike
            // exists below.
            boolean flag = (file.exists() && file.isFile());
            return flag;
        }
    }

    /** Whether a file or folder exists at path. */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The file path behind a content or file Uri. */
    public static String getPath(Context context, Uri uri) {
        return FilePathResolver.getFilePathFromUri(context, uri);
    }
}
