/*
 * Shows one news item passed as a Serializable NewsItem under "data": a banner ad, its picture
 * with a spinner while it loads, the title and the HTML description. A back control removes this
 * fragment by its tag and pops the back stack.
 */
package com.BelveDex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BelveDex.Util.ImageUtils;
import com.BelveDex.data.NewsItem;
import com.cricyard_livescore.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class NewsDetailFragment extends Fragment {

    ImageView newsImage;
    ProgressBar progressBar;
    ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.news_detail_fragment, container,false);
        AdView adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Configures the shared ImageLoader singleton before displayImage is called, on each view
        // creation.
        imageLoader.init(ImageUtils.createLoaderConfig(getActivity()));
        newsImage=(ImageView)v.findViewById(R.id.newsdetail_image);
        progressBar=(ProgressBar)v.findViewById(R.id.progressBar);
        Bundle data=getArguments();
        if(data!=null){
            NewsItem item=(NewsItem)data.getSerializable("data");
            // A picture is requested only for a URL that ImageUtils accepts; otherwise the image
            // view and spinner keep their layout defaults.
            if(ImageUtils.isValidUrl(item.image)) {
                imageLoader.displayImage(item.image, newsImage, ImageUtils.displayOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Clears any earlier bitmap and shows the spinner; the failure and
                        // completion callbacks both hide it again.
                        newsImage.setImageBitmap(null);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            if(item.title!=null)
                ((TextView)v.findViewById(R.id.text_news_title)).setText(item.title);
            if(item.description!=null)
                ((TextView)v.findViewById(R.id.text_news_description)).setText(Html.fromHtml(item.description.replaceAll("<img.+?>", "")));

        }
        v.findViewById(R.id.iv_iamge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
                // Looks the fragment up by "NewsDetailFragment", the tag NewsFragment uses when it
                // opens this screen, then also pops the back stack entry that transaction added.
                fragmentTransaction.remove(getFragmentManager().findFragmentByTag("NewsDetailFragment"));
                fragmentTransaction.commit();
                getFragmentManager().popBackStack();
            }
        });
        return v;
    }
}
