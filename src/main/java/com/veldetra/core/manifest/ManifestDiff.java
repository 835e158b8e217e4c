/*
 * Turns manifest JSON, a "rootpath" string plus a nested "wwwroot" tree of files and folders, into
 * flat per-file records, and compares an old manifest with a new one. getChangedFiles loads the
 * old manifest text from the ManifestCopier and parses both versions with parseFileList;
 * diffRecords then returns the files to download and the files to delete. A file counts as changed
 * when the hash of the copy on disk under the copier's root path differs from the new record's
 * lastModified value. parseFileMap and parsePathSet walk the same tree to give a path-to-value map
 * and a path set.
 */
package com.veldetra.core.manifest;

import android.content.Context;
import android.text.TextUtils;

import com.veldetra.core.manifest.appdb.ManifestTable;
import com.veldetra.core.manifest.http.UrlUtils;
import com.sf.gather.log.Logger2;
import com.veldetra.core.manifest.util.FileHashUtils;
import com.veldetra.core.manifest.util.FileUtil2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManifestDiff {

    public static final String TAG = "b";

    private Context context;
    private ManifestCopier manifestSource;

    private ManifestDiff(ManifestCopier source) {
        // The Context comes from ManifestCacheManager, so attach must have run before an instance
        // is created.
        this.context = ManifestCacheManager.getInstance().getContext();
        this.manifestSource = source;
    }

    public static ManifestDiff create(Context context, ManifestCopier manifestSource) {
        return new ManifestDiff(manifestSource);
    }

    /**
     * 对比新旧json文件对象
     */
    private List<HashMap<String, String>> diffRecords(List<HashMap<String, String>> ov,
                                                      List<HashMap<String, String>> nv) {

        // With no old list every new record counts as added; with no new list there is nothing to
        // compare, and the result is null.
        if (ov == null) {
            return nv;
        }

        if (nv == null) {
            return null;
        }

        // 筛选出 更新、新增或者删除的列表
        List<HashMap<String, String>> records = new ArrayList<>();

        // 遍历 nv 可以找到 修改的、新增的文件
        // 如果 ov 有，nv 没有，则删除
        for (HashMap<String, String> node : nv) {
            if (node == null) {
                continue;
            }
            String newPath = node.get("path");
            if (FileUtil2.isEmpty(newPath)) {
                continue;
            }
            String folder = node.get("isFolder");
            boolean isFound = false;
            int count2 = ov.size();
            HashMap<String, String> node2 = null;
            String oldPath = null;
            // ov is changed in place: each matched entry is removed, so after the outer loop ov
            // holds only paths missing from the new manifest.
            for (int k = 0; k < count2; k++) {
                node2 = ov.get(k);
                if (node2 == null) {
                    continue;
                }
                oldPath = node2.get("path");
                if (FileUtil2.isEmpty(oldPath)) {
                    continue;
                }
                if (newPath.equals(oldPath)) {
                    // Every record from collectFiles has isFolder "0"; this test keeps any folder
                    // entries from being hashed or added.
                    if ("0".equals(folder)) {
                        // 文件记录
                        String lastModified = node.get("lastModified");
                        // The path is resolved against the copier's root, e.g. root "/c/app" and
                        // path "/www/a.js" give "/c/app/www/a.js".
                        File file = new File(manifestSource.getRootPath() + oldPath);

                        String lastModified2 = "";
                        try {
                            // The whole file is read into one buffer sized by file.length() and
                            // then hashed. If the file is missing or unreadable, the exception is
                            // printed and lastModified2 stays empty, so any non-empty new value
                            // counts as changed.
                            FileInputStream fis = null;
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[(int) file.length()];
                            fis = new FileInputStream(file);
                            BufferedInputStream bis = new BufferedInputStream(fis);
                            bis.read(buffer, 0, buffer.length);
                            bis.close();

                            bos.write(buffer);

                            ByteArrayInputStream is0 = new ByteArrayInputStream(bos.toByteArray());
                            lastModified2 = FileHashUtils.hash(is0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // An empty new value never marks a file as changed; it is only logged.
                        if (FileUtil2.isEmpty(lastModified)) {
                            Logger2.info(TAG, "新的 last_modified 为空~！！");
                        } else if (!lastModified.equals(lastModified2)) {
                            // 本地文件与新的 last_modified 不一致，需要更新
                            records.add(node);
                            Logger2.debug(TAG, "找到变更的记录：" + node);
                        }
                    }
                    // 相同路径移除掉只剩下删除的列表
                    ov.remove(k);
                    isFound = true;
                    break;
                }
            }
            // Unmatched new paths are additions, and their records keep action "0" and state "0"
            // from collectFiles.
            if (!isFound) {
                if ("0".equals(folder)) {
                    // 文件记录
                    records.add(node);
                    Logger2.debug(TAG, "找到新增的记录：" + node);
                }
            }
        }

        for (HashMap<String, String> node : ov) {
            // Leftover old paths become deletions: action "1" marks them and state is reset to
            // "0". Example: old {a, b} and new {b, c}, with b unchanged on disk, give [c (action
            // 0), a (action 1)].
            node.put("action", "1");
            node.put("state", "0"); // 重置下载状态，准备下载
            records.add(node);
            Logger2.debug(TAG, "找到需要删除的记录：" + node);
        }

        return records;
    }

    /**
     * 收集满足条件的文件
     */
    private void collectFiles(JSONArray children, String rootname, String version, String app_webroot,
                              List<HashMap<String, String>> files) throws JSONException {

        // Depth-first walk. Each folder's relative path becomes the prefix for its children, and
        // only file entries produce records.
        int length = children.length();
        for (int i = 0; i < length; i++) {

            JSONObject o = children.getJSONObject(i);
            // An entry with no "folder" field reads as "0", so it is treated as a file.
            String folder = o.optString("folder", "0");
            boolean isFolder = "1".equals(folder);
            String name = o.optString("name", "");
            String md5 = o.optString("lastModified", "");
            String relativePath = "";

            // Any segment equal to "..", split on forward or back slashes, drops the entry, and
            // for a folder its whole subtree; "img/../../x.js" is skipped.
            if (Arrays.asList(name.split("[/\\\\]")).contains("..")) {
                Logger2.info(TAG, "跳过非法路径：" + name);
                continue;
            }

            relativePath = FileUtil2.joinPath(rootname, name);

            String url = FileUtil2.joinPath(app_webroot, relativePath);

            // A name beginning with "/" is taken relative to the webroot's host rather than the
            // webroot itself, while path still uses rootname.
            if (name.startsWith("/")) {
                url = FileUtil2.joinPath(UrlUtils.getHost(app_webroot), name);
                Logger2.debug(TAG, "相对host路径的文件：" + url);
            }

            if (isFolder) {
                // 递归查询子文件
                JSONArray children_ = o.getJSONArray("children");
                // A folder without a "children" array throws JSONException, which aborts the whole
                // parse in the caller.
                collectFiles(children_, relativePath, version, app_webroot, files);
            } else {
                HashMap<String, String> obj = new HashMap<String, String>();
                // Every record is a string map holding appid, absolute url, relative path, the
                // expected hash in lastModified, the version tag, state "0" and action "0".
                obj.put("appid", manifestSource.getManifest().getAppId());
                obj.put("url", url);
                obj.put("path", relativePath);
                obj.put("isFolder", isFolder ? "1" : "0");
                obj.put("lastModified", md5);
                obj.put("state", "0");
                obj.put("version", version);
                obj.put("action", "0");
                files.add(obj);
            }
        }
    }

    private void collectLastModified(JSONArray children, String rootname,
                                     HashMap<String, String> lastModifiedMap) throws JSONException {

        // Same walk as collectFiles but keeps only path to lastModified; when a path repeats, the
        // last value seen is kept.
        int length = children.length();
        for (int i = 0; i < length; i++) {

            JSONObject o = children.getJSONObject(i);
            String folder = o.optString("folder", "0");
            boolean isFolder = "1".equals(folder);
            String name = o.optString("name", "");
            String relativePath = "";

            relativePath = FileUtil2.joinPath(rootname, name);

            String lastModified = o.optString("lastModified", "");

            if (isFolder) {
                // 递归查询子文件
                JSONArray children_ = o.getJSONArray("children");
                collectLastModified(children_, relativePath, lastModifiedMap);
            } else {
                lastModifiedMap.put(relativePath, lastModified);
            }
        }
    }

    private void collectPaths(JSONArray children, String rootname, Set<String> set) throws JSONException {

        // Same walk again, keeping only file paths; duplicates collapse in the set.
        int length = children.length();
        for (int i = 0; i < length; i++) {

            JSONObject o = children.getJSONObject(i);
            String folder = o.optString("folder", "0");
            boolean isFolder = "1".equals(folder);
            String name = o.optString("name", "");
            String relativePath = "";

            relativePath = FileUtil2.joinPath(rootname, name);

            if (isFolder) {
                // 递归查询子文件
                JSONArray children_ = o.getJSONArray("children");
                collectPaths(children_, relativePath, set);
            } else {
                set.add(relativePath);
            }
        }
    }

    /**
     * 解析manifest文件
     */
    public List<HashMap<String, String>> parseManifest(String manifestStr) {
        // Parses with no version and no webroot, so the records carry a null version.
        return parseFileList(manifestStr, null, null);
    }

    /**
     * 获取新增资源列表
     */
    public List<HashMap<String, String>> getChangedFiles(String manifestStr, VersionInfo versionInfo) {

        new ManifestTable(context);
        AppConfig appConfig = manifestSource.getManifest();

        Logger2.verbose(TAG, "version=" + versionInfo.getNewVersion() + " 在数据库中不存在，先保存");
        List<HashMap<String, String>> nv = null;
        String oldManifestData = null;

        try {
            // The old manifest comes from the copier first; when that is empty, the packaged file
            // named by the app's manifest setting is read instead. An IOException leaves
            // oldManifestData null, so diffRecords treats every new file as added.
            oldManifestData = manifestSource.readManifest();
            if (TextUtils.isEmpty(oldManifestData)) {
                InputStream oldManifest_ = manifestSource
                        .readFile(appConfig.getManifestFile(), true);
                if (oldManifest_ != null) {
                    oldManifestData = manifestSource.readString(oldManifest_);
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Logger2.verbose(TAG, "oldManifestData=" + oldManifestData);

        // 解析新的 manifest 文件
        nv = parseFileList(manifestStr, versionInfo.getNewVersion() + "",
                appConfig.getHostWebroot());
        List<HashMap<String, String>> ov = parseFileList(oldManifestData,
                versionInfo.getOldVersion() + "", appConfig.getHostWebroot());

        // If the new manifest fails to parse, nv is null and the result is null; if only the old
        // one fails, the whole new list is returned.
        return diffRecords(ov, nv);
    }

    /**
     * 生成 files
     */
    public List<HashMap<String, String>> parseFileList(String jsonStr, String version, String app_webroot) {
        // Null input gives null. Malformed JSON or a missing "wwwroot" array also gives null,
        // which diffRecords reads as no list.
        if (jsonStr == null) {
            return null;
        }
        List<HashMap<String, String>> files = new ArrayList<>();
        try {
            JSONObject manifest = new JSONObject(jsonStr);
            String rootname = manifest.optString("rootpath");

            // 例如，返回 /www
            int length = rootname.lastIndexOf("/");
            // The substring keeps the slash: rootpath "/data/www" gives "/www", "www" stays "www",
            // and a missing rootpath gives an empty prefix.
            rootname = (length == -1 ? rootname : rootname.substring(length));

            Logger2.verbose(TAG, "rootpath=" + manifest.optString("rootpath") + " rootname=" + rootname
                    + " version=" + version);

            // 解析 wwwroot 列表
            JSONArray children = manifest.getJSONArray("wwwroot");
            collectFiles(children, rootname, version, app_webroot, files);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return files;
    }

    public HashMap<String, String> parseFileMap(String jsonStr) {

        // Unlike parseFileList, a JSON error is only printed, and the entries collected before it
        // are returned.
        if (jsonStr == null) {
            return null;
        }
        HashMap<String, String> lastModifiedMap = new HashMap<>();
        try {
            JSONObject manifest = new JSONObject(jsonStr);
            String rootname = manifest.optString("rootpath");

            // 例如，返回 /www
            int length = rootname.lastIndexOf("/");
            rootname = (length == -1 ? rootname : rootname.substring(length));

            Logger2.verbose(TAG, "rootpath=" + manifest.optString("rootpath") + " rootname=" + rootname);

            // 解析 wwwroot 列表
            JSONArray children = manifest.getJSONArray("wwwroot");
            collectLastModified(children, rootname, lastModifiedMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastModifiedMap;
    }

    public Set<String> parsePathSet(String jsonStr) {

        // Same error handling as parseFileMap: on a JSON error the partial set is returned.
        if (jsonStr == null) {
            return null;
        }
        Set<String> files = new HashSet<>();
        try {
            JSONObject manifest = new JSONObject(jsonStr);
            String rootname = manifest.optString("rootpath");

            // 例如，返回 /www
            int length = rootname.lastIndexOf("/");
            rootname = (length == -1 ? rootname : rootname.substring(length));

            Logger2.verbose(TAG, "rootpath=" + manifest.optString("rootpath") + " rootname=" + rootname);

            // 解析 wwwroot 列表
            JSONArray children = manifest.getJSONArray("wwwroot");

            collectPaths(children, rootname, files);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return files;
    }
}
