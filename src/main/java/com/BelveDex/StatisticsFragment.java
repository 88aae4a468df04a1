/*
 * Shows five named statistics, each as a player image and a text line, from stored JSON and then
 * asks for fresh data. onCreateView loads the ad, sets up the shared ImageLoader and binds the
 * five image/text pairs. It then checks the stored STATISTICS string from ApiClient.request. If
 * that string is empty it only starts a DataRequestTask with flag true; otherwise it calls
 * loadStats first and then starts the task with flag false. loadStats parses the stored string and
 * fills each pair whose statname matches.
 */
package com.BelveDex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BelveDex.Util.AppConstants;
import com.BelveDex.Util.ImageUtils;
import com.BelveDex.data.ApiClient;
import com.BelveDex.loader.DataRequestTask;
import com.cricyard_livescore.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsFragment extends Fragment {
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One ImageView and one TextView per statistic, paired by prefix; they are bound in
     * onCreateView before loadStats writes to them.
     */
    ImageView orangeImage, purpleImage, scoreImage, bowlImage, sixImage;
    TextView orangeText, purpleText, scoreText, bowlText, mostSixesText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundledInstanceState) {

        View v = inflater.inflate(R.layout.statistics_fragment, container, false);

        //Load the ad view using ad request
        AdView av  = (AdView)v. findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);

        // ImageLoader.getInstance() is a process-wide singleton, so this init uses the same
        // ImageUtils config as the other tabs.
        imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));
        //Assigning imageView and textView
        orangeImage = (ImageView) v.findViewById(R.id.iv_iamge_orange);
        orangeText = (TextView) v.findViewById(R.id.text_name_orange);

        purpleImage = (ImageView) v.findViewById(R.id.iv_iamge_purple);
        purpleText = (TextView) v.findViewById(R.id.text_name_purple);

        scoreImage = (ImageView) v.findViewById(R.id.iv_iamge_score);
        scoreText = (TextView) v.findViewById(R.id.text_name_pscore);

        bowlImage = (ImageView) v.findViewById(R.id.iv_iamge_bowl);
        bowlText = (TextView) v.findViewById(R.id.text_name_bowl);

        sixImage = (ImageView) v.findViewById(R.id.iv_iamge_six);
        mostSixesText = (TextView) v.findViewById(R.id.text_name_six);

        // Show stored stats first if there are any, then request an update
        if (ApiClient.request(String.valueOf(AppConstants.STATISTICS), "", getActivity()).equals("")) {
            // No stored stats, so nothing is drawn here and the request goes out with flag true.
            new DataRequestTask(AppConstants.STATISTICS, this, true).execute("statdata.php");
        } else {
            // Stored stats exist, so they are drawn at once and the request that follows uses flag
            // false.
            loadStats();
            new DataRequestTask(AppConstants.STATISTICS, this, false).execute("statdata.php");
        }
        return v;
    }

    /**
     * Reads the stored STATISTICS string again rather than taking data as a parameter, so it shows
     * whatever ApiClient.request returns at call time.
     */
    public void loadStats() {
        // Bad JSON or a missing key throws and is swallowed by the empty catch; rows matched
        // before the failure keep their new values and later rows are skipped.
        try {
            JSONArray data = new JSONArray(ApiClient.request(String.valueOf(AppConstants.STATISTICS), "", getActivity()));
            //Load data into list until there are no more items
            for (int i = 0; i < data.length(); i++) {
                // Each element needs statname, player_name, status and player_image as strings.
                JSONObject jitem = data.getJSONObject(i);

                // Matching is exact and case sensitive, and unknown statnames are ignored; a
                // repeated statname overwrites the earlier row.
                if (jitem.getString("statname").equals("Orange Cap")) {
                    // For example, statname "Most Sixes", player_name "A" and status "30" give the
                    // text "Most Sixes", a line break, then "A : 30".
                    orangeText.setText(jitem.getString("statname") + "\n" + jitem.getString("player_name") +
                            " : " + jitem.getString("status"));
                    imageLoader.displayImage(jitem.getString("player_image"), orangeImage, ImageUtils.displayOptions());
                } else if (jitem.getString("statname").equals("Purple Cap")) {
                    purpleText.setText(jitem.getString("statname") + "\n" + jitem.getString("player_name") + " : " +
                            jitem.getString("status"));
                    imageLoader.displayImage(jitem.getString("player_image"), purpleImage, ImageUtils.displayOptions());
                } else if (jitem.getString("statname").equals("Highest Individual Scores")) {
                    scoreText.setText(jitem.getString("statname") + "\n" + jitem.getString("player_name") + " : " +
                            jitem.getString("status"));
                    imageLoader.displayImage(jitem.getString("player_image"), scoreImage, ImageUtils.displayOptions());
                } else if (jitem.getString("statname").equals("Best Bowling")) {
                    bowlText.setText(jitem.getString("statname") + "\n" + jitem.getString("player_name") + " : " + jitem.getString("status"));
                    imageLoader.displayImage(jitem.getString("player_image"), bowlImage, ImageUtils.displayOptions());
                } else if (jitem.getString("statname").equals("Most Sixes")) {
                    mostSixesText.setText(jitem.getString("statname") + "\n" + jitem.getString("player_name") + " : " + jitem.getString("status"));
                    imageLoader.displayImage(jitem.getString("player_image"), sixImage, ImageUtils.displayOptions());
                }
            }
        } catch (Exception e) {
        }
    }
}
