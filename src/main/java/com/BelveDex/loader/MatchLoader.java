/*
 * Fetches match JSON and turns it into Match and BallEvent objects for the live list, the
 * scorecard and the commentary screens. fetch picks a branch by requestType. Each branch reads
 * query.results.Scorecard or query.results.Over first as an array and, if that throws, reparses it
 * as a single object. parseMatch and parseMatchDetailed build teams from "teams" and fill scores
 * from up to two "past_ings" entries matched by team id. parseOvers and parseBall flatten overs
 * into one list of balls, with overParseFailed shared between parseOvers and the commentary
 * branches.
 */
package com.BelveDex.loader;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.BelveDex.LiveScoreFragment;
import com.BelveDex.MatchDataListener;
import com.BelveDex.MatchDetailFragment;
import com.BelveDex.Util.AppConstants;
import com.BelveDex.data.BallEvent;
import com.BelveDex.data.Match;
import com.BelveDex.data.Match.Innings;
import com.BelveDex.data.Match.Innings.Batsman;
import com.BelveDex.data.Match.Innings.Bowler;
import com.BelveDex.data.Match.Innings.Player;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cricyard_livescore.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LIVE_MATCHES needs the LiveScoreFragment constructor, MATCH_SCORECARD and MATCH_COMMENTARY the
 * MatchDataListener one, and DETAIL_SCORECARD and DETAIL_COMMENTARY the MatchDetailFragment one.
 * The other listeners stay null.
 */
public class MatchLoader {
	 LayoutInflater inflater;
	 int requestType;
	 LiveScoreFragment listingListener;
	 MatchDetailFragment overListener;
	 MatchDataListener matchListener;
	 boolean showProgress = false;
	 private PopupWindow progressPopup;
	 /**
	  * Reset at the start of each commentary branch and set by parseOvers when an over's Ball is a
	  * single object. The branch's catch reads it to decide whether to reparse Over as a single
	  * object.
	  */
	 boolean overParseFailed = false;

	 public MatchLoader (int requestType, MatchDataListener matchListener, boolean showProgress){
	  this.requestType = requestType;
	  this.matchListener = matchListener;
	  this.showProgress = showProgress;
	  inflater = (LayoutInflater) matchListener.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 }
	 
	 public MatchLoader (int requestType, LiveScoreFragment listingListener, boolean showProgress){
		  this.requestType = requestType;
		  this.listingListener = listingListener;
		  this.showProgress = showProgress;
		  inflater = (LayoutInflater) listingListener.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
	 public MatchLoader (int requestType, MatchDetailFragment overListener, boolean showProgress){
		  this.requestType = requestType;
		  this.overListener = overListener;
		  this.showProgress = showProgress;
		  inflater = (LayoutInflater) overListener.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
	 
	 public void fetch(String path){
	  // Only spaces are encoded, so "a b" becomes "a%20b".
	  path = path.replace(" ", "%20");
	  AsyncHttpClient client = new AsyncHttpClient();
	  client.get(path, new AsyncHttpResponseHandler() {
	   @Override
	   public void onStart() {
	    if (showProgress){
	     View layout = inflater.inflate(R.layout.dialog_progress, null);
	     
	     // The overlay fills the screen, and tapping anywhere on it dismisses it.
	     progressPopup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	     // Shown as soon as the request starts, with no delay.
	     progressPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);            
	     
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
	    // Also runs after onSuccess has dismissed the overlay; the null check in dismissProgress
	    // makes the repeat call do nothing.
	    dismissProgress();
	   }
	   
	   @Override
	   public void onFailure(int requestCode, Header[] headers, byte[] response, Throwable error) {
	    dismissProgress();
	    // As after a response with no match: the live screen falls back to the stored schedule,
	    // and the detail screen shows its no-data message.
	    if (requestType == AppConstants.LIVE_MATCHES)
	     listingListener.loadScheduleIfEmpty();
	    else if (requestType == AppConstants.DETAIL_SCORECARD)
	     overListener.showNoData();
	   }
	   
	   @Override
	   public void onSuccess(int requestCode, Header[] headers, byte[] response) {
	    try {
	     if (requestType == AppConstants.LIVE_MATCHES){
	    	 ArrayList<Match> list = new ArrayList<Match>();
	    	 try{
		   JSONObject reply = new JSONObject (new String(response, "UTF-8"));
		   JSONObject result = reply.getJSONObject("query").getJSONObject("results");
		   JSONArray newsReply = result.getJSONArray("Scorecard");
		   for (int i=0; i<newsReply.length(); i++) {
		    JSONObject obj = newsReply.getJSONObject(i);
		    // An entry that does not parse, e.g. a match without innings yet, is left out.
		    try{
		     list.add(parseMatch(obj));
		    } catch (JSONException ex){
		    }
		   }
	    	 } catch (Exception e){
	 		   // Reached when Scorecard is a single object instead of an array. A failure here
	 		   // leaves the list empty.
	 		   JSONObject reply = new JSONObject (new String(response, "UTF-8"));
			   JSONObject result = reply.getJSONObject("query").getJSONObject("results");
			   JSONObject newsReply = result.getJSONObject("Scorecard");
			   list.add(parseMatch(newsReply));
	    	 } finally{
	    		// This runs even when the fallback throws, so an empty list starts the schedule
	    		// load before the exception reaches the outer catch, and showMatches is then
	    		// skipped.
	    		if(list.size() == 0){
	    			listingListener.loadScheduleIfEmpty();
	    		 }
	    	 }
	     // No match parsed: the schedule stays in the pager.
	     if (list.size() > 0)
	      listingListener.showMatches(requestType, list);
	     }
	     else if (requestType == AppConstants.MATCH_SCORECARD){
	    	 // There is no per-entry catch here. If any entry of a Scorecard array fails, the
	    	 // fallback reads Scorecard as an object, which throws, and nothing is shown.
	    	 ArrayList<Match> list = new ArrayList<Match>();
	    	 try{
		   JSONObject reply = new JSONObject (new String(response, "UTF-8"));
		   JSONObject result = reply.getJSONObject("query").getJSONObject("results");
		   JSONArray newsReply = result.getJSONArray("Scorecard");
		   for (int i=0; i<newsReply.length(); i++) {
		    JSONObject obj = newsReply.getJSONObject(i);
		    list.add(parseMatchDetailed(obj));
		   }
	    	 } catch (Exception e){
	 		   JSONObject reply = new JSONObject (new String(response, "UTF-8"));
			   JSONObject result = reply.getJSONObject("query").getJSONObject("results");
			   JSONObject newsReply = result.getJSONObject("Scorecard");
			   list.add(parseMatchDetailed(newsReply));
	    	 }
	    	 if (list.size() > 0)
	    		 matchListener.showMatch(requestType, list.get(0));
	     }
	     else if (requestType == AppConstants.MATCH_COMMENTARY){
	    	   overParseFailed = false;
	    	   ArrayList<BallEvent> list = new ArrayList<BallEvent>();
	    	   try{
		   JSONObject reply = new JSONObject (new String(response, "UTF-8"));
		   JSONObject result = reply.getJSONObject("query").getJSONObject("results");
		   JSONArray newsReply = result.getJSONArray("Over");
		   for (int i=0; i<newsReply.length(); i++) {
			   JSONObject obj = newsReply.getJSONObject(i);
			   // Balls are appended in the order the overs and balls appear in the response.
			   parseOvers(list, obj);
		   }
		   
	    	   } catch (Exception e){
		  	   // The flag is true only if some over in this response took the single-ball path.
		  	   // Then the reparse is skipped and the balls gathered so far are shown. Otherwise
		  	   // Over is read as one object; when Over is really an array that read throws and
		  	   // nothing is shown.
		  	   if (!overParseFailed){
		 		   JSONObject reply = new JSONObject (new String(response, "UTF-8"));
				   JSONObject result = reply.getJSONObject("query").getJSONObject("results");
				   JSONObject newsReply = result.getJSONObject("Over");
				   parseOvers(list, newsReply);   
		  	   }
	    	   }
		   
		   if (list.size() > 0){
			    	   matchListener.showCommentary(requestType, list);
		   }
	     }
	     else if(requestType == AppConstants.DETAIL_SCORECARD){
	    	 ArrayList<Match> list = new ArrayList<Match>();
	    	 try{
		    	 try{
		    		 
		   JSONObject reply = new JSONObject (new String(response, "UTF-8"));
		   JSONObject result = reply.getJSONObject("query").getJSONObject("results");
		   JSONArray newsReply = result.getJSONArray("Scorecard");
		   for (int i=0; i<newsReply.length(); i++) {
		    JSONObject obj = newsReply.getJSONObject(i);
		    list.add(parseMatchDetailed(obj));
		   }
		   
		   }catch (Exception e){
			   JSONObject reply = new JSONObject (new String(response, "UTF-8"));
			   JSONObject result = reply.getJSONObject("query").getJSONObject("results");
			   JSONObject newsReply = result.getJSONObject("Scorecard");
			   list.add(parseMatchDetailed(newsReply));
		   }
		   }finally{
		   // This runs even when the fallback throws. If entries 1 and 2 of an array parse and
		   // entry 3 fails, entry 1 is still set. If nothing parsed, showNoData is called and the
		   // exception then reaches the outer catch.
		   if (list.size() > 0)
		    overListener.setMatch(requestType, list.get(0));
		   else
			    overListener.showNoData();
		   }
	     }
	     else if (requestType == AppConstants.DETAIL_COMMENTARY){
	    	   // Same flow as MATCH_COMMENTARY, but the balls go to the detail fragment.
	    	   overParseFailed = false;
	    	   ArrayList<BallEvent> list = new ArrayList<BallEvent>();
	    	   try{
			   JSONObject reply = new JSONObject (new String(response, "UTF-8"));
			   JSONObject result = reply.getJSONObject("query").getJSONObject("results");
			   JSONArray newsReply = result.getJSONArray("Over");
			   for (int i=0; i<newsReply.length(); i++) {
				   JSONObject obj = newsReply.getJSONObject(i);
				   parseOvers(list, obj);
			   }
	    	   }
	    	   catch (Exception e){
	    		   if (!overParseFailed){
			 		   JSONObject reply = new JSONObject (new String(response, "UTF-8"));
					   JSONObject result = reply.getJSONObject("query").getJSONObject("results");
					   JSONObject newsReply = result.getJSONObject("Over");
					   parseOvers(list, newsReply); 
	    		   }
	    	   }
		   if (list.size() > 0){
		    overListener.setCommentaries(requestType, list);
		   }
	     }
	    } catch (Exception e){
	    } finally{
	    	dismissProgress();
	    }
	   }

public void parseOvers(ArrayList<BallEvent> list, JSONObject obj) throws JSONException {
	   // The over label is num minus one: num "1" gives "0", and a ball with n "4" in that over
	   // becomes "0.4". A non-numeric num throws NumberFormatException to the caller.
	   String over = String.valueOf(Integer.parseInt(obj.getString("num")) - 1);
	   try{
		   JSONArray ballsEvent = obj.getJSONArray("Ball");
		   for (int j=0; j<ballsEvent.length(); j++) {
			   JSONObject ball = ballsEvent.getJSONObject(j);
			   String type = ball.getString("type");
			   // Entries whose type is anything other than "ball" add nothing to the list.
			   if (type.equals("ball")){
				   list.add(parseBall(ball, over));
			   } 
		   }
	   }catch (Exception e){
		   // A single ball comes as an object instead of an array
		   JSONObject ball = obj.getJSONObject("Ball");
		   String type = ball.getString("type");
		   if (type.equals("ball")){
			   list.add(parseBall(ball, over));
		   }
		   // Set only after the single ball has been read, so a failure in that read leaves the
		   // flag unchanged and throws to the caller.
		   overParseFailed = true;
	   }
}

	// Needs the keys n, c and r; a missing key throws JSONException.
	public BallEvent parseBall(JSONObject ball, String over) throws JSONException {
		BallEvent event = new BallEvent();
		event.ballNo = over + "." + ball.getString("n");
		event.commentary = ball.getString("c");
		event.run = ball.getString("r");
		return event;
	}
	   
	  });
	 }
	 
	 /**
	  * Needs mid and, for each team, i, fn and flag.roundlarge. A missing key throws
	  * JSONException, which makes the LIVE_MATCHES loop skip the entry.
	  */
	 public Match parseMatch (JSONObject obj) throws JSONException{
	  Match match = new Match();
	  match.matchId = obj.getString("mid");
	  JSONArray inningsObjects = obj.getJSONArray("teams");
	  match.innings = new ArrayList<Innings>();
	  for (int i=0; i<inningsObjects.length(); i++){
	   Innings inning = match.new Innings();
	   JSONObject inningsData = inningsObjects.getJSONObject(i);
	   inning.teamId = inningsData.getString("i");
	   inning.teamName = inningsData.getString("fn");
	   JSONObject teamFlag = inningsData.getJSONObject("flag");
	   inning.imageUrl = teamFlag.getString("roundlarge");
	   match.innings.add(inning);
	  }
	  try{
		   JSONArray pastInngData = obj.getJSONArray("past_ings");
		   int len = pastInngData.length();
		   // Only the first two past innings are applied: with four entries, entries 0 and 1 are
		   // used.
		   if (len > 2)
		    len = 2;
		   for (int s1=0; s1<len; s1++){
		    JSONObject pastData = pastInngData.getJSONObject(s1);
		    applyPastInnings(match, pastData);
		   }
	  } catch (Exception e){
		   // Reached when past_ings is a single object, or when applying an array entry failed. In
		   // the latter case this read throws and the whole match fails to parse.
		   JSONObject pastInngData = obj.getJSONObject("past_ings");
		   applyPastInnings(match, pastInngData);
	  }
	  
	  return match;
	 }
	/**
	 * Copies runs, overs, wickets and run rate from s.a, as strings, onto each innings whose
	 * teamId equals its i. A team with no matching entry keeps its unset scores.
	 */
	private void applyPastInnings(Match match, JSONObject pastData)
			throws JSONException {
		JSONObject scoreData = pastData.getJSONObject("s");
		   JSONObject onlyTeamObj = scoreData.getJSONObject("a");
		   for (int j=0; j<match.innings.size(); j++){
		    if (match.innings.get(j).teamId.equals(onlyTeamObj.getString("i"))){
		     match.innings.get(j).runs = onlyTeamObj.getString("r");
		     match.innings.get(j).overs = onlyTeamObj.getString("o");
		     match.innings.get(j).wickets = onlyTeamObj.getString("w");
		     match.innings.get(j).runRate = onlyTeamObj.getString("cr");
		    }
		   }
	}
	 
	 /**
	  * Same as parseMatch, but each team also needs a squad array, and each past innings also
	  * fills the batting and bowling cards.
	  */
	 public Match parseMatchDetailed (JSONObject obj) throws JSONException{
	  Match match = new Match();
	  match.matchId = obj.getString("mid");
	  JSONArray inningsObjects = obj.getJSONArray("teams");
	  match.innings = new ArrayList<Innings>();
	  for (int i=0; i<inningsObjects.length(); i++){
	   Innings inning = match.new Innings();
	   JSONObject inningsData = inningsObjects.getJSONObject(i);
	   inning.teamId = inningsData.getString("i");
	   inning.teamName = inningsData.getString("fn");
	   JSONObject teamFlag = inningsData.getJSONObject("flag");
	   inning.imageUrl = teamFlag.getString("roundlarge");
	   // Each squad member needs i and medium; they become the innings' player list.
	   JSONArray squadData = inningsData.getJSONArray("squad");
	   inning.players = new ArrayList<Player>();
	   for (int j=0; j<squadData.length(); j++){
	    JSONObject player = squadData.getJSONObject(j);
	    Player play = inning.new Player();
	    play.playerId = player.getString("i");
	    play.playerName = player.getString("medium");
	    inning.players.add(play);
	   }
	   match.innings.add(inning);
	  }
	  try{
		   JSONArray pastInngData = obj.getJSONArray("past_ings");
		   int len = pastInngData.length();
		   if (len > 2)
		    len = 2;
		   for (int s1=0; s1<len; s1++){
		    JSONObject pastData = pastInngData.getJSONObject(s1);
		    applyDetailedInnings(match, pastData);
		   }
	  } catch (Exception e){
		   JSONObject pastInngData = obj.getJSONObject("past_ings");
		   applyDetailedInnings(match, pastInngData);
	  }
	  
	  return match;
	 }
	 /**
	  * Fills the scores for the team whose id matches s.a.i, then builds its batting card from
	  * d.a.t and its bowling card from d.o.t.
	  */
	 private void applyDetailedInnings(Match match, JSONObject pastData)
			throws JSONException {
		 JSONObject scoreData = pastData.getJSONObject("s");
		   JSONObject onlyTeamObj = scoreData.getJSONObject("a");
		   for (int j=0; j<match.innings.size(); j++){
		    if (match.innings.get(j).teamId.equals(onlyTeamObj.getString("i"))){
		     match.innings.get(j).runs = onlyTeamObj.getString("r");
		     match.innings.get(j).overs = onlyTeamObj.getString("o");
		     match.innings.get(j).wickets = onlyTeamObj.getString("w");
		     match.innings.get(j).runRate = onlyTeamObj.getString("cr");
		     JSONObject batsData = pastData.getJSONObject("d");
		     JSONObject batData = batsData.getJSONObject("a");
		     JSONArray batArray = batData.getJSONArray("t");
		     match.innings.get(j).batsmen = new ArrayList<Batsman>();
		     for (int k=0; k<batArray.length(); k++){
		      Batsman bat = match.innings.get(j).new Batsman ();
		      JSONObject ba = batArray.getJSONObject(k);
		      bat.playerId = ba.getString("i");
		      // A JSON null read with getString comes back as the text "null", and is stored as an
		      // empty dismissal.
		      bat.dismissal = ba.getString("c").equals("null") ? "" : ba.getString("c");
		      bat.runs = ba.getString("r");
		      bat.balls = ba.getString("b");
		      bat.strikeRate = ba.getString("sr");
		      // A value longer than five characters is cut to five: "141.38" becomes "141.3", while
		      // "66.67" stays as it is.
		      if (bat.strikeRate.length() > 5)
		       bat.strikeRate = bat.strikeRate.substring(0, 5);
		      bat.fours = ba.getString("four");
		      bat.sixes = ba.getString("six");
		      match.innings.get(j).batsmen.add(bat);
		     }
		     // Bowler figures are stored as read; no value is shortened here.
		     JSONObject boData = batsData.getJSONObject("o");
		     JSONArray boArray = boData.getJSONArray("t");
		     match.innings.get(j).bowlers = new ArrayList<Bowler>();
		     for (int l=0; l<boArray.length(); l++){
		      Bowler bowler = match.innings.get(j).new Bowler();
		      JSONObject bo = boArray.getJSONObject(l);
		      bowler.playerId = bo.getString("i");
		      bowler.overs = bo.getString("o");
		      bowler.maidens = bo.getString("mo");
		      bowler.runs = bo.getString("r");
		      bowler.wickets = bo.getString("w");
		      bowler.strikeRate = bo.getString("sr");
		      bowler.noBalls = bo.getString("nb");
		      bowler.wides = bo.getString("wd");
		      match.innings.get(j).bowlers.add(bowler);
		     }
		     // Stops at the first innings with the matching team id, so a second innings for the
		     // same team is not filled from this entry.
		     break;
		    }
		   }
	  }
	 
	 /**
	  * Can be called repeatedly; the field is cleared even if dismiss throws.
	  */
	 public void dismissProgress (){
	  try{
	   if (progressPopup != null){
	    if (progressPopup.isShowing()){
	     progressPopup.dismiss();
	    }
	    progressPopup = null;
	   }
	  }catch(Exception e){
	   progressPopup = null;
	  }
	 }
}
