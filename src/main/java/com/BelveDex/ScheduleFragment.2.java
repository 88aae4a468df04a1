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
import com.BelveDex.model.ApiClient;
import com.BelveDex.model.MatchItem;
import com.BelveDex.task.DataRequestTask;
import com.cricyard_livescore.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Fragment for displaying Schedule Tab content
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
        ImageLoaderConfiguration options = ImageUtils.createConfig(getActivity());
        // ImageLoader is a process-wide singleton shared with the other tab fragments, so each one
        // calls init with the ImageUtils config before any of its views call displayImage.
        imageLoader.init(options);

        //Schedule ListView object
        scheduleList = (ListView) v.findViewById(R.id.schedule_list);

        //Load schedule data
        //1. First load the stored schedule
        loadSchedule(AppConstants.SCHEDULE);

        //2. This request is used to update the schedule and display changes, if anything
        if (scheduleList.getAdapter()!=null){
            //2.1 Give a new request with update false
            new DataRequestTask(AppConstants.SCHEDULE, this, false).execute("schedule.php");
        }
        else{
            //2.2 Give a new request with update true
            new DataRequestTask(AppConstants.SCHEDULE, this, true).execute("schedule.php");
        }

        return v;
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
                // The number comes from array position starting at 0, not from the JSON, so the
                // first entry reads "Match 0".
                item.matchNo = "Match " + String.valueOf(i);
                item.ground = jitem.getString("ground");
                item.time = jitem.getString("time");

                //Add the MatchItem instance to the list
                scheduleData.add(item);
            }

            //Set the matches in the ListView : scheduleList
            scheduleList.setAdapter(new ScheduleAdapter(getActivity(), R.layout.schedule_custom, scheduleData));

        } catch (Exception e) {}
    }

    //Viewholder class for smooth scrolling | Better List performance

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

    //Class to implement ArrayAdapter for custom Schedule list implementation
    public class ScheduleAdapter extends ArrayAdapter<MatchItem> {


        int layoutId;

        ArrayList<MatchItem> arrayData;

        //Constructor
        public ScheduleAdapter (Context context, int layoutRes, ArrayList<MatchItem> objects) {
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
            //Else ignore

            //Team 1 image
            if (ImageUtils.isValidUrl(item.team1Image)) {
                // A final copy is needed so the anonymous listeners below can capture the holder.
                final ScheduleViewHolder finalViewHolder = viewHolder;
                imageLoader.displayImage(item.team1Image, viewHolder.team1Image, ImageUtils.createDisplayOptions(),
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
            }

            //Team 2 image
            if (ImageUtils.isValidUrl(item.team2Image)) {
                // Same flow as team 1, but wired to progressBar2 and team2Image.
                final ScheduleViewHolder finalViewHolder = viewHolder;
                imageLoader.displayImage(item.team2Image, viewHolder.team2Image, ImageUtils.createDisplayOptions(),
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
