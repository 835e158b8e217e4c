/*
 * Single zoomable photo page that displays its "url" argument through the Universal Image Loader
 * singleton. onCreate reads the URL, and onCreateView inflates the layout, wires a
 * PhotoViewAttacher and binds the progress bar. onActivityCreated then starts displayImage, so
 * photoView and loadingBar are set before any listener callback runs. The listener shows the bar
 * when loading starts and hides it when loading ends. On success it sets the bitmap; on failure it
 * shows a toast chosen by the failure type.
 */
package com.solrodor.sfexpressapp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvelor.fslinker.R;

import uk.co.senab.photoview.PhotoView;

public class KmsImageDetailFragment extends Fragment {
	private String imageUrl;
	private PhotoView photoView;
	private uk.co.senab.photoview.PhotoViewAttacher attacher;
	private ProgressBar loadingBar;

	public static KmsImageDetailFragment newInstance(String imageUrl) {
		final KmsImageDetailFragment f = new KmsImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Each call uses the same shared ImageLoader instance; only the target view and listener
		// differ per page.
		ImageLoader.getInstance().displayImage(imageUrl, photoView, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				loadingBar.setVisibility(View.GONE);
				photoView.setImageBitmap(arg2);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				// Each handled FailType maps to a short Chinese message, for example IO_ERROR to a
				// download error. A type without a case leaves the message null.
				String message = null;
				switch (arg2.getType()) {
					case IO_ERROR:
						message = "下载错误";
						break;
					case DECODING_ERROR:
						message = "图片无法显示";
						break;
					case NETWORK_DENIED:
						message = "网络有问题，无法下载";
						break;
					case OUT_OF_MEMORY:
						message = "图片太大无法显示";
						break;
					case UNKNOWN:
						message = "未知的错误";
						break;
				}
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				// The progress bar is hidden after a failure as well as after a success.
				loadingBar.setVisibility(View.GONE);

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments leave imageUrl null, and that null is passed to displayImage.
		imageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.kms_pic, container, false);
		photoView = (PhotoView) v.findViewById(R.id.kms_photo);

		// Tapping the photo closes the viewer
		attacher = new uk.co.senab.photoview.PhotoViewAttacher(photoView);
		attacher.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		loadingBar = (ProgressBar) v.findViewById(R.id.kms_loading);
		return v;
	}
}
