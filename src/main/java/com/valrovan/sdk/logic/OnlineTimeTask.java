package com.valrovan.sdk.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

public class OnlineTimeTask extends AsyncTask<Long, Long, Long> {

	private static OnlineTimeTask sTask;

	private volatile boolean mInBackground = false;
	private volatile boolean mIsLogout = false;
	private long mUploadInterval;
	private Activity mActivity;
	private OnlineTimeManager.TimeoutListener mListener;

	@SuppressLint("NewApi")
	public static void start(Activity activity, long uploadInterval, OnlineTimeManager.TimeoutListener listener) {
		// Only one task runs at a time. Further start calls are ignored until exit clears sTask.
		if (sTask == null) {
			sTask = new OnlineTimeTask();
			sTask.mInBackground = false;
			sTask.mIsLogout = false;
			sTask.mListener = listener;
			sTask.mActivity = activity;
			try {
				if(listener != null) {
					// Reports 1 at once, before the first interval has been counted.
					listener.uploadTime(1);
				}
				// Running on the thread pool keeps this endless loop from blocking AsyncTasks on
				// the default serial executor.
				sTask.executeOnExecutor(THREAD_POOL_EXECUTOR, uploadInterval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void pause() {
		if (sTask != null) {
			sTask.mInBackground = true;
		}
	}

	public static void resume() {
		if (sTask != null) {
			sTask.mInBackground = false;
		}
	}

	public static void exit() {
		if (sTask != null) {
			sTask.mIsLogout = true;
			// Nothing can resume a dropped task, so its pause ends here and the loop sees the logout.
			sTask.mInBackground = false;
		}
		sTask = null;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Long doInBackground(Long... time) {
		// Each tick is one second, so the interval is in seconds.
		mUploadInterval = time[0];

		// Counts foreground seconds per interval and publishes each interval's total
		while (true) {
			long secondsLeft = mUploadInterval;
			long onlineTime = 0;
			while (secondsLeft > 0) {
				try {
					Thread.sleep(1000l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Paused seconds neither count nor shorten the interval. A logout is only noticed
				// on the next foreground tick (exit ends the pause).
				if(!mInBackground) {
					if (mIsLogout) {
						// The partial count goes through onPostExecute to the listener.
						return onlineTime;
					}
					++onlineTime;
					--secondsLeft;
				}
			}
			publishProgress(Long.valueOf(onlineTime));
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		if(mListener != null) {
			mListener.uploadTime(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if(mListener != null) {
			mListener.uploadTime(values[0]);
		}
	}
}
