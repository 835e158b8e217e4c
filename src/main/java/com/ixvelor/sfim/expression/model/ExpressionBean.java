/*
 * One custom sticker as the app stores and shows it: the uploaded url, a local file path, its
 * pixel size, its list position and a flag for the grid's add entry. Being a CustomAttachment2, it
 * can be handed to code that expects that type. ExpressionUtils reads the size for sizing and the
 * url for loading.
 */
package com.ixvelor.sfim.expression.model;

import com.ixvelor.sfim.session.emoji.CustomAttachment2;

/**
 * One custom expression (sticker): its uploaded url, the local copy, its size in pixels and its
 * place in the user's list. The "add" entry of the expression grids is a bean with addicon set and
 * no url. It is one of the items the emoji panel hands to its EmojiSendListener.
 */
public class ExpressionBean extends CustomAttachment2 {
    /**
     * Null for the add entry; loadExpression returns early on a null url.
     */
    private String url;
    /**
     * Path of the local copy made when the sticker is added. Nothing here checks that the file
     * exists.
     */
    private String localPath;
    /**
     * Width in pixels. Zero or less means unknown, and prepareView then uses a square box.
     */
    private int width;
    private int height;
    /**
     * Position in the user's list, stored as given.
     */
    private int sort;
    /**
     * True only for the grid's add entry, which has no url.
     */
    private boolean addicon;

    /**
     * Leaves every field at zero, null or false, for callers that fill it through the setters.
     */
    public ExpressionBean() {
    }

    public ExpressionBean(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isAddicon() {
        return addicon;
    }

    public void setAddicon(boolean addicon) {
        this.addicon = addicon;
    }
}
