/*
 * Passes picker results between screens through static lists rather than Intent extras. Each build
 * method copies the given lists into static fields and returns a new Intent that carries at most
 * the is_original flag. Readers call the static getters afterwards, so the latest build call wins,
 * and a getter returns null until its list has been built.
 */
package com.ixvelor.sfim.common.media.picker.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MediaSelection {

    private static List<MediaItem> selectedImages;
    private static List<MediaItem> previewImages;
    private static List<MediaItem> selectedOriginals;

    public static final Intent buildIntent(List<MediaItem> selectedImages, List<MediaItem> selectedOriginals) {
        Intent resultIntent = new Intent();
        // The ArrayList copy keeps later changes to the caller's list out, while the MediaItem
        // objects themselves are shared; a null list throws NullPointerException.
        MediaSelection.selectedImages = new ArrayList<>(selectedImages);
        MediaSelection.selectedOriginals = new ArrayList<>(selectedOriginals);
        return resultIntent;
    }

    public static final Intent buildIntentWithOriginal(List<MediaItem> selectedImages, List<MediaItem> selectedOriginals, boolean isOriginal) {
        Intent resultIntent = new Intent();
        MediaSelection.selectedImages = new ArrayList<>(selectedImages);
        MediaSelection.selectedOriginals = new ArrayList<>(selectedOriginals);
        resultIntent.putExtra("is_original", isOriginal);
        return resultIntent;
    }

    public static final Intent buildPreviewIntent(List<MediaItem> previewImages, boolean isOriginal) {
        Intent resultIntent = new Intent();
        MediaSelection.previewImages = new ArrayList<>(previewImages);
        resultIntent.putExtra("is_original", isOriginal);
        return resultIntent;
    }

    public static final List<MediaItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * The data argument is not read; the list comes from the last buildPreviewIntent call.
     */
    public static final List<MediaItem> getPreviewImages(Intent data) {
        return previewImages;
    }

    public static final List<MediaItem> getSelectedOriginals() {
        return selectedOriginals;
    }
}
