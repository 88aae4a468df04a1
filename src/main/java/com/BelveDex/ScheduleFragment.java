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
import com.BelveDex.data.MatchItem;
import com.BelveDex.loader.DataRequestTask;
import com.BelveDex.loader.FeedLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cricyard_livescore.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upcoming-match list. Cached JSON is shown first, then a feed load is started for fresh data.
 * Where the feed has no match, the server's schedule.php is shown instead.
 */
public class ScheduleFragment extends Fragment {

    //Notes:
    // 1. custom layout file : schedule_custom.xml

    //Schedule ListView object
    ListView scheduleList;

    //ImageLoader object for loading images for each request
    //Use of UniversalImageLoader Api
    ImageLoader imageLoader = ImageLoader.getInstance();

    /*
    * Inflates your views from the xml layout definition and bind them to members.
    * You must inflate the view with the given inflater into the container view group specified.
    * You should not actually attach the view to the parent (via the container you specify).
    * The fragment manager will do that for you at an appropriate time.
    * savedInstanceState:	The fragment’s previous state may be available via this bundle.
				            However it can be null if there is no previous state.
    * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundledInstanceState) {
        // The row and layout views are looked up from this inflated tree, which the fragment
        // manager attaches to the container later.
        View v = inflater.inflate(R.layout.schedule_fragment, container,
                false);

        //Load the ad view using ad request
        AdView av  = (AdView)v. findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);

        //Initialise ImageLoader
        //Here we use ImageUtils class
        // ImageLoader is a process-wide singleton shared with the other tab fragments, so each one
        // calls init with the ImageUtils config before any of its views call displayImage.
        imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));

        //Schedule ListView object
        scheduleList = (ListView) v.findViewById(R.id.schedule_list);

        //Load schedule data
        //1. First load the stored schedule
		// This has to run before the adapter check below, because that check is how the code knows
		// whether cached data produced any rows.
		loadMatches(AppConstants.SCHEDULE);
        loadSchedule(AppConstants.SCHEDULE_SERVER);

		// The two branches differ only in the last FeedLoader argument: false when the cached load
		// already filled the list, true when it left no adapter.
		if (scheduleList.getAdapter() != null) {

			FeedLoader feedLoader = new FeedLoader(
					AppConstants.SCHEDULE,
					ScheduleFragment.this, false);
			
			feedLoader.fetch(
					"http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.upcoming_matches&diagnostics=true&env=store%3A%2F%2F0TxIGQMQbObzvU4Apia0V0&format=json");
			
		} else {

			FeedLoader feedLoader = new FeedLoader(
					AppConstants.SCHEDULE,
					ScheduleFragment.this, true);
			
			feedLoader.fetch(
					"http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.upcoming_matches&diagnostics=true&env=store%3A%2F%2F0TxIGQMQbObzvU4Apia0V0&format=json");
			
		}

        //2. This request is used to update the schedule and display changes, if anything
        if (scheduleList.getAdapter()!=null){
            //2.1 Give a new request with update false
            new DataRequestTask(AppConstants.SCHEDULE_SERVER, this, false).execute("schedule.php");
        }
        else{
            //2.2 Give a new request with update true
            new DataRequestTask(AppConstants.SCHEDULE_SERVER, this, true).execute("schedule.php");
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
	public void loadMatches(int requestType) {

		try {
			
		
			ArrayList<MatchInfo> matchList = new ArrayList<MatchInfo>();
	
			try {
				JSONObject jsonObject = new JSONObject(
						ApiClient.request(String.valueOf(requestType), "",getActivity()));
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
						ApiClient.request(String.valueOf(requestType), "",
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

    //Function to load schedule
    //Used in the onCreateView fn
    public void loadSchedule(int request)
    {
        // An adapter is set only when this whole block succeeds. That makes onCreateView's
        // getAdapter() check non-null exactly when stored data parsed. Unparsable text or any
        // missing key ends in the empty catch and leaves the list as it was.
        try {
            //Load stored schedule
            JSONArray data = new JSONArray(ApiClient.request(String.valueOf(request), "", getActivity()));

            ArrayList<MatchItem> scheduleData = new ArrayList<>();

            //Load data into list until there are no more items
            for(int i=0; i<data.length(); i++) {
                MatchItem item = new MatchItem();
                JSONObject jitem = data.getJSONObject(i);

                //Extract each component and store in the MatchItem object
                item.team1 = jitem.getString("team1");
                // getString throws when a key is missing, and the catch then drops the whole list
                // rather than just this entry.
                item.team2 = jitem.getString("team2");
                item.team1Image = jitem.getString("team_image1");
                item.team2Image = jitem.getString("team_image2");
                // The number comes from array position, not from the JSON: the first entry reads
                // "Match 1".
                item.matchNo = "Match " + String.valueOf(i + 1);
                item.ground = jitem.getString("ground");
                item.time = jitem.getString("time");

                //Add the MatchItem instance to the list
                scheduleData.add(item);
            }

            //Set the matches in the ListView : scheduleList, unless it shows the feed's matches
            if (!(scheduleList.getAdapter() instanceof ScheduleAdapter))
                scheduleList.setAdapter(new ServerScheduleAdapter(getActivity(), R.layout.schedule_custom, scheduleData));

        } catch (Exception e) {}
    }

	/**
	 * Holds one row's view lookups so a recycled row skips findViewById.
	 */
    static class ScheduleViewHolder
    {
        //Reference to header text
        TextView headerText;

        //Reference to match number
        TextView matchNoText;

        //Reference to day & night
        TextView dayNightText;

        //Reference to team1 name
        TextView team1NameText;

        //Reference to team2 name
        TextView team2NameText;

        //Reference to footerText
        TextView footerText;

        //Reference to team1 image
        ImageView team1Image;

        //Reference to team2 image
        ImageView team2Image;

        //Reference to team1 progressBar
        CustomSeekBar progressBar1;

        //Reference to team2 progressBar
        CustomSeekBar progressBar2;
    }

	class ScheduleAdapter extends ArrayAdapter<MatchInfo> {
		ArrayList<MatchInfo> matches;
		int layoutResId;

		public ScheduleAdapter(Context context, int layoutResourceId,
				ArrayList<MatchInfo> matches) {
			super(context, layoutResourceId, matches);

			this.layoutResId = layoutResourceId;
			this.matches = matches;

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
						viewHolders.team1Image, ImageUtils.displayOptions(),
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
						viewHolders.team2Image, ImageUtils.displayOptions(),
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
			} else {
				// No second team: a recycled row drops the previous row's image.
				imageLoader.cancelDisplayTask(viewHolders.team2Image);
				viewHolders.team2Image.setImageBitmap(null);
				viewHolders.progressBar2.setVisibility(View.GONE);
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

    //Class to implement ArrayAdapter for custom Schedule list implementation
    public class ServerScheduleAdapter extends ArrayAdapter<MatchItem> {


        int layoutId;

        ArrayList<MatchItem> arrayData;

        //Constructor
        public ServerScheduleAdapter (Context context, int layoutRes, ArrayList<MatchItem> objects) {
            super(context, layoutRes, objects);
            layoutId = layoutRes;
            arrayData = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ScheduleViewHolder viewHolder;

            //Load parent view if convertView is null
            //Else recycle the view
            //recycling requires to load data again
            //Because it is possible that the convertView has
            //A different arrayData object
            if (convertView == null) {

                //Assign a ViewHolder reference to viewHolder
                viewHolder = new ScheduleViewHolder();

                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Passing parent with attachToRoot false applies the row XML's layout params while
                // leaving the attaching to the ListView.
                convertView = inflater.inflate(layoutId, parent, false);

                //Assign each view to respective id
                viewHolder.team1Image = (ImageView) convertView.findViewById(R.id.iv_team1_image);
                viewHolder.team2Image = (ImageView) convertView.findViewById(R.id.iv_team2_image);
                viewHolder.team1NameText = (TextView) convertView.findViewById(R.id.tv_team1_name);
                viewHolder.team2NameText = (TextView) convertView.findViewById(R.id.tv_team2_name);
                viewHolder.headerText = (TextView) convertView.findViewById(R.id.header_Schedule);
                viewHolder.footerText = (TextView) convertView.findViewById(R.id.footer_schedule);
                viewHolder.matchNoText = (TextView) convertView.findViewById(R.id.text_match_no);
                viewHolder.dayNightText = (TextView) convertView.findViewById(R.id.text_day_night);
                viewHolder.progressBar1 = (CustomSeekBar) convertView.findViewById(R.id.progressBar1);
                viewHolder.progressBar2 = (CustomSeekBar) convertView.findViewById(R.id.progressBar2);

                assert convertView != null;
                // The tag carries the holder, so recycled rows skip the findViewById lookups
                // above.
                convertView.setTag(viewHolder);
            }
            else{
                // This cast holds because every row view this adapter creates is tagged with a
                // ScheduleViewHolder.
                viewHolder=(ScheduleViewHolder)convertView.getTag();
            }

            //Get MatchItem instance to be loaded
            MatchItem item = arrayData.get(position);

            //Load the images and text at the current position
            //Load images
            //Check if string is a valid URL
            //If yes then load image using ImageLoader
            //Else clear it

            //Team 1 image
            if (ImageUtils.isValidUrl(item.team1Image)) {
                // A final copy is needed so the anonymous listeners below can capture the holder.
                final ScheduleViewHolder finalViewHolder = viewHolder;
                imageLoader.displayImage(item.team1Image, viewHolder.team1Image, ImageUtils.displayOptions(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                                //Update ProgressBar
                                //1. Reset value to 0 | 2. Set Maximum value | 3. Reset Image | 4. Show progressview
                                finalViewHolder.progressBar1.setProgress(0);
                                // A maximum of 100 matches the percentage computed in
                                // onProgressUpdate.
                                finalViewHolder.progressBar1.setMax(100);
                                // Clearing the bitmap keeps a recycled row from showing the
                                // previous row's team image while the new one loads.
                                finalViewHolder.team1Image.setImageBitmap(null);
                                finalViewHolder.progressBar1.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                //Hide ProgressBar
                                finalViewHolder.progressBar1.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                //Hide ProgressBar
                                finalViewHolder.progressBar1.setVisibility(View.GONE);
                            }
                        }, new ImageLoadingProgressListener() {
                            // Multiplying in float before dividing avoids int truncation and int
                            // overflow on large byte counts. For example, 2 of 3 gives 66.67,
                            // which rounds to 67, where int math would give 66.
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                //Update ProgressBar
                                finalViewHolder.progressBar1.setProgress(Math.round(100.0f * current / total));
                            }
                        });
            } else {
                // No valid image link: a recycled row drops the previous match's image.
                imageLoader.cancelDisplayTask(viewHolder.team1Image);
                viewHolder.team1Image.setImageBitmap(null);
                viewHolder.progressBar1.setVisibility(View.GONE);
            }

            //Team 2 image
            if (ImageUtils.isValidUrl(item.team2Image)) {
                // Same flow as team 1, but wired to progressBar2 and team2Image.
                final ScheduleViewHolder finalViewHolder = viewHolder;
                imageLoader.displayImage(item.team2Image, viewHolder.team2Image, ImageUtils.displayOptions(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                                //Update ProgressBar
                                //1. Reset value to 0 | 2. Set Maximum value | 3. Reset Image | 4. Show progressview
                                finalViewHolder.progressBar2.setProgress(0);
                                finalViewHolder.progressBar2.setMax(100);
                                finalViewHolder.team2Image.setImageBitmap(null);
                                finalViewHolder.progressBar2.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                //Hide ProgressBar
                                finalViewHolder.progressBar2.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                //Hide ProgressBar
                                finalViewHolder.progressBar2.setVisibility(View.GONE);
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                //Update ProgressBar
                                finalViewHolder.progressBar2.setProgress(Math.round(100.0f * current / total));
                            }
                        });
            } else {
                // No valid image link: a recycled row drops the previous match's image.
                imageLoader.cancelDisplayTask(viewHolder.team2Image);
                viewHolder.team2Image.setImageBitmap(null);
                viewHolder.progressBar2.setVisibility(View.GONE);
            }

            //Assign texts
            viewHolder.headerText.setText(item.time);
            // Every text is set on each call, because a recycled row still holds the previous
            // item's values.
            viewHolder.matchNoText.setText(item.matchNo);
            viewHolder.team1NameText.setText(item.team1);
            viewHolder.team2NameText.setText(item.team2);
            viewHolder.footerText.setText(item.ground);

            return convertView;
        }
    }

}
