/*
 * Zoomable photo page that loads the bitmap for its "url" argument through AsyncImageLoader and
 * shows it in a PhotoView with a progress bar. onCreate reads the URL and creates the loader, and
 * onCreateView binds the views. onActivityCreated then starts the load, so the views exist before
 * the callback can use them. onDestroy shuts the loader down and recycles the shown bitmap, and a
 * tap on the photo finishes the host activity.
 */
package com.solrodor.sfexpressapp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixvelor.fslinker.R;
import com.solrodor.sfexpressapp.view.PhotoViewBaseFragment;

import uk.co.senab.photoview.PhotoView;

public class BamsImageDetail extends PhotoViewBaseFragment {
	private PhotoView photoView;
	private ProgressBar loadingBar;
	private String imageUrl;
	private AsyncImageLoader imageLoader;

	/**
	 * 回收photoview占用的bitmap资源
	 */
	public void recyclePhoto() {
		// Recycles only when a visible bitmap exists. Nulling photoView afterwards makes a load
		// callback that arrives later return early instead of drawing into a released view.
		if (photoView != null && photoView.getVisibleRectangleBitmap() != null) {
			photoView.getVisibleRectangleBitmap().recycle();
			photoView = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingBar.setVisibility(View.VISIBLE);

		imageLoader.loadBitmap(imageUrl, new AsyncImageLoader.OnBitmapLoadedListener() {

			@Override
			public void onBitmapLoaded(Bitmap bitmap, String url) {
				// photoView is null once recyclePhoto has run, so a late result is dropped and the
				// progress bar is left as is.
				if (photoView == null) {
					return;
				}
				photoView.setImageBitmap(bitmap);
				loadingBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Missing arguments leave imageUrl null, and that null is passed straight to loadBitmap.
		imageUrl = args != null ? args.getString("url") : null;
		imageLoader = new AsyncImageLoader(getActivity(), true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kms_pic, container, false);
		photoView = (PhotoView) view.findViewById(R.id.kms_photo);

		// Tapping the photo closes the viewer
		photoView.setOnViewTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		loadingBar = (ProgressBar) view.findViewById(R.id.kms_loading);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader is shut down before the bitmap is recycled, so the two cleanup steps run in
		// this order on every destroy.
		imageLoader.shutdown();
		recyclePhoto();
	}

}
