/*
 * Shows one image full screen in a zoomable PhotoView, with a TopLayerView overlay built from the
 * current user's mobile number placed in the watermark layout above it. onCreate reads the url and
 * collectible arguments and creates the loader, and onCreateView binds the views.
 * onActivityCreated then loads the image either from local storage or through AsyncImageLoader.
 * Once an image is shown, a long press opens an action sheet to send, favorite or save it, plus an
 * extract item when a QR code is found, and a tap closes the host activity.
 */
package com.ixvelor.sfim.information.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.zxing.Result;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.favor.FavorFlagEvent;
import com.ixvelor.sfim.common.media.picker.util.ImagePickerUtils;
import com.ixvelor.sfim.common.qrcode.QrDecodeTask;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.layerview.TopLayerView;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.image.QrcodePictureUtil;
import com.ixvelor.sfim.utils.FavoriteUtil;
import com.solrodor.sfexpressapp.AsyncImageLoader;
import com.solrodor.sfexpressapp.BitmapSaveTask;
import com.solrodor.sfexpressapp.PhotoViewActivity;
import com.solrodor.sfexpressapp.view.PhotoViewBaseFragment;

import de.greenrobot.event.EventBus;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CoverWaterMarkFragment extends PhotoViewBaseFragment {

    private String imageUrl;
    private PhotoView photoView;
    private AsyncImageLoader imageLoader;
    private ProgressBar progressBar;
    private FrameLayout watermarkLayout;
    private TopLayerView topLayerView;
    /**
     * Starts as true, but onCreate overwrites it whenever arguments exist; it decides whether the
     * favorite item is added to the action sheet.
     */
    private boolean collectible = true;

    /**
     * Builds the sheet around the given bitmap and shows it at once with its fixed items, then
     * starts a background QR decode that may append one more item while the sheet is already open.
     */
    private void showImageActionSheet(final Bitmap bitmap) {
        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder();
        dialog.setCancelable(true).setCanceledOnTouchOutside(true);

        dialog.addSheetItem(getString(R.string.send_to_friend), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Saves with the flag false, where the save item passes true, and shares only when
                // a non-empty path comes back, so a failed save does nothing visible.
                String file = ImagePickerUtils.saveBitmap(getActivity(), bitmap, false, imageUrl);
                if (!TextUtils.isEmpty(file)) {
                    ((PhotoViewActivity) getActivity()).shareWith(file);
                }
            }
        });

        if (collectible) {
            dialog.addSheetItem(getString(R.string.collect_picture), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    FavoriteUtil.favoritePicture(getActivity(), imageUrl);
                }
            });
        }

        dialog.addSheetItem(getString(R.string.save_image), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                ImagePickerUtils.saveBitmap(getActivity(), bitmap, true, imageUrl);
            }
        });

        // The QR item is only added once decoding finds a code in the image
        QrDecodeTask task = new QrDecodeTask(bitmap, new QrDecodeTask.DecodeCallback() {
            @Override
            public void onQrDecoded(final Result result) {
                if (result != null && !TextUtils.isEmpty(result.getText())) {
                    dialog.addSheetItem(getString(R.string.extract_qr_code), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            QrcodePictureUtil.handleScanResult(getActivity(), result.getText());
                        }
                    });
                    // show() is called again so the sheet includes the item added after its first
                    // show.
                    dialog.show();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the sheet cancels a decode still in progress; a task that has not
                // started or has already finished is left alone.
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
            }
        });
        // The sheet appears before decoding begins, so the fixed items are usable without waiting
        // for QR detection.
        dialog.show();
        task.execute();
    }

    /**
     * Recycles the bitmap PhotoView reports as visible and then drops the view reference, which
     * makes a late onBitmapLoaded return early. When no visible bitmap exists, the reference is
     * kept and nothing is recycled.
     */
    public void recycleVisibleBitmap() {
        if (photoView != null) {
            if (photoView.getVisibleRectangleBitmap() != null) {
                photoView.getVisibleRectangleBitmap().recycle();
                photoView = null;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreateView having already set progressBar and photoView; the spinner stays
        // until a bitmap or the failure placeholder is set.
        progressBar.setVisibility(View.VISIBLE);

        // Local images are decoded synchronously on this call and never pass through the loader or
        // BitmapSaveTask.
        if (ImagePickerUtils.isLocalImage(imageUrl)) {
            final Bitmap bitmap = ImagePickerUtils.loadLocalImage(imageUrl);
            progressBar.setVisibility(View.GONE);

            if (bitmap == null) {
                // The placeholder gets no long-click listener, so a failed load offers no action
                // sheet.
                photoView.setImageBitmap(BitmapCache.getBitmap(R.drawable.watch_image_download_failed));
            } else {
                photoView.setImageBitmap(bitmap);
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showImageActionSheet(bitmap);
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });
            }
            return;
        }

        imageLoader.loadBitmap(imageUrl, new AsyncImageLoader.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, String photoUrl) {
                // The fragment may already be destroyed when the download finishes, and
                // recycleVisibleBitmap may have set photoView to null.
                if (photoView == null) {
                    return;
                }
                photoView.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showImageActionSheet(bitmap);
                        return false;
                    }
                });
                // The bitmap and its URL are handed to BitmapSaveTask only after they are
                // displayed.
                new BitmapSaveTask().execute(bitmap, imageUrl);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = (getArguments() != null) ? getArguments().getString("url") : null;
        // Bundle.getBoolean returns false for a missing key, so a bundle without "collectible"
        // hides the favorite item; only a missing bundle keeps the default true.
        collectible = (getArguments() != null) ? getArguments().getBoolean("collectible") : true;
        imageLoader = new AsyncImageLoader(getActivity(), true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.kms_pic, container, false);
        watermarkLayout = (FrameLayout) result.findViewById(R.id.water_mark_layout);

        photoView = (PhotoView) result.findViewById(R.id.kms_photo);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                // A single tap finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        progressBar = (ProgressBar) result.findViewById(R.id.kms_loading);
        // The overlay is created from the current user's mobile and stretched to fill the
        // watermark layout.
        topLayerView = new TopLayerView(getActivity(), AccountManager.getCurrentUser().mobile);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        watermarkLayout.addView(topLayerView, params);

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageLoader.shutdown();
        recycleVisibleBitmap();
    }

    // Delivered by EventBus on the main thread
    public void onEventMainThread(FavorFlagEvent event) {
        // Closes the shared loading dialog and reports the outcome carried in the event's success
        // flag.
        LoadingDialog.dismiss();
        FavoriteUtil.showFavoriteResult(getActivity(), event.success);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration follows onResume and onPause, so favorite results posted while the fragment
        // is paused do not reach it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

}
