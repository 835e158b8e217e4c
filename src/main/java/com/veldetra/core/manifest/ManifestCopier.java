/*
 * Stages a web bundle on local storage and reads it back. Every disk path is resolved under the
 * root directory that getRootPath picks at the moment of the call. Files are written through
 * saveToFile or copyFromAssets and read back through readFile and its wrappers. The constructor
 * registers the manifest and version file names with FileUtil2 under the app id before any copy.
 * copyFromAssets copies the version file, then the manifest, parses the manifest into rows with
 * ManifestDiff, and copies each listed asset, stopping at the first failure. getRootMd5
 * fingerprints the root folder from the names of the files under it.
 */
package com.veldetra.core.manifest;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.sf.gather.log.Logger2;
import com.ixvelor.sfim.utils.CryptoUtil;
import com.veldetra.core.manifest.util.FileUtil2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ManifestCopier {

    private static final String TAG = "g";

    /**
     * Supplies the app id, the version and manifest file names, and the cache, webcache and sdcard
     * paths that every path in this class is built from.
     */
    private AppConfig config;
    private Context context;
    private String assetsCacheFolder;
    private String cachedPath = null;

    /**
     * Registers the manifest and version file names with FileUtil2 at construction, before any
     * copy or read on this instance can run.
     */
    public ManifestCopier(AppConfig config, Context context) {
        this.config = config;
        this.context = context;
        this.assetsCacheFolder = ManifestConfig.getConfig("ASSETS_CACHE_FOLDER");

        FileUtil2.setManifestFile(context, config.getAppId(), config.getManifestFile());
        FileUtil2.setVersionFile(context, config.getAppId(), config.getVersion());
    }
    /**
     * Returns a File for path after creating any missing parent folders. The part before the last
     * separator is taken as the folder, so "a/b/c.txt" creates "a/b", while a bare "c.txt" creates
     * nothing. A failed mkdirs is only logged, so the caller's later open is where the failure
     * shows. An empty path returns null.
     */
    private File prepareFile(String path) {
        if (FileUtil2.isEmpty(path)) {
            return null;
        }

        int sepPos = path.lastIndexOf(File.separator);

        if (sepPos != -1) {
            String dirPart = path.substring(0, sepPos);
            if (!FileUtil2.isEmpty(dirPart)) {
                File dir = new File(dirPart.toString());
                if (!dir.exists() && !dir.isDirectory()) {
                    boolean res = dir.mkdirs();
                    if (res) {
                        Logger2.debug(TAG, "创建文件夹成功：" + dir.getPath());
                    } else {
                        Logger2.error(TAG, "创建文件夹失败：" + dir.getPath());
                    }
                }
            }
        }

        return new File(path);
    }

    /**
     * 计算文件夹下面的文件md5值
     */
    private String getFileMD5(String baseDir) {
        // The result hashes the file names that collectFileNames appends to the buffer.
        long bt = System.currentTimeMillis();
        StringBuffer md5buff = new StringBuffer();
        File base = new File(baseDir);

        md5buff = collectFileNames(base, md5buff);
        long ft = System.currentTimeMillis();
        String str = md5buff.toString();
        // Names are concatenated without separators, in the order listFiles returns them. A file
        // whose content changes but whose name stays the same keeps the hash. Renames, additions
        // and removals change it.
        String md5 = CryptoUtil.md5(str);

        Logger2.debug(TAG, "getFileMD5 md5=" + md5 + "  time=" + (ft - bt));

        return md5;
    }

    /**
     * 递归遍历目录下的文件，将文件名追加到缓冲区
     */
    public StringBuffer collectFileNames(File file, StringBuffer md5buff) {
        // A null file leaves the buffer as it is. The same buffer is appended to and returned at
        // every level of the recursion.
        if (file == null) return md5buff;

        if (file.isDirectory()) {
            final File[] listFiles = file.listFiles();
            // listFiles gives null for a folder that cannot be read, and that folder then
            // contributes nothing.
            if (listFiles == null) return md5buff;
            for (File f : listFiles) {
                md5buff = collectFileNames(f, md5buff);
            }
            return md5buff;
        } else {
            // The file name is appended to the buffer.
            md5buff.append(file.getName());
            return md5buff;
        }
    }

    /**
     * With isAsset, name is resolved under the config webcache path inside the app assets.
     * Otherwise it is resolved under getRootPath on disk. A missing file is logged and gives null
     * rather than an exception, so callers must null-check. The caller closes the returned stream.
     */
    public InputStream readFile(String name, boolean isAsset) {
        if (TextUtils.isEmpty(name)) return null;
        if (isAsset) {
            try {
                String assets_path = FileUtil2.joinPath(config.getWebcachePath(), name);
                return context.getAssets().open(assets_path);
            } catch (IOException e) {
                e.printStackTrace();
                Logger2.warn(TAG, "readFile from Assets is null path=" + name);
            }
        } else {
            String wwwroot = getRootPath();
            String path = FileUtil2.joinPath(wwwroot, name);
            try {
                return new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger2.warn(TAG, "readFile from Storage is null path=" + name);
            }
        }
        return null;
    }

    /**
     * Readiness is checked on every call, so the root can change once ManifestCacheManager becomes
     * ready. When ready, the root is the config cache path, and it is created if absent.
     */
    public String getRootPath() {
        StringBuilder builder = new StringBuilder();
        if(ManifestCacheManager.getInstance().isReady()) {
            builder.append(config.getCachePath());
            File f = new File(builder.toString());
            if (!f.exists() && !f.isDirectory()) {
                boolean res = f.mkdirs();
                if (res) {
                    Logger2.debug("创建文件夹成功：", f.getPath());
                } else {
                    Logger2.error("创建文件夹失败：", f.getPath());
                }
            }
        } else {
            // Builds data/data/<package>/files/<sdcardRoot>/<appId> without creating it. For
            // example, package "p", sdcard root "s" and app id "7" give "data/data/p/files/s/7".
            builder.append("data/data/");
            builder.append(ManifestCacheManager.getInstance().getPackageName());
            builder.append("/files/");
            builder.append(config.getSdcardRoot());
            builder.append(File.separator);
            builder.append(config.getAppId());
        }
        return builder.toString();
    }

    /**
     * True only for an existing regular file under the current root. A folder with that name gives
     * false.
     */
    public boolean isStorageFile(String name) {
        String wwwroot = getRootPath();
        String path = FileUtil2.joinPath(wwwroot, name);
        try {
            File file = new File(path);
            return file.isFile();
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn(TAG, "readFile from Storage is null path=" + name);
        }
        return false;
    }

    public InputStream openFile(String name) {
        return readFile(name, false);
    }

    /**
     * Writes bytes to name under the current root, replacing any existing file, and returns the
     * result of saveToFile.
     */
    public boolean saveDownloadFile(String name, byte[] bytes) {
        String wwwroot = getRootPath();
        String filepath = FileUtil2.joinPath(wwwroot, name);
        Logger2.info(TAG, "下载保存路径   filepath=" + filepath);
        return saveToFile(filepath, bytes);
    }

    /**
     * Copies a bundle from the assets folder into the root, with the version file first and the
     * manifest second. Any exception outside the per-row loop lands in the outer catch and returns
     * false. Files already written stay on disk.
     */
    public boolean copyFromAssets(String folder, Context context) {
        Logger2.debug(TAG, "copyFile2Wwwroot");
        String wwwroot = getRootPath();
        boolean success = false;
        String value = null;
        try {
            AssetManager assets = context.getAssets();

            // 先复制version文件
            InputStream so = assets.open(folder + File.separator + config.getVersion());
            String path = wwwroot + File.separator + config.getVersion();
            Logger2.error(TAG, "复制version:"+path);
            File f = prepareFile(path);
            FileOutputStream bos = new FileOutputStream(f);
            byte[] buffer = readBytes(so);
            bos.write(buffer);
            so.close();
            bos.close();

            // 复制manifest
            String manifest = config.getManifestFile();
            InputStream is = assets.open(folder + File.separator + manifest);
            String ss = wwwroot + File.separator + manifest;
            Logger2.error(TAG, "复制manifest:"+ss);
            File file = prepareFile(ss);
            FileOutputStream bos1 = new FileOutputStream(file);
            byte[] bytes = readBytes(is);
            ManifestDiff diff = ManifestDiff.create(context, this);
            value = new String (bytes);
            List<HashMap<String, String>> list = diff.parseManifest(value);
            // A null parse ends the copy with false after the manifest output file has been opened
            // but before its bytes are written. The version file copied above stays in place.
            if (list == null) {
                return false;
            }

            // 写入manifest到本地
            bos1.write(bytes);
            is.close();
            bos1.close();

            // Starts true and turns false at the first failing row, which also ends the loop. So
            // true means every row not skipped below was copied.
            boolean zipSuccess = true;
            Logger2.debug(TAG, "解压copy文件====开始：size=" + list.size());
            for (Iterator<HashMap<String, String>> iterator = list.iterator(); iterator.hasNext(); ) {
                HashMap<String, String> row = iterator.next();
                try {
                    String inputPath = row.get("path");
                    // Unlike the version and manifest copies, the asset open below joins folder
                    // and path with no separator, so each manifest path needs its own leading one.
                    // For example, folder "www" and path "/js/a.js" open "www/js/a.js".
                    String[] nameArray = inputPath.split("/");
                    String filename = nameArray[nameArray.length - 1];

                    // A row whose last segment starts with a dot, such as "/css/.keep", is skipped
                    // and does not count as a failure.
                    if (filename.startsWith(".")) {
                        continue;
                    }

                    is = assets.open(folder + inputPath);
                    String outputPath = ss = wwwroot + "/" + inputPath;
                    f = prepareFile(outputPath);
                    bos = new FileOutputStream(f);
                    buffer = readBytes(is);

                    bos.write(buffer);
                    Logger2.info(TAG, "copy：" + inputPath);
                    is.close();
                    bos.close();
                } catch (Exception e) {
                    zipSuccess = false;
                    Logger2.error(TAG, "解压copy文件====失败:" + e);
                    break;
                }
            }
            Logger2.debug(TAG, "解压copy文件====结束 zipSuccess=" + zipSuccess);
            success = zipSuccess;
        } catch (Exception e) {
            Logger2.error(TAG, "解压copy失败：catch " + e);
        }
        return success;
    }

    /**
     * Creates parent folders, deletes any existing file, writes all bytes, and closes the stream
     * in finally. Any exception, including null bytes, gives false. An empty path returns false
     * without touching the disk.
     */
    public boolean saveToFile(String savePath, byte[] bytes) {
        boolean save = false;
        FileOutputStream fos = null;
        if (FileUtil2.isEmpty(savePath)) {
            Logger2.info(TAG, "saveFile2SDCard " + save + " > " + savePath);
            return save;
        }

        try {
            File saveFile = prepareFile(savePath.toString());
            if (saveFile.exists()) {
                saveFile.delete();
                Logger2.debug(TAG, "文件已存在 则先删除: " + savePath.toString());
            }
            fos = new FileOutputStream(saveFile);
            fos.write(bytes, 0, bytes.length);
            fos.flush();
            save = true;
        } catch (Exception e) {
            e.printStackTrace();
            save = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger2.info(TAG, "saveFile2SDCard " + save + " > " + savePath);
        return save;
    }

    /**
     * Reads to end of stream in 1024-byte chunks and returns the collected bytes. A null stream
     * gives an empty array. The stream is not closed here, so callers close it.
     */
    public byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (is == null) {
            return stream.toByteArray();
        }
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            stream.write(buffer, 0, len);
        }

        return stream.toByteArray();
    }

    /**
     * Uses the platform default charset and ends every line, the last included, with \r\n, so
     * "a\nb" becomes "a\r\nb\r\n". The reader, and with it the stream, is closed after a full
     * read.
     */
    public String readString(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = reader.readLine()) != null) {
            buffer.append(line).append("\r\n");
        }
        reader.close();
        return buffer.toString();
    }

    // read file by asset
    public String readText(String path, Context context) {
        if (FileUtil2.isEmpty(path)) {
            return null;
        }
        InputStream is = openAsset(path, context);
        if (is != null) {
            try {
                return readString(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public InputStream openAsset(String path, Context context) {
        if (FileUtil2.isEmpty(path)) {
        }
        return null;
    }

    /**
     * Reads the version file from the current root as text, including the trailing \r\n added by
     * readString. An absent or unreadable file gives null.
     */
    public String readVersion() {
        try {
            InputStream is = openFile(config.getVersion());
            if (is != null) {
                return readString(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing manifest reaches readString as null, and the resulting exception is caught, so
     * this returns null.
     */
    public String readManifest() {
        try {
            InputStream is = openFile(config.getManifestFile());
            return readString(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public AppConfig getManifest() {
        return config;
    }

    /**
     * Hashes the file names under whichever root getRootPath picks at call time.
     */
    public String getRootMd5() {
        String wwwroot = getRootPath();
        return getFileMD5(wwwroot);
    }
}
