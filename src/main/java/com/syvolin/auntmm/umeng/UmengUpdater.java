/*
 * Wraps the Umeng update agent in static state so the app can check for, download and install new
 * versions. Call init first, since every other method uses the stored context. A check passes each
 * result through a private callback that records the new version and broadcasts it before
 * forwarding to the app's own listener. SDK download events likewise update the shared progress
 * and downloading flag before reaching the app's download listener.
 */
package com.syvolin.auntmm.umeng;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.syvolin.auntmm.R;
import com.syvolin.auntmm.common.Manager;

import java.io.File;
import java.util.Date;

public class UmengUpdater {
	
	private static String TAG = "UmengUpdater";	
	
	public interface UpdateListener extends UmengUpdateListener {}
	public interface DownloadListener extends UmengDownloadListener {}
			
	private static Context mContext;	
	private static Date mLastUpdateDate;
	private static UpdateListener mUpdateListener;	
	private static DownloadListener mDownloadListener;		
	private static UpdateResponse mUpdateResponse;
	private static boolean mIsDownloading;
	private static int mDownloadProgress;
	private static String mVersion;

	public static void init(Context context) {
		mContext = context;
		// Checks run on any network, and the SDK shows no dialog of its own, so forceUpdate opens
		// it explicitly.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setDownloadListener(mDownloadListenerInner);
	}
	
	/**
	 * Updates the shared state after forwarding, so getDownloadProgress and isDownloading reflect
	 * the latest SDK event.
	 */
	private static UmengDownloadListener mDownloadListenerInner = new UmengDownloadListener() {		
	
		@Override
		public void OnDownloadStart() {
			if (mDownloadListener != null) {
				mDownloadListener.OnDownloadStart();
			}
			mDownloadProgress = 0;
			mIsDownloading = true;
		}		
		
		@Override
		public void OnDownloadUpdate(int progress) {
			if (mDownloadListener != null) {
				mDownloadListener.OnDownloadUpdate(progress);
			}
			mDownloadProgress = progress;
			mIsDownloading = true;			
		}		
		
		@Override
		public void OnDownloadEnd(int result, String file) {
			if (mDownloadListener != null) {
				mDownloadListener.OnDownloadEnd(result, file);
			}			
			// An ended download reports 100 whatever the result code, so progress alone does not
			// mean success.
			mDownloadProgress = 100;
			mIsDownloading = false;
		}
	};
	
	public static void setUpdateListener(UpdateListener listener) {
		mUpdateListener = listener;
	}
	
	public static void setDownloadListener(DownloadListener listener) {
		mDownloadListener = listener;		
	}
	
	/**
	 * Checks at most once per calendar day per process: the date fields are compared, so 23:59
	 * then 00:01 triggers a second check.
	 */
	public static void update() {
		Date now = new Date();
		if (mLastUpdateDate == null
				|| now.getYear() != mLastUpdateDate.getYear()
				|| now.getMonth() != mLastUpdateDate.getMonth()
				|| now.getDate() != mLastUpdateDate.getDate()) {
			mLastUpdateDate = now;
			// Each call replaces the agent's single listener, so the most recent update or
			// forceUpdate call decides how results are handled.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update			
						// Versions the user chose to ignore are neither recorded nor broadcast,
						// but the app listener still receives them.
						if (!UmengUpdateAgent.isIgnore(mContext, updateInfo)) {									
							newVersionFound(updateInfo, false);
						}									
						break;
					}
					if (mUpdateListener != null) {
						mUpdateListener.onUpdateReturned(updateStatus, updateInfo);
					}					
				}
			});
			UmengUpdateAgent.update(mContext);
		}
	}	
	
	/**
	 * Skips the daily limit and the ignore list, shows the update dialog itself and reports a
	 * timeout, for checks the user asked for.
	 */
	public static void forceUpdate() {		
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update									
					newVersionFound(updateInfo, true);		
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case 3: // time out
					Toast.makeText(mContext, R.string.check_version_timeout, Toast.LENGTH_SHORT).show();
					break;
				}
				if (mUpdateListener != null) {
					mUpdateListener.onUpdateReturned(updateStatus, updateInfo);
				}
			}
		});
		UmengUpdateAgent.forceUpdate(mContext);
	}
	
	public static void downloadOrInstall(UpdateResponse updateInfo) {
		// A file already downloaded for this response is installed directly instead of downloading
		// it again.
		File file = UmengUpdateAgent.downloadedFile(mContext, updateInfo);
		if (file == null) {
			UmengUpdateAgent.startDownload(mContext, updateInfo);
			Toast.makeText(mContext, R.string.start_download, Toast.LENGTH_SHORT).show();					
		} else {
			UmengUpdateAgent.startInstall(mContext, file);
		}		
	}
	
	public static void ignore(UpdateResponse updateInfo) {
		UmengUpdateAgent.ignoreUpdate(mContext, updateInfo);		
	}
	
	public static String getNewVersion() {
		return mVersion;
	}
	
	public static boolean isDownloading() {
		return mIsDownloading;
	}
	
	/**
	 * Stays false until newVersionFound has stored a response, even if a file exists on disk.
	 */
	public static boolean isDownloaded() {
		boolean ret = false;
		if (mUpdateResponse != null) {
			File file = UmengUpdateAgent.downloadedFile(mContext, mUpdateResponse);
			if (file != null) {
				ret = true;
			}
		}
		return ret;
	}
	
	public static int getDownloadProgress() {
		// A file already on disk overrides the stored progress, for example a download finished in
		// an earlier run.
		if (isDownloaded()) {
			mDownloadProgress = 100;
		}
		return mDownloadProgress;
	}
	
	/**
	 * Stores the response that isDownloaded later uses, then broadcasts it with a flag telling
	 * receivers whether the user forced the check.
	 */
	private static void newVersionFound(UpdateResponse updateInfo,
			boolean forced) {
		mVersion = updateInfo.version;
		mUpdateResponse = updateInfo;
		Intent intent = new Intent(Manager.ACTION_NEW_VERSION);
		intent.putExtra("UpdateResponse", updateInfo);
		intent.putExtra("Forced", forced);
		mContext.sendBroadcast(intent);
	}	
}
