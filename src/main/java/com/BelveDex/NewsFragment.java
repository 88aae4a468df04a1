/*
 * Lists news items as a grid of tiles, or as a one-column list when the arguments set "from_score"
 * (as in the score screen's tab). onCreateView first fills the grid from whatever ApiClient
 * returns for the NEWS key, then starts a FeedLoader on an RSS feed. The loader's last argument is
 * false when that first fill produced an adapter and true when it did not. Tapping a tile opens
 * NewsDetailFragment only outside the score screen.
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
import android.widget.TextView;

import com.BelveDex.Util.AppConstants;
import com.BelveDex.Util.CustomSeekBar;
import com.BelveDex.Util.ImageUtils;
import com.BelveDex.data.ApiClient;
import com.BelveDex.data.NewsItem;
import com.BelveDex.loader.FeedLoader;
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

public class NewsFragment extends Fragment {

    GridView newsGrid;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Must be read from the arguments before loadNews runs, since it picks the layout, the column
     * count and whether rows are clickable.
     */
    boolean fromScore=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.news_fragment, container,false);
        AdView adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));
        newsGrid=(GridView)v.findViewById(R.id.news_gird);
        Bundle b=getArguments();
        if(b!=null){
            fromScore=b.getBoolean("from_score", false);
        }
        loadNews(AppConstants.NEWS);

        // An adapter is present here only if loadNews parsed the data without an exception.
        if(newsGrid.getAdapter()!=null) {
            FeedLoader newsFeedLoader = new FeedLoader(AppConstants.NEWS,this,false);
            newsFeedLoader.fetch("http://feeds.feedburner.com/NDTV-Cricket");
        }else{
            FeedLoader newsFeedLoader = new FeedLoader(AppConstants.NEWS,this,true);
            newsFeedLoader.fetch("http://feeds.feedburner.com/NDTV-Cricket");
        }

        return v;
    }
    /**
     * Expects a JSON array of objects, each with description, image and title. A missing key or
     * bad JSON drops the whole load silently and leaves any earlier adapter in place.
     */
    public void loadNews(int type){
        try {
            JSONArray newsList = new JSONArray(ApiClient.request(String.valueOf(type), "", getActivity()));
            ArrayList<NewsItem> itemList = new ArrayList<NewsItem>();
            NewsItem item;
            JSONObject tempItem;
            for (int i = 0; i < newsList.length(); i++) {
                item = new NewsItem();
                tempItem = newsList.getJSONObject(i);
                item.description = tempItem.getString("description");
                item.image = tempItem.getString("image");
                item.title = tempItem.getString("title");
                itemList.add(item);
            }
            if(fromScore){
                // The score screen gets one column with the list row layout; otherwise the grid
                // layout's own column setting applies.
                newsGrid.setNumColumns(1);
                newsGrid.setAdapter(new NewsAdapter(getActivity(), R.layout.news_list_custom, itemList));
            }
            else
                newsGrid.setAdapter(new NewsAdapter(getActivity(), R.layout.news_custom, itemList));
        }catch (Exception ex){}
    }
    public class NewsAdapter extends ArrayAdapter<NewsItem> {

        int layoutId;
        ArrayList<NewsItem> items;
        android.widget.RelativeLayout.LayoutParams imageLayoutParams;

        /**
         * Computes one square size for every image: (screen width minus the oneeight dimension) /
         * 2. For example, 1080 px and 24 px give 528 × 528. The same LayoutParams object is given
         * to every row.
         */
        public NewsAdapter(Context context, int textViewResourceId, ArrayList<NewsItem> itemList) {
            super(context, textViewResourceId, itemList);
            DisplayMetrics metrics=new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = (int)((metrics.widthPixels-getResources().getDimension(R.dimen.oneeight))/2);
            imageLayoutParams = new RelativeLayout.LayoutParams(width,width);
            layoutId = textViewResourceId;
            items = itemList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View row = convertView;

            // A new row is inflated only when none is recycled; its views are found once and kept
            // in a ViewHolder stored as the row's tag.
            if (row == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(layoutId, parent, false);

                holder.detailText = (TextView) row.findViewById(R.id.news_detail);
                holder.imageView = (ImageView) row.findViewById(R.id.news_image);
                holder.imageView.setLayoutParams(imageLayoutParams);
                holder.progressBar=(CustomSeekBar)row.findViewById(R.id.progressBar);
                assert row != null;
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            final NewsItem tempItem = items.get(position);
            // Final copies so the anonymous listeners below can use this row's holder and item.
            final ViewHolder holder1=holder;
            if(ImageUtils.isValidUrl(tempItem.image)) {
                imageLoader.displayImage(tempItem.image, holder1.imageView, ImageUtils.displayOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Each load starts the bar at 0 on a 0–100 scale before the picture
                        // arrives.
                        holder1.progressBar.setProgress(0);
                        holder1.progressBar.setMax(100);
                        holder1.imageView.setImageBitmap(null);
                        holder1.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder1.progressBar.setVisibility(View.GONE);
                }

                @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder1.progressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Converts bytes into a percent; for example, 30000 of 120000 gives 25.
                    holder1.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
            } else {
                // No picture for this item: a recycled row drops the previous item's.
                imageLoader.cancelDisplayTask(holder.imageView);
                holder.imageView.setImageBitmap(null);
                holder.progressBar.setVisibility(View.GONE);
            }

            // In the score screen no click listener is set; elsewhere each call replaces it, so a
            // recycled row opens its current item.
            if(!fromScore) {
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", tempItem);
                        NewsDetailFragment detailFragment = new NewsDetailFragment();
                        detailFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
                        fragmentTransaction.replace(R.id.container_main, detailFragment, "NewsDetailFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                });
            }
            holder.detailText.setText(tempItem.title);

            return row;
        }

    }

    /**
     * Holds one row's views so getView can skip findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView detailText;
        ImageView imageView;
        CustomSeekBar progressBar;
    }
}
