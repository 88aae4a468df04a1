package com.BelveDex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BelveDex.Util.AppConstants;
import com.BelveDex.Util.CustomSeekBar;
import com.BelveDex.Util.ImageUrlBuilder;
import com.BelveDex.Util.ImageUtils;
import com.BelveDex.data.ApiClient;
import com.BelveDex.data.MatchInfo;
import com.BelveDex.loader.FeedLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cricyard_livescore.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upcoming-match list. Cached JSON is shown first, then a feed load is started for fresh data.
 */
public class ScheduleFragment extends Fragment {

	ListView scheduleList;
	ImageLoader imageLoader = ImageLoader.getInstance();


  	@Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		
		
		View v = inflater.inflate(R.layout.schedule_fragment, container, false);
		
		 AdView av = (AdView)v.findViewById(R.id.adView);
	     AdRequest ar = new AdRequest.Builder().build();
	     av.loadAd(ar);
		
		
		imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));
		
		scheduleList = (ListView)v.findViewById(R.id.schedule_list);
		
		// This has to run before the adapter check below, because that check is how the code knows
		// whether cached data produced any rows.
		loadMatches(AppConstants.SCHEDULE);
		
		// The two branches differ only in the last FeedLoader argument: false when the cached load
		// already filled the list, true when it left no adapter.
		if (scheduleList.getAdapter() != null) {

			FeedLoader feedLoader = new FeedLoader(
					AppConstants.SCHEDULE_FEED,
					ScheduleFragment.this, false);
			
			feedLoader.fetch(
					"http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.upcoming_matches&diagnostics=true&env=store%3A%2F%2F0TxIGQMQbObzvU4Apia0V0&format=json");
			
		} else {

			FeedLoader feedLoader = new FeedLoader(
					AppConstants.SCHEDULE_FEED,
					ScheduleFragment.this, true);
			
			feedLoader.fetch(
					"http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.upcoming_matches&diagnostics=true&env=store%3A%2F%2F0TxIGQMQbObzvU4Apia0V0&format=json");
			
		}

		

		return v;
	}
	/**
	 * Maps one "Match" object. Every lookup throws JSONException if its key is missing, so one
	 * absent field drops this match and the caller's handling takes over.
	 */
	private MatchInfo parseMatch(JSONObject jsonObj)
	throws JSONException {
		MatchInfo match = new MatchInfo();
		match.startDate = jsonObj.getString("StartDate");
		JSONObject venuObj = jsonObj.getJSONObject("Venue");
		match.venue = venuObj.getString("content");
		match.matchNo = jsonObj.getString("MatchNo");

		JSONArray teamArray = jsonObj.getJSONArray("Team");
		for (int index = 0; index < teamArray.length(); index++) {
			JSONObject obj = teamArray.getJSONObject(index);

			// Index 0 fills team 1 and every later index overwrites team 2. With three entries the
			// third wins; with one entry the team 2 fields stay unset.
			if (index == 0) {
				// For teamid "7" the URL is the builder's baseUrl followed by
				// "/pastupcomingimages/cy_7.png".
				match.team1ImageUrl = new ImageUrlBuilder(getActivity().getResources().getString(R.string.ad_unit_id_s)).baseUrl
					+ "/pastupcomingimages/cy_"+obj.getString("teamid")+".png";
				match.team1Name = obj.getString("Team");

			} else {
				match.team2ImageUrl = new ImageUrlBuilder(getActivity().getResources().getString(R.string.ad_unit_id_s)).baseUrl
					+ "/pastupcomingimages/cy_"+obj.getString("teamid")+".png";
				
				match.team2Name = obj.getString("Team");

			}
		}
		match.matchTimeSpan = jsonObj.getString("MatchTimeSpan");

		return match;
	}
	/**
	 * Builds the rows from the JSON ApiClient returns for this key, passed as its decimal string.
	 * An adapter is set only when one of the two parse paths completes. If both fail, the outer
	 * catch leaves the list as it was.
	 */
	public void loadMatches(int isiplModle) {

		try {
			
		
			ArrayList<MatchInfo> matchList = new ArrayList<MatchInfo>();
	
			try {
				JSONObject jsonObject = new JSONObject(
						ApiClient.getJson(String.valueOf(isiplModle), "",getActivity()));
				JSONObject matchJsonObje = jsonObject.getJSONObject("query")
						.getJSONObject("results");
	
				JSONArray recentJsonArray = matchJsonObje
						.getJSONArray("Match");
				// An empty "Match" array gives an empty list, and that list still gets an adapter.
				for (int i = 0; i < recentJsonArray.length(); i++) {
					JSONObject object = recentJsonArray.getJSONObject(i);
	
					MatchInfo matchbean = parseMatch(object);
	
					matchList.add(matchbean);
	
				}
	
			} catch (Exception e) {
	
				// A single match comes as an object instead of an array
				JSONObject jsonObject = new JSONObject(
						ApiClient.getJson(String.valueOf(isiplModle), "",
								getActivity()));
	
				JSONObject matchJsonObje = jsonObject.getJSONObject("query")
						.getJSONObject("results");
	
				JSONObject object = matchJsonObje.getJSONObject("Match");
	
				MatchInfo matchbean = parseMatch(object);
	
				matchList.add(matchbean);
	
			}

			// This replaces any earlier adapter, so a later call shows only the newest data.
			scheduleList.setAdapter(new ScheduleAdapter(getActivity(),
				R.layout.schedule_custom, matchList));

		} catch (Exception e) {
			
		}

	}

	/**
	 * Holds one row's view lookups so a recycled row skips findViewById.
	 */
	static public class ScheduleViewHolder {

		TextView headerText,footerText,dayNightText,
				matchNoText,team1NameText,team2NameText;
		ImageView team1Image,team2Image;
		CustomSeekBar progressBar1,progressBar2;
	}

	class ScheduleAdapter extends ArrayAdapter<MatchInfo> {
		ArrayList<MatchInfo> matches;
		int layoutResId;

		public ScheduleAdapter(Context context, int layoutResourceId,
				ArrayList<MatchInfo> movies) {
			super(context, layoutResourceId, movies);

			this.layoutResId = layoutResourceId;
			this.matches = movies;

		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final ScheduleViewHolder viewHolders;

			// A new row is inflated only when nothing is recycled. The tag carries the holder for
			// later reuse.
			if (v == null) {

				viewHolders = new ScheduleViewHolder();
				
				v = getActivity().getLayoutInflater().inflate(
						layoutResId, parent, false);

				viewHolders.headerText = (TextView) v.findViewById(R.id.header_Schedule);
				viewHolders.dayNightText = (TextView) v.findViewById(R.id.text_day_night);
				viewHolders.matchNoText = (TextView) v.findViewById(R.id.text_match_no);
				viewHolders.team1NameText = (TextView) v.findViewById(R.id.tv_team1_name);
				viewHolders.team2NameText = (TextView) v.findViewById(R.id.tv_team2_name);
				viewHolders.footerText = (TextView) v.findViewById(R.id.footer_schedule);
				
				viewHolders.team1Image = (ImageView)v.findViewById(R.id.iv_team1_image);
				viewHolders.team2Image = (ImageView)v.findViewById(R.id.iv_team2_image);
				
				viewHolders.progressBar1 = (CustomSeekBar)v.findViewById(R.id.progressBar1);
				viewHolders.progressBar2 = (CustomSeekBar)v.findViewById(R.id.progressBar2);
				
				
				assert v != null;
				v.setTag(viewHolders);

			} else {
				viewHolders = (ScheduleViewHolder) v.getTag();

			}

			final MatchInfo matchInfo = matches.get(position);
			
			// An invalid URL starts no load, so the image view keeps whatever it last showed.
			if (ImageUtils.isValidUrl(matchInfo.team1ImageUrl)) {
				imageLoader.displayImage(matchInfo.team1ImageUrl,
						viewHolders.team1Image, ImageUtils.getDisplayOptions(),
		                 new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
		                 @Override
		                 public void onLoadingStarted(String imageUri, View view)
		                 {
		                 	// Resets the bar to 0 of 100 and clears the old bitmap, so a reused
		                 	// row does not show the previous team while this image loads.
		                 	viewHolders.progressBar1.setProgress(0);
							viewHolders.progressBar1.setMax(100);
		           			viewHolders.team1Image.setImageBitmap(null);
							viewHolders.progressBar1.setVisibility(View.VISIBLE);
		           		 }

		                 @Override
		                 public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		                 {
		                    viewHolders.progressBar1.setVisibility(View.GONE);
						 }

		                 @Override
		                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		                 {
							viewHolders.progressBar1.setVisibility(View.GONE);
						 }
		                 },  new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener()
						    {
		                    	@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total)
								{
		                    		// Float math keeps small fractions: 512 of 2048 bytes gives
		                    		// round(25.0) = 25, where int division would give 0. If total
		                    		// is 0 the result is NaN or Infinity, which Math.round turns
		                    		// into 0 or Integer.MAX_VALUE.
		                    		int progress = Math.round(100.0f*current/total);
		             	            viewHolders.progressBar1.setProgress(progress);
								}
						    });
			}
			if (ImageUtils.isValidUrl(matchInfo.team2ImageUrl)) {
				imageLoader.displayImage(matchInfo.team2ImageUrl,
						viewHolders.team2Image, ImageUtils.getDisplayOptions(),
		                 new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
		                 @Override
		                 public void onLoadingStarted(String imageUri, View view)
		                 {
		          			viewHolders.progressBar2.setProgress(0);
							viewHolders.progressBar2.setMax(100);
		                 	viewHolders.team2Image.setImageBitmap(null);
							viewHolders.progressBar2.setVisibility(View.VISIBLE);
		           		 }

		                 @Override
		                 public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		                 {
		                    viewHolders.progressBar2.setVisibility(View.GONE);
						 }

		                 @Override
		                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		                 {
							viewHolders.progressBar2.setVisibility(View.GONE);
						 }
		                 },  new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener()
						    {
		                    	@Override
								public void onProgressUpdate(String imageUri, View view, int current, int total)
								{
		                    		int progress = Math.round(100.0f*current/total);
		             	            viewHolders.progressBar2.setProgress(progress);
								}
						    });
			}
			// replaceAll treats "T" as a regex, but it matches only the literal letter. A value
			// like "<date>T<time>" shows as date and time separated by two spaces.
			viewHolders.headerText.setText(matchInfo.startDate.replaceAll("T", "  "));
			viewHolders.dayNightText.setText(matchInfo.matchTimeSpan);
			viewHolders.matchNoText.setText(matchInfo.matchNo);
			viewHolders.team1NameText.setText(matchInfo.team1Name);
			viewHolders.team2NameText.setText(matchInfo.team2Name);
			viewHolders.footerText.setText(matchInfo.venue);
			return v;

		}

	}
}
