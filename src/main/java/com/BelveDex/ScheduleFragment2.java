/*
 * Lists past matches, each row showing both teams with their images, the match number, time span,
 * venue and a result line, and opens MatchDetailFragment for a tapped row. onCreateView first
 * calls loadSchedule, which parses the JSON returned by ApiClient.request for the SCHEDULE_2 id
 * and sets the list adapter if parsing succeeds. It then starts a FeedLoader on the past-matches
 * query. parseMatch turns one JSON match object into a ScheduleMatch, and ScheduleAdapter binds
 * those to recycled rows, loading team images with per-image progress bars.
 */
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
import com.BelveDex.data.ScheduleMatch;
import com.BelveDex.loader.FeedLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cricyard_livescore.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment2 extends Fragment {

	ListView scheduleList;
    /**
     * Process-wide loader instance, configured in onCreateView before any row requests an image.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View  view = inflater.inflate(R.layout.schedule_fragment,container, false);
		AdView adView = (AdView)view.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

        imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));
		scheduleList = (ListView) view.findViewById(R.id.schedule_list);

        // Fills the list synchronously from what ApiClient.request returns; after any failure the
        // list has no adapter, which the check below reads.
        loadSchedule(AppConstants.SCHEDULE_2);

        // Both branches fetch the same query; the loader gets false as its third argument when
        // loadSchedule already set an adapter, and true when it did not.
        if (scheduleList.getAdapter() != null) {
			final FeedLoader loader = new FeedLoader(AppConstants.SCHEDULE_2,this, false);
            loader.fetch("http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.past_matches&diagnostics=true&env=store%3A%2F%2FYOUR_YQL_ENV_ID&format=json");
		}else {
            final FeedLoader loader = new FeedLoader(AppConstants.SCHEDULE_2,this, true);
            loader.fetch("http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20cricket.past_matches&diagnostics=true&env=store%3A%2F%2FYOUR_YQL_ENV_ID&format=json");

        }

		return view;
	}
	
	/**
	 * Throws JSONException when matchid, Venue.content, MatchNo, Team or MatchTimeSpan is missing;
	 * it never returns null, so the null checks in loadSchedule keep every parsed entry.
	 */
	private ScheduleMatch parseMatch(JSONObject dataObject)
    throws JSONException {

	    ScheduleMatch scheduleMatch = new ScheduleMatch();
	    scheduleMatch.matchId = dataObject.getString("matchid");
	    scheduleMatch.venue = dataObject.getJSONObject("Venue").getString("content");
	    scheduleMatch.matchNo = dataObject.getString("MatchNo");
	    JSONArray teams = dataObject.getJSONArray("Team");
        // The first entry fills team 1 and every later entry writes team 2, so with three entries
        // the last one wins.
        for (int i = 0; i < teams.length(); i++) {
            JSONObject team = teams.getJSONObject(i);
            if (i == 0) {
                // The image URL is the builder's baseUrl plus a fixed path and the team id, e.g.
                // teamid "7" gives baseUrl + "/pastupcomingimages/cy_7.png".
                scheduleMatch.team1Image = new ImageUrlBuilder(getActivity().getResources().getString(R.string.ad_unit_id_s)).baseUrl + "/pastupcomingimages/cy_" + team.getString("teamid") +".png";
                scheduleMatch.team1Name = team.getString("Team");
                scheduleMatch.team1Id = team.getString("teamid");
            } else {
                scheduleMatch.team2Image = new ImageUrlBuilder(getActivity().getResources().getString(R.string.ad_unit_id_s)).baseUrl + "/pastupcomingimages/cy_" + team.getString("teamid") +".png";
                scheduleMatch.team2Name = team.getString("Team");
                scheduleMatch.team2Id = team.getString("teamid");
            }
        }

        scheduleMatch.timeSpan = dataObject.getString("MatchTimeSpan");
        JSONObject result;
        // Result parsing has its own try: any exception here, such as a missing Result, matchwon
        // or by key, falls back to the series name.
        try {
            result = dataObject.getJSONObject("Result");
            JSONArray resultTeams = result.getJSONArray("Team");
            // Takes the first entry whose matchwon is "yes" and names the winner by comparing its
            // id with team1Id, with any other id naming team 2; both index branches act the same.
            // Example: id equal to team1Id, by "5", how "wickets" gives team1Name + " won by 5
            // wickets".
            for (int i = 0; i < resultTeams.length(); i++) {
                JSONObject team = resultTeams.getJSONObject(i);
                if (i == 0) {
                    String matchWon = team.getString("matchwon");
                    if (matchWon != null && matchWon.equals("yes")) {
                        if (team.getString("id").equals(scheduleMatch.team1Id)) {
                            scheduleMatch.result = scheduleMatch.team1Name + " won by " + result.getString("by") + " " + result.getString("how");

                            break;
                        } else {

                            scheduleMatch.result = scheduleMatch.team2Name + " won by " + result.getString("by") + " " + result.getString("how");
                            break;

                        }

                    }
                } else {
                    String matchWon = team.getString("matchwon");
                    if (matchWon != null && matchWon.equals("yes")) {
                        if (team.getString("id").equals(scheduleMatch.team1Id)) {
                            scheduleMatch.result = scheduleMatch.team1Name + " won by " + result.getString("by") + " " + result.getString("how");
                            break;
                        } else {
                            scheduleMatch.result = scheduleMatch.team2Name + " won by " + result.getString("by") + " " + result.getString("how");
                            break;

                        }

                    }
                }
            }

            // When no winner was found only how is shown, e.g. how "drawn" gives "Match drawn".
            if (scheduleMatch.result == null || scheduleMatch.result.equals("")) {

                scheduleMatch.result = "Match " + result.getString("how");
            }
        }catch (Exception e){
            // If series_name is also missing, this getString throws out of parseMatch.
            if (scheduleMatch.result == null || scheduleMatch.result.equals("")) {

                scheduleMatch.result = dataObject.getString("series_name");
            }
        }
	    return scheduleMatch;
	    }


    /**
     * requestId selects the ApiClient request; the outer catch swallows every failure and leaves
     * the list without an adapter.
     */
    public void loadSchedule(final int requestId) {
        try
        {
            ArrayList<ScheduleMatch> schedules = new ArrayList<ScheduleMatch>();
            try { // for more than 1 match
                final JSONObject object = new JSONObject(ApiClient.request(String.valueOf(requestId), "", getActivity()));
                JSONObject data = object.getJSONObject("query").getJSONObject("results");
                JSONArray dataArray = data.getJSONArray("Match");

                for (int i = 0; i < dataArray.length(); i++) {
                    ScheduleMatch schedule = parseMatch(dataArray.getJSONObject(i));
                    if (schedule != null) {
                        schedules.add(schedule);
                    }
                }
            } catch (Exception e) { // for single match
                // Any exception in the array attempt, including one from parseMatch, discards the
                // partial list and retries with Match read as one object, calling
                // ApiClient.request again.
                final JSONObject object = new JSONObject(ApiClient.request(String.valueOf(requestId), "", getActivity()));
                JSONObject data = object.getJSONObject("query").getJSONObject("results");
                JSONObject dataObject = data.getJSONObject("Match");

                ScheduleMatch schedule = parseMatch(dataObject);
                if (schedule != null) {
                    schedules.add(schedule);
                }
            }

            // Reached only if one of the two paths parsed; a new adapter replaces any earlier one.
            scheduleList.setAdapter(new ScheduleAdapter(getActivity(),R.layout.schedule_custom, schedules));

        }catch(Exception e){

        }

    }

	/* holds the views of one schedule row */
	public static class ScheduleViewHolder {
		TextView header;
		TextView dayNight;
		TextView matchNo;
		TextView team1Name;
		TextView team2Name;
		TextView footer;
		ImageView team1Image;
		ImageView team2Image;
        CustomSeekBar progress1, progress2;
	}


	/**
	 * Not static because rows use the fragment's getActivity, imageLoader and getFragmentManager.
	 */
	class ScheduleAdapter extends ArrayAdapter<ScheduleMatch> {
		int layoutRes;
		ArrayList<ScheduleMatch> items;
		

		
		public ScheduleAdapter(Context context, int layoutRes, ArrayList<ScheduleMatch> items) {
			super(context, layoutRes, items);
			this.layoutRes = layoutRes;
			this.items = items;
			
		}
		/**
		 * A new row is inflated and its views cached in a holder set as the tag; a recycled row
		 * reuses that holder.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ScheduleViewHolder holder;
			if (convertView == null) {
				holder = new ScheduleViewHolder();
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(layoutRes, parent, false);

				holder.header = (TextView) convertView.findViewById(R.id.header_Schedule);
				holder.dayNight = (TextView) convertView.findViewById(R.id.text_day_night);
				holder.matchNo = (TextView) convertView.findViewById(R.id.text_match_no);
				holder.team1Name = (TextView) convertView.findViewById(R.id.tv_team1_name);
				holder.team2Name = (TextView) convertView.findViewById(R.id.tv_team2_name);
				holder.footer = (TextView) convertView.findViewById(R.id.footer_schedule);
				holder.team1Image = (ImageView) convertView.findViewById(R.id.iv_team1_image);
				holder.team2Image = (ImageView) convertView.findViewById(R.id.iv_team2_image);
                holder.progress1 = (CustomSeekBar)convertView.findViewById(R.id.progressBar1);
                holder.progress2 = (CustomSeekBar)convertView.findViewById(R.id.progressBar2);
                assert convertView != null;
                convertView.setTag(holder);
			} else {
				holder = (ScheduleViewHolder) convertView.getTag();
			}

            final ScheduleMatch match = items.get(position);
			if (ImageUtils.isValidUrl(match.team1Image)) {
				// Final copy of the holder for the anonymous listeners below.
				final ScheduleViewHolder viewHolder = holder;
                imageLoader.displayImage(match.team1Image,viewHolder.team1Image,ImageUtils.displayOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Each load starts from an empty bar scaled 0 to 100 and clears the
                        // previous bitmap, so a recycled row does not show the old team's image
                        // meanwhile.
                        viewHolder.progress1.setProgress(0);
                        viewHolder.progress1.setMax(100);
                        viewHolder.team1Image.setImageBitmap(null);
                        viewHolder.progress1.setVisibility(View.VISIBLE);
                    }

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// The bar is hidden on failure as well as on success.
						viewHolder.progress1.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						viewHolder.progress1.setVisibility(View.GONE);
					}
				},new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener(){
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current,
                                              int total) {
                        // Percent received: current 30000 of total 120000 gives round(25.0) = 25.
                        // A total of 0 makes the float division infinite or NaN, which Math.round
                        // turns into Integer.MAX_VALUE or 0.
                        viewHolder.progress1.setProgress(Math.round(100.0f * current / total));
                    }});
			}



			// Same loading and progress handling as team 1, using the second bar and image.
			if (ImageUtils.isValidUrl(match.team2Image)) {
				final ScheduleViewHolder viewHolder = holder;
                imageLoader.displayImage(match.team2Image,holder.team2Image,ImageUtils.displayOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                        viewHolder.progress2.setProgress(0);
                        viewHolder.progress2.setMax(100);
                        viewHolder.team2Image.setImageBitmap(null);
                        viewHolder.progress2.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						viewHolder.progress2.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						viewHolder.progress2.setVisibility(View.GONE);


			}},
                        new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                viewHolder.progress2.setProgress(Math.round(100.0f * current / total));
                            }
                        });
            } else {
                // No second team: a recycled row drops the previous row's image.
                imageLoader.cancelDisplayTask(holder.team2Image);
                holder.team2Image.setImageBitmap(null);
                holder.progress2.setVisibility(View.GONE);
            }


			// The result line serves as the row header and the venue as the footer.
			holder.header.setText(match.result);
			holder.dayNight.setText(match.timeSpan);
			holder.matchNo.setText(match.matchNo);
			holder.team1Name.setText(match.team1Name);
			holder.team2Name.setText(match.team2Name);
			holder.footer.setText(match.venue);

            // A new listener is set on every bind, so a recycled row opens the match it currently
            // shows.
            convertView.setOnClickListener(new  View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Bundle data = new Bundle();
                        data.putString("MatchId", match.matchId);
                        MatchDetailFragment detailFragment = new MatchDetailFragment();
                        detailFragment.setArguments(data);
                        android.support.v4.app.FragmentTransaction fm = getFragmentManager().beginTransaction();
                        // Enter and exit animations for this replace, then the back-slide pair
                        // used when this back stack entry is popped.
                        fm.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
                        // Tagged "PreviousMatchDetailFragment" and added to the back stack, so
                        // going back restores this list.
                        fm.replace(R.id.container_main, detailFragment, "PreviousMatchDetailFragment");
                        fm.addToBackStack(null);
                        fm.commit();
                    }

              });

			return convertView;
		}

    }
}
