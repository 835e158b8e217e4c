/*
 * Pager page that shows one image through a WatermarkLoadTask, handing it the root view, the
 * host's screen type as thumbSize, and the host's Handler. The host must be a ShowOfficeActivity,
 * because onCreate casts getActivity() to read both values. onCreateView supplies rootView before
 * onActivityCreated starts the task with the "url" argument.
 */
package com.solrodor.sfexpressapp;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvelor.fslinker.R;

public class ImageDetailFragment extends Fragment {
	private String imageUrl;
	private Handler handler;
	private int thumbSize;
	private View rootView;
	private WatermarkLoadTask loadTask;

	/**
	 * The URL travels in the fragment arguments, so it is available again when the framework
	 * recreates the fragment.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadTask=new WatermarkLoadTask(getActivity(), rootView, thumbSize, handler);
		loadTask.execute(imageUrl);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hosting this fragment in any activity other than ShowOfficeActivity makes this cast
		// throw ClassCastException.
		handler = ((ShowOfficeActivity) getActivity()).getHandler();
		thumbSize = ((ShowOfficeActivity) getActivity()).getScreenType();
		imageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.zoom_image_item, container, false);
		return rootView;
	}

}
