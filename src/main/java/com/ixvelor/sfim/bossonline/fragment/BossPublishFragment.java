/*
 * Holds a draft of pictures in items. onCreateView restores the draft from AppPreferences, each
 * pick copies the picture into the cache directory and adds it to the draft, and onPause saves the
 * draft back. Publishing shows a loading dialog, then uploadNext uploads pictures one at a time,
 * calling itself again from each success. Once every picture has a url, postMoment sends the text
 * and the picture list. Success clears the draft, while any failure dismisses the dialog and keeps
 * the urls already obtained.
 */
package com.ixvelor.sfim.bossonline.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.bossonline.model.BossConfigBean;
import com.ixvelor.sfim.bossonline.model.PublishMsgRequest;
import com.ixvelor.sfim.bossonline.model.PublishMsgRequestWrapper;
import com.ixvelor.sfim.bossonline.model.UploadMediaResult;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.ResultCallback;

/**
 * Publishes a "boss online" moment: a text and pictures. Pictures are uploaded one by one
 * (fsserver/file/uploadImg), then the moment is posted (fsserver/bossOnline/publishMsg) and the
 * hosting page finishes with RESULT_OK. Chosen pictures are kept as a draft until published.
 */
public class BossPublishFragment extends TFragment {

    /**
     * Matched in onActivityResult to recognise the result of a picture pick.
     */
    private static final int REQUEST_PICK = 1;
    /**
     * Used as both the width and the height of each thumbnail's LayoutParams, which are measured
     * in pixels.
     */
    private static final int THUMB_SIZE = 200;

    /** One picture of the moment: the local file and, once uploaded, its server copy. */
    public static class ImageItem implements Serializable {
        /**
         * Path of the cache copy, not of the picked uri. Thumbnails and uploads both read this
         * file.
         */
        public String path;
        /**
         * Null means not uploaded yet, and uploadNext uses this as its marker.
         */
        public String url;
        public String miniUrl;
        public String suffix;
        /**
         * Byte length of the cache copy, sent unchanged as the picture's size.
         */
        public long size;
    }

    private EditText textView;
    private LinearLayout imagesLayout;
    private List<ImageItem> items;
    private ApiRequests api;

    /** Opens the publish page for a result; args may carry the category's "bossConfigBean". */
    public static void launch(Fragment fragment, int requestCode, Bundle args) {
        GenericFragmnetActivity.startFromFragment(fragment, BossPublishFragment.class, args, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        api = new ApiRequests(this);
        // The same list object is saved in onPause and cleared after a successful post.
        items = AppPreferences.getBossPublishItems(new ArrayList<ImageItem>());

        Bundle args = getArguments();
        // Without arguments, or without a category name, the page keeps its existing title.
        BossConfigBean config = args == null ? null : (BossConfigBean) args.getSerializable("bossConfigBean");
        if (config != null && !TextUtils.isEmpty(config.categoryName)) {
            getActivity().setTitle(config.categoryName);
        }

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        textView = new EditText(getActivity());
        textView.setHint(R.string.input_content);
        textView.setGravity(Gravity.TOP);
        textView.setMinLines(4);
        root.addView(textView);

        imagesLayout = new LinearLayout(getActivity());
        root.addView(imagesLayout);

        Button add = new Button(getActivity());
        add.setText(R.string.dickonline_localphoto);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The chosen picture comes back in onActivityResult under REQUEST_PICK.
                startActivityForResult(intent, REQUEST_PICK);
            }
        });
        root.addView(add);

        Button publish = new Button(getActivity());
        publish.setText(R.string.dickonline_publish);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        root.addView(publish);

        showImages();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause, uploaded urls included, so a later publish skips pictures that
        // were already uploaded.
        AppPreferences.setBossPublishItems(items);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a uri leave the draft unchanged.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // The item is added only after copyToCache returns, so a failed copy adds nothing to
            // the draft.
            items.add(copyToCache(data.getData()));
            showImages();
        } catch (Exception e) {
            CommonHelper.showError(getActivity(), e);
        }
    }

    private ImageItem copyToCache(Uri uri) throws Exception {
        // The file name is built from the current time in milliseconds.
        File file = new File(getActivity().getCacheDir(), "boss_publish_" + System.currentTimeMillis() + ".jpg");
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        // Read after the copy loop has finished, so it is the full copied length.
        item.size = file.length();
        return item;
    }

    /** One thumbnail per picture; tapping a thumbnail takes the picture out. */
    private void showImages() {
        // Rebuilds every thumbnail from items on each call, after an addition or a removal alike.
        imagesLayout.removeAllViews();
        for (final ImageItem item : items) {
            ImageView view = new ImageView(getActivity());
            view.setLayoutParams(new LinearLayout.LayoutParams(THUMB_SIZE, THUMB_SIZE));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height. For example, a 4000x3000 picture is
            // decoded at 1000x750 and then cropped into the 200-pixel square.
            options.inSampleSize = 4;
            view.setImageBitmap(BitmapFactory.decodeFile(item.path, options));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the picture from the draft only. The cache file stays on disk, and
                    // the change is saved on the next pause.
                    items.remove(item);
                    showImages();
                }
            });
            imagesLayout.addView(view);
        }
    }

    private void publish() {
        // Text made only of spaces counts as empty, but pictures with blank text still publish.
        if (TextUtils.isEmpty(textView.getText().toString().trim()) && items.isEmpty()) {
            return;
        }
        // The dialog stays up until postMoment succeeds or fail dismisses it.
        LoadingDialog.show(getActivity(), null);
        uploadNext();
    }

    /** Uploads the first picture that has no server copy yet; posts the moment when none is left. */
    private void uploadNext() {
        // Starts at most one upload and returns. For example, with three pictures where the first
        // already has a url, the first call uploads the second, the next uploads the third, and
        // the third call finds no picture left to upload and posts the moment.
        for (final ImageItem item : items) {
            if (item.url == null) {
                api.uploadBossMedia(new File(item.path), new ResultCallback<BaseEntity<UploadMediaResult>>() {
                    @Override
                    public void onSuccess(BaseEntity<UploadMediaResult> entity) {
                        if (entity == null || !entity.success || entity.obj == null) {
                            // A missing or unsuccessful response gives fail(null), which shows the
                            // generic publish_failed toast.
                            fail(null);
                            return;
                        }
                        item.url = entity.obj.url;
                        item.miniUrl = entity.obj.miniUrl;
                        item.suffix = entity.obj.suffix;
                        uploadNext();
                    }

                    @Override
                    public void onError(Throwable error) {
                        fail(error);
                    }
                });
                return;
            }
        }
        postMoment();
    }

    private void postMoment() {
        PublishMsgRequest request = new PublishMsgRequest();
        // The text is sent as typed, untrimmed, even though the empty check in publish trims it.
        request.text = textView.getText().toString();
        request.imageList = new ArrayList<>();
        for (ImageItem item : items) {
            PublishMsgRequest.Picture picture = new PublishMsgRequest.Picture();
            picture.url = item.url;
            picture.miniUrl = item.miniUrl;
            picture.suffix = item.suffix;
            picture.size = item.size;
            request.imageList.add(picture);
        }
        PublishMsgRequestWrapper wrapper = new PublishMsgRequestWrapper();
        wrapper.content = request;
        api.publishMessage(wrapper, new ResultCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                if (entity == null || !entity.success) {
                    fail(null);
                    return;
                }
                LoadingDialog.dismiss();
                // Clearing items means the onPause that follows finish saves an empty draft.
                items.clear();
                AppPreferences.clearBossPublishPreferences();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onError(Throwable error) {
                fail(error);
            }
        });
    }

    /**
     * With no error it shows the generic toast, otherwise the error itself. Either way the draft
     * and its urls stay, ready for another try.
     */
    private void fail(Throwable error) {
        LoadingDialog.dismiss();
        if (error != null) {
            CommonHelper.showError(getActivity(), error);
        } else {
            CommonHelper.showToast(getActivity(), R.string.publish_failed);
        }
    }
}
