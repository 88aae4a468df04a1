/*
 * Shows one photo at a time in a swipeable pager, opened at the list and index passed in its
 * arguments, with an ad banner above. onCreateView builds the pager. Its adapter inflates one page
 * per URL and streams the image into it while a progress bar tracks the download. A tap on the
 * close image removes this fragment by its tag and pops the back stack, which returns to whatever
 * transaction added it.
 */
package com.BelveDex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BelveDex.Util.CustomSeekBar;
import com.BelveDex.Util.ImageUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cricyard_livescore.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class PhotoDetailFragment extends Fragment {
	/**
	 * This is the process-wide singleton, so init below must run before any page calls
	 * displayImage.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		View v = inflater.inflate(R.layout.photo_detail_fragment, container, false);
		
		
		 AdView av = (AdView)v.findViewById(R.id.adView);

	     AdRequest ar = new AdRequest.Builder().build();
	     av.loadAd(ar);
	     
		imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));
		
		Bundle args = getArguments();

		// Without arguments the pager gets no adapter and stays empty, but the close button is
		// still wired up.
		if(args!=null) {

			ViewPager viewPager = (ViewPager)v.findViewById(R.id.photo_viewer);
			
			// "photo_list" and "pos" are the keys PhotoFragment's grid click puts in the bundle,
			// so both sides must keep them in step.
			viewPager.setAdapter(new PhotoPagerAdapter(getActivity(), R.layout.photo_detail_custom, args.getStringArrayList("photo_list")));

			viewPager.setCurrentItem(args.getInt("pos"));

		}

	
		v.findViewById(R.id.iv_iamge).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				FragmentTransaction m = getFragmentManager().beginTransaction();
				m.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);

				// Finds this fragment by the tag "PhotoDetailFragment" that PhotoFragment's
				// replace uses, and plays the back animations as it leaves.
				m.remove(getFragmentManager().findFragmentByTag("PhotoDetailFragment"));

				m.commit();

				// The opening transaction was added to the back stack, so popping it brings back
				// the grid it replaced.
				getFragmentManager().popBackStack();

			}
		});

		return v;
	}
	
	public class PhotoPagerAdapter extends PagerAdapter {

		ArrayList<String> photoUrls;
		int layoutResId;
		
		public PhotoPagerAdapter(Context context,int layoutResId, ArrayList<String> photos) {
			this.layoutResId=layoutResId;
			photoUrls = photos;
			
		}
		/**
		 * The object is the page view that instantiateItem returned. The cast requires the root of
		 * the page layout to be a RelativeLayout.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			
			// The page is inflated without a parent and attached by addView below, which the pager
			// needs before it can show the page.
			View v = getActivity().getLayoutInflater().inflate(layoutResId, null, false);
			
			final ImageView photoImage = (ImageView)v.findViewById(R.id.photo_image);
			final CustomSeekBar progressBar = (CustomSeekBar)v.findViewById(R.id.progressBar);
			
			String photoUrl = photoUrls.get(position);
			
			// With an invalid URL the page keeps its layout's default image and its progress bar
			// as inflated.
			if (ImageUtils.isValidUrl(photoUrl)) {
				imageLoader.displayImage(photoUrl,
						photoImage, ImageUtils.displayOptions(),
		                 new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
		                 @Override
		                 public void onLoadingStarted(String imageUri, View view)
		                 {
		                 	progressBar.setProgress(0);
							// Progress is reported as a percent, so 100 is the maximum. For
							// example, a current of 300 out of a total of 1200 gives round(25.0) =
							// 25.
							progressBar.setMax(100);
		           			photoImage.setImageBitmap(null);
							progressBar.setVisibility(View.VISIBLE);
		           		 }

		                 @Override
		                 public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		                 {
		                    progressBar.setVisibility(View.GONE);
						 }

		                 @Override
		                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		                 {
							progressBar.setVisibility(View.GONE);
						 }
		                 },  new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener()
						    {
		                    	@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total)
								{
		                    		int progress = Math.round(100.0f*current/total);
		             	            progressBar.setProgress(progress);
								}
						    });
			}

			container.addView(v);
			
			return v;

		}

		@Override
		public int getCount() {
			
			return photoUrls.size();
		}

		/**
		 * Pages are keyed by their own view, so an identity comparison matches a page to the
		 * object instantiateItem returned.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			return view == (RelativeLayout) object;
		}

	}
}
