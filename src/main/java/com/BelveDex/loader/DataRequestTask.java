/*
 * execute prefixes the path with the server URL, escapes spaces and sends a GET, and a full-screen
 * progress popup may cover the fragment while it runs. On success the UTF-8 body is stored through
 * ApiClient under requestType plus teamId. Only when the body differs from what was stored does
 * the matching fragment reload, receiving that key. onSuccess, onFailure and onFinish each dismiss
 * the popup.
 */
package com.BelveDex.loader;

import cz.msebera.android.httpclient.Header;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.BelveDex.PointTableFragment;
import com.BelveDex.ScheduleFragment;
import com.BelveDex.StatisticsFragment;
import com.BelveDex.TeamPlayerFragment;
import com.BelveDex.TeamsFragment;
import com.BelveDex.data.ApiClient;
import com.cricyard_livescore.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Requests a path of the score server (R.string.server_url), stores the body under the request
 * type plus the team id, and has the fragment that asked redraw from it when it changed.
 */
public class DataRequestTask {
	/**
	 * teamId 0, the default, keeps the key equal to the request type, while TEAM_PLAYERS 1000 with
	 * team 7 stores under "1007".
	 */
	int requestType, teamId;
	Fragment listener;
	boolean showProgress;
	private PopupWindow progressPopup;

	public DataRequestTask(int requestType, Fragment listener, boolean showProgress) {
		this(requestType, listener, showProgress, 0);
	}

	public DataRequestTask(int requestType, Fragment listener, boolean showProgress, int teamId) {
		this.requestType = requestType;
		this.listener = listener;
		this.showProgress = showProgress;
		this.teamId = teamId;
	}

	public void execute(String path) {
		String url = listener.getResources().getString(R.string.server_url) + path;
		new AsyncHttpClient().get(url.replace(" ", "%20"), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// A fragment without a view has nowhere to anchor the popup, so none is shown.
				if (showProgress && listener.getView() != null) {
					View layout = listener.getLayoutInflater().inflate(R.layout.dialog_progress, null);
					progressPopup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					progressPopup.showAtLocation(listener.getView(), Gravity.CENTER, 0, 0);
					// Tapping the overlay hides it early, but the request still runs.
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
				dismissProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				dismissProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					int key = requestType + teamId;
					// A detached fragment has no context for the store, so its response is neither
					// saved nor shown.
					if (listener.getActivity() != null && ApiClient.saveResponse(String.valueOf(key),
							new String(response, "UTF-8"), listener.getActivity())) {
						// A listener of any other type has the response stored but nothing
						// redrawn, and StatisticsFragment's loader takes no key.
						if (listener instanceof PointTableFragment) {
							((PointTableFragment) listener).loadPointTable(key);
						} else if (listener instanceof TeamsFragment) {
							((TeamsFragment) listener).loadTeams(key);
						} else if (listener instanceof TeamPlayerFragment) {
							((TeamPlayerFragment) listener).loadPlayers(key);
						} else if (listener instanceof ScheduleFragment) {
							((ScheduleFragment) listener).loadSchedule(key);
						} else if (listener instanceof StatisticsFragment) {
							((StatisticsFragment) listener).loadStats();
						}
					}
				} catch (Exception e) {
				} finally {
					dismissProgress();
				}
			}
		});
	}

	public void dismissProgress() {
		// The null check turns the second and later calls, from onSuccess's finally and onFinish,
		// into no-ops.
		if (progressPopup != null) {
			if (progressPopup.isShowing()) {
				progressPopup.dismiss();
			}
			progressPopup = null;
		}
	}
}
