package com.BelveDex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.BelveDex.data.TeamItem;
import com.BelveDex.loader.DataRequestTask;
import com.cricyard_livescore.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Fragment for displaying Team Tab content
public class TeamsFragment extends Fragment {

    //Notes:
    // 1. custom layout file : teams_custom.xml
    // 2. Team ListView object implemented using ArrayAdapter

    //Team ListView object
    ListView teamList;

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
        View v = inflater.inflate(R.layout.teams_fragment, container,
                false);

        //Load the ad view using ad request
        AdView av  = (AdView)v. findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);

        //Initialise ImageLoader
        //Here we use ImageUtils class
        // ImageLoader is the shared singleton, so this uses the same ImageUtils config as the
        // other tabs.
        imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));

        //Team ListView object
        teamList = (ListView) v.findViewById(R.id.team_list);

        //Load team items
        //1. Load the stored teams
        loadTeams(AppConstants.TEAMS);

        //2. This request is used to update the teams if anything has changed
        if (teamList.getAdapter()!=null){
            //2.1 Give a new request with update false
            new DataRequestTask(AppConstants.TEAMS, this, false).execute("teamlist.php");
        }
        else{
            //2.2 Give a new request with update true
            new DataRequestTask(AppConstants.TEAMS, this, true).execute("teamlist.php");
        }

        return v;
    }

    //Function to load TeamItems
    //Used in the onCreateView fn
    public void loadTeams(int f)
    {
        // As in the other tabs, the adapter is set only when every entry parses. Otherwise the
        // empty catch leaves teamList without a new adapter, and the request in onCreateView is
        // sent with true.
        try {
            //Load stored teams
            JSONArray data = new JSONArray(ApiClient.request(String.valueOf(f), "", getActivity()));

            //TeamItems
            ArrayList<TeamItem> teamData = new ArrayList<TeamItem>();

            //Load data into list until there are no more items
            for(int i=0; i<data.length(); i++) {
                TeamItem item = new TeamItem();
                JSONObject jitem = data.getJSONObject(i);

                //Extract each component and store in the TeamItem object
                item.teamId = jitem.getString("team_id");
                item.teamName = jitem.getString("team_name");
                item.teamImage = jitem.getString("team_image");
                item.captain = jitem.getString("captain");
                item.owner = jitem.getString("owner");

                //Add the TeamItem object to the TeamItem list
                teamData.add(item);
            }

            //Set the items in the ListView : teamList
            teamList.setAdapter(new TeamAdapter(getActivity(), R.layout.teams_custom, teamData));

        } catch (Exception e) {}
    }

    //Viewholder class for smooth scrolling | Better List performance

    static class TeamViewHolder
    {
        //Reference to team name text
        TextView teamNameText;

        //Reference to team owner name text
        TextView ownerText;

        //Reference to team captain name text
        TextView captainText;

        //Imageview object for the team's image
        ImageView teamImage;

        //Reference to team progressBar
        CustomSeekBar progressBar;
    }

    //Class to implement ArrayAdapter for custom Team list implementation
    public class TeamAdapter extends ArrayAdapter<TeamItem> {


        int layoutId;

        ArrayList<TeamItem> arrayData;

        //Constructor
        public TeamAdapter(Context context, int layoutRes, ArrayList<TeamItem> objects) {
            super(context, layoutRes, objects);
            layoutId = layoutRes;
            arrayData = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TeamViewHolder viewHolder;

            //Load parent view if convertView is null
            //Else recycle the view
            //recycling requires to load data again
            //Because it is possible that the convertView has
            //A different arrayData object
            if (convertView == null) {

                //Assign a ViewHolder reference to viewHolder
                viewHolder = new TeamViewHolder();

                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Passing parent with attachToRoot false applies the row XML's layout params while
                // leaving the attaching to the ListView.
                convertView = inflater.inflate(layoutId, parent, false);

                //Assign each view to respective id
                viewHolder.teamNameText = (TextView) convertView.findViewById(R.id.team_name);
                viewHolder.teamImage = (ImageView) convertView.findViewById(R.id.team_image);
                viewHolder.progressBar = (CustomSeekBar) convertView.findViewById(R.id.progressBar);
                viewHolder.ownerText = (TextView) convertView.findViewById(R.id.tv_owner);
                viewHolder.captainText = (TextView) convertView.findViewById(R.id.tv_caption);

                assert convertView != null;
                // The tag carries the holder, so recycled rows skip the findViewById lookups.
                convertView.setTag(viewHolder);
            }
            else{
                // This cast holds because every row view this adapter creates is tagged with a
                // TeamViewHolder.
                viewHolder=(TeamViewHolder)convertView.getTag();
            }

            //Get TeamItem instance to be loaded
            final TeamItem item = arrayData.get(position);

            //Load the images and text at the current position
            //Load images
            //Check if string is a valid URL
            //If yes then load image using ImageLoader
            //Else clear it

            //Team image
            if (ImageUtils.isValidUrl(item.teamImage)) {
                // A final copy is needed so the anonymous listeners below can capture the holder.
                final TeamViewHolder finalViewHolder = viewHolder;
                imageLoader.displayImage(item.teamImage, viewHolder.teamImage, ImageUtils.displayOptions(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                                //Update ProgressBar
                                //1. Reset value to 0 | 2. Set Maximum value | 3. Reset Image | 4. Show progressview
                                finalViewHolder.progressBar.setProgress(0);
                                // A maximum of 100 matches the percentage computed in
                                // onProgressUpdate.
                                finalViewHolder.progressBar.setMax(100);
                                // Clearing the bitmap keeps a recycled row from showing another
                                // team's image while this one loads.
                                finalViewHolder.teamImage.setImageBitmap(null);
                                finalViewHolder.progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                //Hide ProgressBar
                                finalViewHolder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                //Hide ProgressBar
                                finalViewHolder.progressBar.setVisibility(View.GONE);
                            }
                        }, new ImageLoadingProgressListener() {
                            // Float math avoids int truncation, so 2 of 3 gives 66.67, which
                            // rounds to 67.
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                //Update ProgressBar
                                finalViewHolder.progressBar.setProgress(Math.round(100.0f * current / total));
                            }
                        });
                } else {
                    // No image for this team: a recycled row drops the previous team's.
                    imageLoader.cancelDisplayTask(viewHolder.teamImage);
                    viewHolder.teamImage.setImageBitmap(null);
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

            //Set the text views
            viewHolder.teamNameText.setText(item.teamName);
            // Both label texts are set on every call, because recycled rows keep earlier text.
            viewHolder.ownerText.setText("Owner : " + item.owner);
            viewHolder.captainText.setText("Captain : " + item.captain);


            // The listener is replaced on every call so a recycled row opens this position's team
            // and not an earlier one. It captures the final item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle i = new Bundle();
                    // TeamPlayerFragment reads this back with getSerializable("data"), so the key
                    // must stay the same on both sides.
                    i.putSerializable("data", item);

                    TeamPlayerFragment frg = new TeamPlayerFragment();
                    frg.setArguments(i);
                    // The four animations are enter, exit, pop-enter and pop-exit. The back_slide
                    // pair plays when this entry is popped.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    // Here is where the transaction
                    // ANIMATION occurs:
                    transaction.setCustomAnimations(R.anim.slide_in,
                            R.anim.slide_out,
                            R.anim.back_slide_in,
                            R.anim.back_slide_out);
                    // TeamPlayerFragment's back image finds itself by this tag, so the two strings
                    // must match.
                    transaction.replace(R.id.container_main, frg, "TeamPlayerFragment");
                    // Adding to the back stack is what lets popBackStack and the back key restore
                    // the team list.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
            return convertView;
        }
    }

}
