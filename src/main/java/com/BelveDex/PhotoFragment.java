/*
 * Shows a two-column grid of photos with an ad banner, and opens PhotoDetailFragment at the tapped
 * photo unless the fragment was opened with "from_score" true. onCreateView first fills the grid
 * from the JSON that ApiClient returns for PHOTO_FEED, then starts a FeedLoader on the photo feed.
 * Whether the grid already has an adapter decides the loader's last argument. loadPhotos builds
 * the URL list from each element's "image" field and replaces the adapter. The adapter sizes
 * square cells from the screen width and loads each image with a progress bar.
 */
package com.BelveDex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BelveDex.Util.AppConstants;
import com.BelveDex.Util.CustomSeekBar;
import com.BelveDex.Util.ImageUtils;
import com.BelveDex.data.ApiClient;
import com.BelveDex.loader.FeedLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cricyard_livescore.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoFragment extends Fragment {

	GridView photoGrid;
	/**
	 * Set once from the arguments. When it is true the grid cells get no click listener.
	 */
	boolean fromScore = false;
	ImageLoader imageLoader = ImageLoader.getInstance();
	

	@Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
			
		View v = inflater.inflate(R.layout.photo_fragment, container,
				false);
		
		AdView av = (AdView)v.findViewById(R.id.adView);
        AdRequest ar = new AdRequest.Builder().build();
        av.loadAd(ar);
        
        Bundle args = getArguments();
        
        if(args!=null) {
        	
        	// A missing key reads as false, so the grid stays tappable.
        	fromScore = args.getBoolean("from_score", false);
        }

		// Must run before any grid cell calls displayImage on this shared singleton.
		imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));
		
		photoGrid = (GridView)v.findViewById(R.id.photo_gird);
		
		// Has to run before the adapter check below, because a non-null adapter afterwards is the
		// only sign that the stored JSON parsed.
		loadPhotos(AppConstants.PHOTO_FEED);
		
		// If the stored data produced an adapter, the loader gets false; otherwise it gets true.
		if (photoGrid.getAdapter() != null) {

			FeedLoader feedLoader = new FeedLoader(
					AppConstants.PHOTO_FEED,
					PhotoFragment.this, false);
			
			feedLoader.fetch(
					"http://www.scoreboard.example/ipl2015/get_images.php");
			
		} else {

			FeedLoader feedLoader = new FeedLoader(
					AppConstants.PHOTO_FEED,
					PhotoFragment.this, true);
			
			feedLoader.fetch(
					"http://www.scoreboard.example/ipl2015/get_images.php");
			
		}

		

		return v;
	}

	/**
	 * Reads the JSON text that ApiClient.request returns for request type i, passed as its decimal
	 * string, and expects a top-level array of objects. An empty array still sets an adapter with
	 * no cells. Any exception, such as unparsable text or an element without "image", leaves the
	 * current adapter untouched.
	 */
	public void loadPhotos(int i) {

			try {
				JSONArray jsonArray = new JSONArray(ApiClient.request(String
						.valueOf(i), "",getActivity()));
				
				ArrayList<String> photoUrls = new ArrayList<String>();

				for (int ji = 0; ji < jsonArray.length(); ji++) {
					JSONObject object = jsonArray.getJSONObject(ji);
					
					photoUrls.add(object.getString("image"));
				}

				// Replaces any earlier adapter, so a later call shows the newer list in full.
				photoGrid.setAdapter(new PhotoGridAdapter(getActivity(),R.layout.photo_custom, photoUrls));
				
			} catch (Exception e) {
				
			}

	}
	public class PhotoGridAdapter extends ArrayAdapter<String> {

		
		ArrayList<String> photoUrls;
		RelativeLayout.LayoutParams itemLayoutParams;
		int layoutResId;

		
		public PhotoGridAdapter(Context context,int layoutResId, ArrayList<String> photos) {
			super(context,layoutResId,photos);
			
			DisplayMetrics m = new DisplayMetrics();
			getActivity().getWindowManager()
					.getDefaultDisplay().getMetrics(m);
			
			// The screen width minus the oneeight dimension, halved, gives two square cells per
			// row. For example, a 1080 px screen with the dimension at 24 px gives (1080 − 24) / 2
			// = 528.
			int itemWidth = (int) ((m.widthPixels-getResources().getDimension(R.dimen.oneeight))/2f);

			itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
			
			this.layoutResId=layoutResId;
			
			this.photoUrls = photos;
		}
		
		
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final PhotoViewHolder viewHolders;

			// A new cell is inflated and its views are cached in a holder on its tag. A recycled
			// cell reuses that holder, so everything below must rebind every view.
			if (v == null) {
				
				viewHolders = new PhotoViewHolder();
				
				
				v = getActivity().getLayoutInflater().inflate(layoutResId, parent, false);
				viewHolders.photoImage = (ImageView) v.findViewById(R.id.photo_image);
				// Applies the shared square size. This is done only at inflation, because recycled
				// cells keep their layout params.
				viewHolders.photoImage.setLayoutParams(itemLayoutParams);
				viewHolders.progressBar = (CustomSeekBar)v.findViewById(R.id.progressBar);

				
				assert v != null;
				v.setTag(viewHolders);

			} else {
				viewHolders = (PhotoViewHolder) v.getTag();
			}

			final String photoUrl = photoUrls.get(position);

			if (ImageUtils.isValidUrl(photoUrl)) {
				imageLoader.displayImage(photoUrl,
						viewHolders.photoImage, ImageUtils.displayOptions(),
		                 new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
		                 @Override
		                 public void onLoadingStarted(String imageUri, View view)
		                 {
		                 	viewHolders.progressBar.setProgress(0);
							viewHolders.progressBar.setMax(100);
		           			viewHolders.photoImage.setImageBitmap(null);
							viewHolders.progressBar.setVisibility(View.VISIBLE);
		           		 }

		                 @Override
		                 public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		                 {
		                    viewHolders.progressBar.setVisibility(View.GONE);
						 }

		                 @Override
		                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		                 {
							viewHolders.progressBar.setVisibility(View.GONE);
						 }
		                 },  new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener()
						    {
		                    	@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total)
								{
		                    		// A current of 50 out of a total of 200 gives round(25.0) = 25
		                    		// on the 0–100 bar set up in onLoadingStarted.
		                    		int progress = Math.round(100.0f*current/total);
		             	            viewHolders.progressBar.setProgress(progress);
								}
						    });
			} else {
				// No link for this photo: a recycled cell drops the previous photo.
				imageLoader.cancelDisplayTask(viewHolders.photoImage);
				viewHolders.photoImage.setImageBitmap(null);
				viewHolders.progressBar.setVisibility(View.GONE);
			}
			if(!fromScore) {
				// setOnClickListener replaces any listener left on a recycled cell, so the
				// captured position always belongs to this row.
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Bundle args = new Bundle();

						args.putInt("pos", position);
						// The whole list is passed so the detail pager can swipe through every
						// photo, starting at the tapped one.
						args.putStringArrayList("photo_list", photoUrls);

						PhotoDetailFragment photoDetail = new PhotoDetailFragment();
						photoDetail.setArguments(args);

						FragmentTransaction m = getFragmentManager().beginTransaction();
						// Sets four animations: enter and exit for this change, then the two
						// played when the back stack pops it.
						m.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);

						// This tag is what PhotoDetailFragment's close button looks up to remove
						// itself.
						m.replace(R.id.container_main, photoDetail,
								"PhotoDetailFragment");

						// Lets the back key or popBackStack bring the grid fragment back.
						m.addToBackStack(null);

						m.commit();

					}
				});
			}
			return v;

		}

	}
	/**
	 * Static, so it holds no reference to the fragment. There is one instance per inflated cell,
	 * kept in that cell's tag.
	 */
	static class PhotoViewHolder {

		ImageView photoImage;
		CustomSeekBar progressBar;

	}
}
