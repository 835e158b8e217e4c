/*
 * Describes one sticker set and builds its Sticker list lazily from the file names StickerManager
 * lists for the set's asset folder.
 */
package com.ixvelor.sfim.session.emoji.sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker set (see StickerManager): its name (the asset folder), title, whether it ships
 * with the app, its order among the sets, and its stickers.
 */
public class StickerCategory {

    private final String name;
    private final String title;
    private final boolean system;
    private final int order;
    /**
     * Null until getStickers first runs; after that it holds the cached list, which is returned to
     * callers as it is.
     */
    private List<Sticker> stickers;

    public StickerCategory(String name, String title, boolean system, int order) {
        this.name = name;
        this.title = title;
        this.system = system;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSystem() {
        return system;
    }

    public int getOrder() {
        return order;
    }

    /** The stickers of the set, read from the assets on first use. */
    public List<Sticker> getStickers() {
        // Built once, with one Sticker per file name in StickerManager's sorted order; a folder
        // missing from the assets gives an empty list, and that empty list is cached too.
        if (stickers == null) {
            stickers = new ArrayList<>();
            for (String file : StickerManager.getInstance().getStickerFiles(name)) {
                stickers.add(new Sticker(name, file));
            }
        }
        return stickers;
    }

    public int getCount() {
        return getStickers().size();
    }
}
