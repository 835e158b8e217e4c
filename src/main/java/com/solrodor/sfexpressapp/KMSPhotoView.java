/*
 * Image gallery that reads an "images" URL array and a starting "cur" index from the launching
 * intent. It pages through the images with a HackyViewPager, and the adapter builds one
 * KmsImageDetailFragment per URL. The page change listener has empty bodies.
 */
package com.solrodor.sfexpressapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixvelor.fslinker.R;

public class KMSPhotoView extends android.support.v4.app.FragmentActivity {
	private HackyViewPager pager;
	private int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kmspager);
		// A missing "cur" extra starts the gallery on the first image.
		currentIndex = getIntent().getIntExtra("cur", 0);
		String[] images = getIntent().getStringArrayExtra("images");
		pager = (HackyViewPager) findViewById(R.id.pager);
		KmsPagerAdapter adapter = new KmsPagerAdapter(getSupportFragmentManager(), images);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
		// Runs after setAdapter, so the index refers to pages of the attached adapter.
		pager.setCurrentItem(currentIndex);
	}

	private class KmsPagerAdapter extends FragmentStatePagerAdapter {
		public String[] images;

		public KmsPagerAdapter(FragmentManager fm, String[] images) {
			super(fm);
			this.images = images;

		}

		@Override
		public int getCount() {
			// A missing "images" extra gives a null array, and the pager then simply has no pages.
			return images == null ? 0 : images.length;
		}

		@Override
		public Fragment getItem(int position) {
			// The URL goes through newInstance arguments, so pages the state adapter destroys and
			// recreates still know their image.
			String url = images[position];
			return KmsImageDetailFragment.newInstance(url);
		}

	}
}
