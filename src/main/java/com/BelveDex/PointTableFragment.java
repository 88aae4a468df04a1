/*
 * Shows the standings table as a list under an ad banner: one row per team with its played, won,
 * lost, tied, points and net run rate figures and a team image. onCreateView first fills the list
 * from the JSON that ApiClient returns for POINT_TABLE. It then starts a DataRequestTask on
 * "pointlist.php", passing false when that stored data already gave the list an adapter and true
 * when it did not. loadPointTable turns each JSON element into a TeamStanding and swaps in a new
 * adapter. The adapter binds each row and loads its image with a progress bar.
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
import com.BelveDex.Util.ImageUtils;
import com.BelveDex.data.ApiClient;
import com.BelveDex.data.TeamStanding;
import com.BelveDex.loader.DataRequestTask;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cricyard_livescore.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointTableFragment extends Fragment {

	ListView pointTableList;
	/**
	 * Shared singleton, so init below must run before any row calls displayImage.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	

	@Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.point_table_fragment, container,
				false);
		
		 AdView av = (AdView)v.findViewById(R.id.adView);
	     AdRequest ar = new AdRequest.Builder().build();
	     av.loadAd(ar);

		imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));
		
		
		pointTableList = (ListView)v.findViewById(R.id.pointtable_list);
		
		// Must run before the adapter check, because only a set adapter shows that the stored JSON
		// parsed.
		loadPointTable(AppConstants.POINT_TABLE);
		
		if (pointTableList.getAdapter() != null) {

			// Rows already came from the stored data, so the task gets false.
			DataRequestTask pointTableLoader = new DataRequestTask(AppConstants.POINT_TABLE,PointTableFragment.this,false);
			
			pointTableLoader.execute("pointlist.php");

		} else {

			DataRequestTask pointTableLoader = new DataRequestTask(AppConstants.POINT_TABLE,PointTableFragment.this,true);
			
			pointTableLoader.execute("pointlist.php");
		}

		return v;
	}

	
	/**
	 * Expects a top-level JSON array in which every element has all seven keys read below. A
	 * single missing key throws, and the whole table then keeps its previous adapter. An empty
	 * array sets an empty adapter.
	 */
	public void loadPointTable(int i) {

		
			try {
				JSONArray jsonArray = new JSONArray(ApiClient.request(String
						.valueOf(i), "",getActivity()));

				ArrayList<TeamStanding> list = new ArrayList<TeamStanding>();

				for (int ji = 0; ji < jsonArray.length(); ji++) {
					TeamStanding teamPoint = new TeamStanding();

					JSONObject object = jsonArray.getJSONObject(ji);
					// Values stay strings and are shown as received. Nothing is parsed as a number
					// or sorted here, so rows appear in the JSON's order.
					teamPoint.played = object.getString("play");
					teamPoint.won = object.getString("won");
					teamPoint.lost = object.getString("loss");
					teamPoint.tie = object.getString("tie");
					teamPoint.points = object.getString("point");
					teamPoint.netRunRate = object.getString("NRR");
					// org.json keys are case-sensitive, so "NRR" and "Image" must keep exactly
					// this capitalisation.
					teamPoint.imageUrl = object.getString("Image");
					

					list.add(teamPoint);
				}

				// Replaces any earlier adapter with the full new list.
				pointTableList.setAdapter(new PointTableAdapter(getActivity(),R.layout.point_table_custom, list));
			} catch (Exception e) {
				
			}

	}

	public class PointTableAdapter extends ArrayAdapter<TeamStanding> {

		ArrayList<TeamStanding> standings;
		int layoutResId;

		
		/**
		 * The same list is held by ArrayAdapter and in standings, and getView reads rows from
		 * standings.
		 */
		public PointTableAdapter(Context context,int layoutResId, ArrayList<TeamStanding> standings) {
			super(context,layoutResId,standings);
			
			this.layoutResId=layoutResId;
			
			this.standings = standings;
		}
		
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final PointTableViewHolder viewHolders;

			// On first use the row is inflated and its child views are cached in a holder on its
			// tag. Recycled rows reuse that holder and have every field rebound below.
			if (v == null) {
				
				viewHolders = new PointTableViewHolder();
				
				v = getActivity().getLayoutInflater().inflate(layoutResId, parent, false);

				viewHolders.played = (TextView) v.findViewById(R.id.tv_played);
				viewHolders.won = (TextView) v.findViewById(R.id.tv_won);
				viewHolders.lost = (TextView) v.findViewById(R.id.tv_lost);
				viewHolders.tie = (TextView) v.findViewById(R.id.tv_tie);
				viewHolders.points = (TextView) v.findViewById(R.id.tv_points);
				viewHolders.nrr = (TextView) v.findViewById(R.id.tv_nrr);
				viewHolders.teamImage = (ImageView)v.findViewById(R.id.team_image);
				viewHolders.progressBar = (CustomSeekBar)v.findViewById(R.id.progressBar);
				
				assert v != null;
				v.setTag(viewHolders);

			} else {
				viewHolders = (PointTableViewHolder) v.getTag();
			}

			TeamStanding teamStanding = standings.get(position);

			if (ImageUtils.isValidUrl(teamStanding.imageUrl)) {
				imageLoader.displayImage(teamStanding.imageUrl,
						viewHolders.teamImage, ImageUtils.displayOptions(),
		                 new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
		                 @Override
		                 public void onLoadingStarted(String imageUri, View view)
		                 {
		                 	viewHolders.progressBar.setProgress(0);
							// The maximum is set to 100 because onProgressUpdate reports a
							// percent.
							viewHolders.progressBar.setMax(100);
		           			// Clears a recycled row's old image while the new one downloads.
		           			viewHolders.teamImage.setImageBitmap(null);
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
		                    		// A current of 75 out of a total of 300 gives round(25.0) = 25
		                    		// on the 0–100 bar.
		                    		int progress = Math.round(100.0f*current/total);
		             	            viewHolders.progressBar.setProgress(progress);
								}
						    });
			} else {
				// No image for this team: a recycled row drops the previous team's.
				imageLoader.cancelDisplayTask(viewHolders.teamImage);
				viewHolders.teamImage.setImageBitmap(null);
				viewHolders.progressBar.setVisibility(View.GONE);
			}
			
			// Set on every call, recycled or not, so a reused row never shows another team's
			// figures.
			viewHolders.played.setText(teamStanding.played);
			viewHolders.won.setText(teamStanding.won);
			viewHolders.lost.setText(teamStanding.lost);
			viewHolders.tie.setText(teamStanding.tie);
			viewHolders.points.setText(teamStanding.points);
			viewHolders.nrr.setText(teamStanding.netRunRate);
			

			return v;

		}

	}
	
	/**
	 * Static holder for one row's views, stored in the row's tag so findViewById runs only at
	 * inflation.
	 */
	static class PointTableViewHolder {

		TextView played;
		TextView won;
		TextView lost;
		TextView tie;
		TextView points;
		TextView nrr;
		ImageView teamImage;
		CustomSeekBar progressBar;
		
	}
	
}
