/*
 * Shows one image full screen in a PhotoView. The image comes from the local cache when present
 * and otherwise through ImageLoader, and GIF data is shown as an animated drawable. The URL and a
 * collectible flag come from the fragment arguments read in onCreate. A long press opens an action
 * sheet to send, collect or save the image; for non-GIF data, a background QR decode adds an
 * extract item when it finds a code. EventBus registration lasts only from onResume to onPause,
 * and onDestroy shuts down the loader and recycles the shown bitmap.
 */
package com.ixvelor.sfim.information.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.zxing.Result;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.favor.FavorFlagEvent;
import com.ixvelor.sfim.common.media.picker.util.ImagePickerUtils;
import com.ixvelor.sfim.common.qrcode.QrDecodeTask;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.image.QrcodePictureUtil;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.utils.FavoriteUtil;
import com.solrodor.sfexpressapp.PhotoViewActivity;
import com.solrodor.sfexpressapp.SaveImageTask;
import com.solrodor.sfexpressapp.view.ImageLoader;
import com.solrodor.sfexpressapp.view.PhotoViewBaseFragment;

import java.io.IOException;

import de.greenrobot.event.EventBus;
import pl.droidsonroids.gif.GifDrawable;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import evvirel.commons.util.Logger2;

/**
 * 整个图片的Fragment
 */
public class OverAllImageFragment extends PhotoViewBaseFragment {
    private String imageUrl;
    private PhotoView photoView;
    private ProgressBar loadingBar;
    private ImageLoader photoLoader;

    /**
     * Controls whether the collect item appears in the image menu. It stays true when the fragment
     * has no arguments.
     */
    private boolean collectible = true;

    /**
     * data holds the raw image bytes. The same buffer is used for sending, saving and QR decoding.
     */
    private void showImageMenu(final byte[] data) {
        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder();
        dialog.setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.addSheetItem(getString(R.string.send_to_friend), ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The false flag here and true in the save action pass the same bytes to
                        // prepareImageFile differently. Sharing runs only when a file name comes
                        // back, and the cast requires the host activity to be a PhotoViewActivity.
                        String fileName = ImagePickerUtils.prepareImageFile(getActivity(), data, false, imageUrl);
                        if (!TextUtils.isEmpty(fileName)) {
                            ((PhotoViewActivity) getActivity()).shareWith(fileName);
                        }
                        InformationTracker.trackSendPic("tupxq_pic_sed");
                    }
                });
        if (collectible) {
            dialog.addSheetItem(getString(R.string.collect_picture), ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            FavoriteUtil.favoritePicture(getActivity(), imageUrl);
                            InformationTracker.trackPicClt(null, null, "tupxq_pic_clt");
                        }
                    });
        }
        dialog.addSheetItem(getString(R.string.save_image), ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        ImagePickerUtils.prepareImageFile(getActivity(), data, true, imageUrl);
                        InformationTracker.trackPicSave(null, null, "tupxq_pic_save");
                    }
                });

        // The bitmap is decoded even for GIF data, although the task below runs only for non-GIF
        // bytes.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        final QrDecodeTask decodeTask = new QrDecodeTask(bitmap, new QrDecodeTask.DecodeCallback() {
            @Override
            public void onQrDecoded(final Result result) {
                // A missing or empty result adds nothing. A found code adds the extract item and
                // calls show again, so the sheet that is already open includes it.
                if (result != null && !TextUtils.isEmpty(result.getText())) {
                    dialog.addSheetItem(getString(R.string.extract_qr_code), ActionSheetDialog.SheetItemColor.Black,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    QrcodePictureUtil.handleScanResult(getActivity(), result.getText());
                                    InformationTracker.trackEwmShare("tupxq_sb_ewm");
                                }
                            });
                    dialog.show();
                }
            }
        });
        // Closing the sheet cancels a decode that is still running.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (decodeTask != null && decodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                    decodeTask.cancel(true);
                }
            }
        });
        // The sheet opens at once with the fixed items. The QR item can only arrive later, from
        // the decode callback.
        dialog.show();
        // gif相关
        if (!ImagePickerUtils.isGifData(data)) {
            decodeTask.execute();
        }
    }

    /**
     * Recycles the displayed bitmap and drops photoView only when a visible bitmap exists. Once
     * photoView is dropped, a late load callback returns early.
     */
    public void releaseBitmap() {
        if (photoView != null && photoView.getVisibleRectangleBitmap() != null) {
            photoView.getVisibleRectangleBitmap().recycle();
            photoView = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress bar stays visible until the cached bytes are read or the loader calls back
        // with a live view.
        loadingBar.setVisibility(View.VISIBLE);

        if (ImagePickerUtils.isCached(imageUrl)) {
            final byte[] data = ImagePickerUtils.loadCachedBytes(imageUrl);
            loadingBar.setVisibility(View.GONE);
            // Null cached bytes show the download-failed image and attach no long-press menu.
            if (data == null) {
                photoView.setImageBitmap(BitmapCache.getBitmap(R.drawable.watch_image_download_failed));
                return;
            }

            //gif支持
            if (ImagePickerUtils.isGifData(data)) {
                try {
                    GifDrawable gifDrawable = new GifDrawable(data);
                    photoView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    Log.e("OverAllImageFragment", Log.getStackTraceString(e));
                }
            } else {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                photoView.setImageBitmap(bitmap);
            }
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showImageMenu(data);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            // Cached images skip both the loader and SaveImageTask.
            return;
        }

        photoLoader.loadImage(imageUrl, new ImageLoader.LoadCallback() {
            @Override
            public void onImageLoaded(final byte[] data, String imageId) {
                // releaseBitmap, called from onDestroy, may already have cleared the view before
                // this callback arrives.
                if (photoView == null) {
                    return;
                }
                loadingBar.setVisibility(View.GONE);
                if (data == null) {
                    photoView.setImageBitmap(BitmapCache.getBitmap(R.drawable.watch_image_download_failed));
                    return;
                }

                // gif支持
                Movie movie = Movie.decodeByteArray(data, 0, data.length);
                // A non-null Movie is treated as a GIF; anything else is decoded as a plain
                // bitmap.
                if (movie != null) {
                    try {
                        GifDrawable gifDrawable = new GifDrawable(data);
                        photoView.setImageDrawable(gifDrawable);
                    } catch (IOException e) {
                        Logger2.error(OverAllImageFragment.class, "Exception.", e);
                    }
                } else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    photoView.setImageBitmap(bitmap);
                }

                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showImageMenu(data);
                        return false;
                    }
                });

                // After the image is shown, the downloaded bytes are passed to SaveImageTask
                // together with the URL and the save directory.
                new SaveImageTask().execute(data, imageUrl, StorageUtils.getSaveDir());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        imageUrl = arguments != null ? arguments.getString("url") : null;
        // When arguments exist but lack the key, Bundle.getBoolean returns false, so the collect
        // item is hidden. With no arguments at all, the flag is true.
        collectible = arguments != null ? arguments.getBoolean("collectible") : true;

        // Created here and shut down in onDestroy.
        photoLoader = new ImageLoader(getActivity(), true, true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.kms_pic, container, false);
        photoView = (PhotoView) v.findViewById(R.id.kms_photo);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A single tap on the image closes the host activity.
                getActivity().finish();
            }
        });
        loadingBar = (ProgressBar) v.findViewById(R.id.kms_loading);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoLoader.shutdown();
        releaseBitmap();
    }

    public void onEventMainThread(FavorFlagEvent event) {
        // Dismisses any loading dialog and reports whether the favourite action succeeded.
        LoadingDialog.dismiss();
        FavoriteUtil.showFavoriteResult(getActivity(), event.success);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registration in onResume, so events posted while the fragment is paused are
        // not delivered here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
