package com.BelveDex;

import android.content.Context;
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
import com.BelveDex.Util.ImageUtils;
import com.BelveDex.data.ApiClient;
import com.BelveDex.data.PlayerItem;
import com.BelveDex.data.TeamItem;
import com.BelveDex.loader.DataRequestTask;
import com.cricyard_livescore.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one team's image, name and player names. It is opened from TeamsFragment with a TeamItem
 * stored in its arguments under "data".
 */
public class TeamPlayerFragment extends Fragment {
    //Notes:
    // listview to display player
    //ListView Data is loaded using ListViewAdapter

    //Player ListView object
    ListView playerList;

    //ImageLoader object for loading images for each request
    //Use of UniversalImageLoader Api
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Stays 0 when the fragment has no arguments. The request URL then ends in "teamid=" because
     * teamID stays empty.
     */
    int teamId = 0;
    //Inflates your views from the xml layout definition and bind them to members.
    //	You must inflate the view with the given inflater into the container view group specified.
    // You should not actually attach the view to the parent (via the container you specify). The
    //  	fragment manager will do that for you at an appropriate time.
    // savedInstanceState:	The fragment’s previous state may be available via this bundle.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundledInstanceState) {
        View v = inflater.inflate(R.layout.team_player_fragment, container,
                false);

        //Load the ad view using ad request
        AdView av  = (AdView)v. findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);

        //Initialise ImageLoader
        //Here we use ImageUtils class
        imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));

        //Player ListView object
        playerList = (ListView) v.findViewById(R.id.lvPlayer);

        String teamID = "";
        Bundle i = getArguments();
        if (i != null) {
            ImageView teamImage = (ImageView) v.findViewById(R.id.ivTeamImage);
            TextView teamName = (TextView) v.findViewById(R.id.tvTeamName);
            // The key "data" must match the key TeamsFragment uses in putSerializable.
            TeamItem team = (TeamItem) i.getSerializable("data");
            // Trimming first lets " 7 " parse to 7. A non-numeric id throws NumberFormatException
            // out of onCreateView, since nothing here catches it.
            teamID = team.teamId.trim();
            // The int form builds the storage key TEAM_PLAYERS + teamId, so team 7 uses
            // TEAM_PLAYERS + 7. The string form goes into the request URL.
            teamId = Integer.parseInt(teamID);
            imageLoader.displayImage(team.teamImage.trim(), teamImage, ImageUtils.displayOptions());
            teamName.setText(team.teamName.trim());
        }
        //Load player items
        //1. Load the stored players
        loadPlayers(AppConstants.TEAM_PLAYERS + teamId);

        //2. This request is used to update the players if anything has changed
        if (playerList.getAdapter() != null) {
            //2.1 Give a new request with update false
            new DataRequestTask(AppConstants.TEAM_PLAYERS, this, false, teamId).execute("playerlist.php?teamid=" + teamID);
        } else {
            //2.2 Give a new request with update true
            new DataRequestTask(AppConstants.TEAM_PLAYERS, this, true, teamId).execute("playerlist.php?teamid=" + teamID);
        }

        // The back image undoes the navigation that TeamsFragment performed.
        View img = v.findViewById(R.id.iv_iamge);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Here is where the transaction
                // ANIMATION occurs:
                transaction.setCustomAnimations(R.anim.back_slide_in,
                        R.anim.back_slide_out);
                // The tag must match the one TeamsFragment passes to replace, or the lookup fails.
                transaction.remove(getFragmentManager().findFragmentByTag("TeamPlayerFragment"));
                transaction.commit();
                // Popping reverses the replace that TeamsFragment added to the back stack,
                // bringing the team list back.
                getFragmentManager().popBackStack();

            }
        });

        return v;
    }

    //Function to load PlayerItems
    //Used in the onCreateView fn
    public void loadPlayers(int f) {
        // The adapter is set only if every entry parses, so getAdapter() in onCreateView reflects
        // whether stored players were usable.
        try {
            //Load stored players
            JSONArray data = new JSONArray(ApiClient.request(String.valueOf(f), "", getActivity()));

            ArrayList<PlayerItem> playerData = new ArrayList<PlayerItem>();
            //Load data into list until there are no more items
            for (int i = 0; i < data.length(); i++) {
                PlayerItem item = new PlayerItem();
                JSONObject jitem = data.getJSONObject(i);

                //Extract each component and store in the PlayerItem object
                item.playerId = jitem.getString("player_id");
                item.playerName = jitem.getString("player_name");
                // The image is never read from the JSON, and rows show only the player name.
                item.playerImage = "";
                //Add the PlayerItem instance to the list
                playerData.add(item);
            }

            //Set the players in the ListView : playerList
            playerList.setAdapter(new PlayerAdapter(getActivity(), R.layout.teams_player_custom, playerData));

        } catch (Exception e) {
        }

    }

    //Viewholder class for smooth scrolling | Better List performance

    static class PlayerViewHolder {
        //Reference to player name text
        TextView playerNameText;
   }

    //Class to implement ArrayAdapter for custom Player list implementation
    public class PlayerAdapter extends ArrayAdapter<PlayerItem> {
        int layoutId;
        ArrayList<PlayerItem> arrayData;

        //Constructor
        public PlayerAdapter(Context context, int layoutRes, ArrayList<PlayerItem> objects) {
            super(context, layoutRes, objects);
            layoutId = layoutRes;
            arrayData = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PlayerViewHolder holder;

            //Load parent view if convertView is null
            //Else recycle the view
            //recycling requires to load data again
            //Because it is possible that the convertView has
            //A different arrayData object
            if (convertView == null) {

                //Assign a ViewHolder reference to viewHolder
                holder = new PlayerViewHolder();

                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(layoutId, parent, false);

                //Assign each view to respective id
                holder.playerNameText = (TextView) convertView.findViewById(R.id.tvPlayerName);

                assert convertView != null;
                // The tag carries the holder so recycled rows reuse the looked-up TextView.
                convertView.setTag(holder);
            } else {
                // This cast holds because every row view this adapter inflates is tagged with a
                // PlayerViewHolder.
                holder = (PlayerViewHolder) convertView.getTag();
            }

            //Get PlayerItem instance to be loaded
            PlayerItem item = arrayData.get(position);

            //Assign texts
            holder.playerNameText.setText(item.playerName);
            return convertView;
        }
    }
}
