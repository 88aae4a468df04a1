/*
 * Downloads a feed with an asynchronous HTTP client and can cover the screen with a progress
 * overlay while the request runs. On success it stores the body with ApiClient.saveResponse under
 * a key taken from the request type, then asks the matching fragment to reload that key. News and
 * photo responses are XML: they are parsed with parseXml and cut down to a JSON array of at most
 * 50 items before storing. The other types are stored as the decoded body. progressPopup is shared
 * by onStart, the delayed show and dismissProgress, and every ending of a request calls
 * dismissProgress; any exception in onSuccess is swallowed.
 */
package com.BelveDex.loader;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.BelveDex.LiveScoreFragment;
import com.BelveDex.MatchListListener;
import com.BelveDex.NewsFragment;
import com.BelveDex.PhotoFragment;
import com.BelveDex.ScheduleFragment;
import com.BelveDex.ScheduleFragment2;
import com.BelveDex.TeamPlayerFragment;
import com.BelveDex.Util.AppConstants;
import com.BelveDex.data.ApiClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cricyard_livescore.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each constructor sets one listener, and requestType must match it: NEWS uses NewsFragment,
 * PHOTO_FEED uses PhotoFragment, TEAM_PLAYERS uses the TeamPlayerFragment constructor, SCHEDULE uses
 * ScheduleFragment, SCHEDULE_2 uses ScheduleFragment2, SCHEDULE_2_PRELOAD uses LiveScoreFragment
 * and MATCH_LIST uses MatchListListener. Any other pairing fails on a null listener inside the
 * catch-all.
 */
public class FeedLoader {
	 /**
	  * Taken from the listener's activity in each constructor and used only to inflate the
	  * progress overlay.
	  */
	 LayoutInflater inflater;
	 /**
	  * requestType selects the onSuccess branch and, for most branches, is also the key passed to
	  * ApiClient.saveResponse.
	  */
	 int requestType, requestOffset;
	 MatchListListener matchListListener;
	 LiveScoreFragment listingListener;
	 NewsFragment feedListener;
	 ScheduleFragment scheduleListener;
	 ScheduleFragment2 resultsListener;
	 boolean showProgress = false;
	 /**
	  * Null whenever no overlay is pending or shown; onStart sets it and dismissProgress clears
	  * it.
	  */
	 private PopupWindow progressPopup;
	 PhotoFragment photoListener;
	 TeamPlayerFragment squadListener;

	 public FeedLoader (int requestType, LiveScoreFragment listingListener, boolean showProgress){
		  this.requestType = requestType;
		  this.listingListener = listingListener;
		  this.showProgress = showProgress;
		  // Each constructor calls getActivity() at once, so the fragment must already be attached
		  // to an activity when the loader is built.
		  inflater = (LayoutInflater) listingListener.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
	 
	 public FeedLoader (int requestType, NewsFragment feedListener, boolean showProgress){
		  this.requestType = requestType;
		  this.feedListener = feedListener;
		  this.showProgress = showProgress;
		  inflater = (LayoutInflater) feedListener.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
	 
	 public FeedLoader (int requestType, ScheduleFragment scheduleListener, boolean showProgress){
		  this.requestType = requestType;
		  this.scheduleListener = scheduleListener;
		  this.showProgress = showProgress;
		  inflater = (LayoutInflater) scheduleListener.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
	 
	 public FeedLoader (int requestType, PhotoFragment photoListener, boolean showProgress){
		  this.requestType = requestType;
		  this.photoListener = photoListener;
		  this.showProgress = showProgress;
		  inflater = (LayoutInflater) photoListener.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
	 
	 public FeedLoader (int requestType, ScheduleFragment2 resultsListener, boolean showProgress){
		  this.requestType = requestType;
		  this.resultsListener = resultsListener;
		  this.showProgress = showProgress;
		  inflater = (LayoutInflater) resultsListener.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
	 /**
	  * The offset is added to TEAM_PLAYERS to build the storage key; every other constructor leaves it at
	  * 0.
	  */
	 public FeedLoader (int requestType, TeamPlayerFragment squadListener, boolean showProgress, int requestOffset){
		  this.requestType = requestType;
		  this.squadListener = squadListener;
		  this.showProgress = showProgress;
		  this.requestOffset = requestOffset;
		  inflater = (LayoutInflater) squadListener.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }

	 public FeedLoader (int requestType, MatchListListener matchListListener, boolean showProgress){
		  this.requestType = requestType;
		  this.matchListListener = matchListListener;
		  this.showProgress = showProgress;
		  inflater = (LayoutInflater) matchListListener.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns at once. The response is handled in the callbacks below, which share progressPopup
	 * with dismissProgress.
	 */
	public void fetch(String path) {
		// Only spaces are encoded: "a b.xml" becomes "a%20b.xml", and other characters that need
		// escaping pass through unchanged.
		path = path.replace(" ", "%20");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(path, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (showProgress) {
					final View layout = inflater.inflate(R.layout.dialog_progress, null);

					progressPopup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

					// The overlay appears only after 250 ms. If the request ends sooner,
					// dismissProgress has already nulled progressPopup, the guard in run skips the
					// show, and a quick load never flashes the overlay.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (layout != null && progressPopup != null) {
								progressPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
							}
						}
					}, 250);

					// A tap on the overlay only hides it; the request carries on and its result is
					// still handled.
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissProgress();
						}
					});
				}
			}

			@Override
			public void onFinish() {
				// This may run after onSuccess has already dismissed the overlay in its finally;
				// the second call finds progressPopup null and does nothing.
				dismissProgress();
			}

			@Override
			public void onFailure(int requestCode, Header[] headers, byte[] response, Throwable errorhandler) {
				dismissProgress();
			}

			@Override
			public void onSuccess(int requestCode, Header[] headers, byte[] response) {
				try {
					if (requestType == AppConstants.NEWS) {
						// The body is decoded as UTF-8 whatever the response declares. parseXml
						// yields null for malformed XML, and then nothing is stored or refreshed.
						Document reply = parseXml(new String(response, "UTF-8"));
						if (reply != null) {
							NodeList nodes = reply.getElementsByTagName("item");
							// At most 50 items are kept: a feed of 120 items gives 50 entries, and
							// one of 12 gives 12.
							int limit = nodes.getLength() > 50 ? 50 : nodes.getLength();
							JSONArray news = new JSONArray();
							for (int i = 0; i < limit; i++) {
								JSONObject item = new JSONObject();
								Element element = (Element) nodes.item(i);
								item.put("description", getElementText(element, "description"));
								String image = "";
								String htmlString = getElementText(element, "description");
								// Captures the src value of the first img tag in the description,
								// quoted with ' or ", with the tag and attribute letters in any
								// case. For <IMG alt="x" src='a.jpg'> the group is a.jpg; when
								// there is no match, the image is stored as an empty string.
								String regex = "<[iI][mM][gG][^>]+[sS][rR][cC]\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
								Pattern p = Pattern.compile(regex);
								Matcher m = p.matcher(htmlString);
								if (m.find()) {
									image = m.group(1);
									item.put("image", image);
								} else {
									item.put("image", "");
								}
								// Only the title is trimmed; the description is stored as read.
								item.put("title", getElementText(element, "title").trim());
								news.put(item);
							}
							// The screen refreshes only when saveResponse returns true.
							if (ApiClient.saveResponse(String.valueOf(requestType), news.toString(), feedListener.getActivity())) {
								feedListener.loadNews(requestType);
							}
						}
					} else if (requestType == AppConstants.PHOTO_FEED) {
						Document reply = parseXml(new String(response, "UTF-8"));
						if (reply != null) {
							NodeList nodes = reply.getElementsByTagName("item");
							int limit = nodes.getLength() > 50 ? 50 : nodes.getLength();
							JSONArray photos = new JSONArray();
							for (int i = 0; i < limit; i++) {
								JSONObject item = new JSONObject();
								Element element = (Element) nodes.item(i);
								// This is the enclosure's text content, which is empty for a
								// self-closing tag or when the tag is absent; in the latter case
								// the attribute lookup also gives "".
								String image = getElementText(element, "enclosure");
								// An empty enclosure element carries the link in its url attribute.
								if (image.isEmpty())
									image = getElementAttribute(element, "enclosure", "url");
								item.put("image", image);
								photos.put(item);
							}
							// Stored and shown under the PHOTO_FEED key, apart from the news.
							if (ApiClient.saveResponse(String.valueOf(AppConstants.PHOTO_FEED), photos.toString(), photoListener.getActivity())) {
								photoListener.loadPhotos(AppConstants.PHOTO_FEED);
							}
						}
					} else if(requestType == AppConstants.TEAM_PLAYERS){
					// The key is TEAM_PLAYERS plus the offset, so an offset of 3 stores under TEAM_PLAYERS + 3
					// and each offset keeps its own entry.
					if (ApiClient.saveResponse(String.valueOf(requestType + requestOffset), new String(response, "UTF-8"), squadListener.getActivity())) {
						squadListener.loadPlayers(requestType + requestOffset);
					}
					} else if(requestType == AppConstants.SCHEDULE){
					// Schedule, squad and match-list responses are stored without parsing, as the
					// decoded body.
					if (ApiClient.saveResponse(String.valueOf(requestType), new String(response, "UTF-8"), scheduleListener.getActivity())) {
						scheduleListener.loadMatches(requestType);
					}
					} else if(requestType == AppConstants.SCHEDULE_2){
					if (ApiClient.saveResponse(String.valueOf(requestType), new String(response, "UTF-8"), resultsListener.getActivity())) {
						resultsListener.loadSchedule(requestType);
					}
					} else if (requestType == AppConstants.SCHEDULE_2_PRELOAD ){
						// Saved under the SCHEDULE_2 key, the same key the SCHEDULE_2 branch saves
						// under, rather than under its own request type.
						if (ApiClient.saveResponse(String.valueOf(AppConstants.SCHEDULE_2), new String(response, "UTF-8"), listingListener.getActivity())){
							// Only stores the data; there is no screen to refresh here
						}
					} else if (requestType == AppConstants.MATCH_LIST){
						if (ApiClient.saveResponse(String.valueOf(AppConstants.MATCH_LIST), new String(response, "UTF-8"),matchListListener.getActivity())) {
							matchListListener.showMatchList(AppConstants.MATCH_LIST);
						}
					}
				} catch (Exception e) {
				} finally {
					// Runs on every outcome of onSuccess, including a swallowed exception, so the
					// overlay goes away even when parsing fails.
					dismissProgress();
				}
			}
		});
	}

	/**
	 * Can be called any number of times: after the first call progressPopup is null and nothing
	 * happens. The field is cleared even if dismiss throws.
	 */
	public void dismissProgress() {
		try {
			if (progressPopup != null) {
				if (progressPopup.isShowing()) {
					progressPopup.dismiss();
				}
				progressPopup = null;
			}
		} catch (Exception e) {
			progressPopup = null;
		}
	}

	/**
	 * Reads the first descendant with tagName and joins the values of its child nodes, so text and
	 * CDATA pieces come back as one string. A missing tag throws inside the try and gives "".
	 */
	public static String getElementText(Element element, String tagName) {
		String text = "";
		try {
			Element nameElement = (Element) element.getElementsByTagName(tagName).item(0);
			for (int i = 0; i < nameElement.getChildNodes().getLength(); i++) {
				// An element child has a null node value, which makes concat throw. The text
				// gathered before that child is returned.
				text = text.concat(nameElement.getChildNodes().item(i).getNodeValue());
			}
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Gives "" when the tag is missing. DOM getAttribute also returns "" when the attribute is
	 * absent, so callers cannot tell the two cases apart.
	 */
	public static String getElementAttribute(Element element, String tagName, String attributeName) {
		String text = "";
		try {
			Element nameElement = (Element) element.getElementsByTagName(tagName).item(0);
			text = nameElement.getAttribute(attributeName);
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Returns null for any parse or configuration error; callers check for null before reading
	 * items.
	 */
	public static Document parseXml(String xmlData) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Keep external entities out of parsed feeds where the parser supports it
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			// The XML is read as characters from the already decoded string, so the encoding
			// declared in its prolog is not used to decode it.
			is.setCharacterStream(new StringReader(xmlData));
			doc = db.parse(is);
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		return doc;
	}
}
