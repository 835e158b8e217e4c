/*
 * Keeps one shared manager that lists each sticker set's asset folder once, caches the sorted file
 * names, and turns a set plus a sticker name into an asset path. getStickerPath resolves names
 * without an extension by scanning that cached list, so a set's folder is listed the first time
 * any of its stickers is looked up.
 */
package com.ixvelor.sfim.session.emoji.sticker;

import com.ixvelor.sfim.NimApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvirel.commons.util.Logger2;

/**
 * The sticker sets shipped in the app assets, one folder per set: sticker/&lt;set&gt;/&lt;file&gt;
 * (.png or .gif). Sticker messages name a sticker by set and file name without extension.
 */
public class StickerManager {

    private static final String ROOT = "sticker";

    /**
     * Created lazily by getInstance; the synchronized getter makes all threads share the same
     * instance.
     */
    private static StickerManager instance;

    /** File names of each set, read from the assets once. */
    private final Map<String, List<String>> files = new HashMap<>();

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    /** Asset path of a sticker file, e.g. ("ajmd", "a.gif") gives "sticker/ajmd/a.gif". */
    public String getStickerAssetPath(String category, String fileName) {
        return ROOT + "/" + category + "/" + fileName;
    }

    /**
     * Asset path of a sticker as messages name it: "a" finds "a.gif" or "a.png" of the set. A name
     * that matches no file is used as it is.
     */
    public String getStickerPath(String category, String name) {
        for (String file : getStickerFiles(category)) {
            // The first match in sorted order wins; e.g. when both "a.gif" and "a.png" exist, "a"
            // gives the path of "a.gif".
            if (file.equals(name) || baseName(file).equals(name)) {
                return getStickerAssetPath(category, file);
            }
        }
        return getStickerAssetPath(category, name);
    }

    /** File names of one set in name order; empty when the set is not in the assets. */
    public synchronized List<String> getStickerFiles(String category) {
        List<String> list = files.get(category);
        if (list == null) {
            list = new ArrayList<>();
            try {
                String[] names = NimApplication.getInstance().getAssets().list(ROOT + "/" + category);
                if (names != null) {
                    list.addAll(Arrays.asList(names));
                    Collections.sort(list);
                }
            } catch (IOException e) {
                Logger2.error(StickerManager.class, "list sticker assets failed.", e);
            }
            // The list is cached even when it is empty or the listing failed, so a missing set is
            // not listed again.
            files.put(category, list);
        }
        return list;
    }

    private static String baseName(String file) {
        // Only the last dot counts: "a.b.png" gives "a.b", and a name without a dot is returned
        // whole.
        int dot = file.lastIndexOf('.');
        return dot < 0 ? file : file.substring(0, dot);
    }
}
