/*
 * Shows one picture full screen from a URL or local path passed as an argument, with zoom from
 * PhotoView. Loading goes through PickerImageLoader, tapping the photo closes the activity, and
 * the visible bitmap is recycled when the view is destroyed.
 */
package com.ixvelor.sfim.common.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import evvirel.commons.util.Logger2;

public class WatchPictureFragment extends TFragment {

    private PhotoView photoView;

    /**
     * Opens the fragment in its host activity with the picture location as the only argument.
     */
    public static void show(Context context, String picUrl) {
        Bundle extras = new Bundle();
        extras.putString("KEY_PICTURE_URL", picUrl);
        GenericFragmnetActivity.startFromContext(context, WatchPictureFragment.class, extras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((GenericFragmnetActivity) getActivity()).getSupportActionBar().hide();

        View root = inflater.inflate(R.layout.watch_picture, container, false);

        final View photoWrapper = root.findViewById(R.id.photo_wrapper);
        photoView = (PhotoView) root.findViewById(R.id.photo);

        String picUrl = getArguments().getString("KEY_PICTURE_URL");
        boolean isFromRemote = !(picUrl.startsWith("/") || picUrl.toLowerCase().startsWith("file://"));
        PickerImageLoader.loadImage(this, picUrl, photoView, -1, isFromRemote, new PickerImageLoader.LoadCallback() {
            @Override
            public void onLoaded(String url, Drawable drawable) {
                // The wrapper's placeholder background is cleared only after a successful load.
                photoWrapper.setBackground(null);
            }

            @Override
            public void onFailed(String url, Exception e) {
                Logger2.debug(WatchPictureFragment.class, "onFailed");
            }
        });

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the bitmap of the visible area before the view reference is dropped.
        Bitmap bitmap = photoView.getVisibleRectangleBitmap();
        if (bitmap != null) {
            bitmap.recycle();
        }
        photoView = null;
    }
}
