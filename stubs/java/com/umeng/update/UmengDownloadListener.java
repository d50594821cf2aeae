/*
 * Stand-in for Umeng's UmengDownloadListener (update service SDK, not available here): download
 * progress; OnDownloadEnd's result is 1 for a downloaded file and 0 for a failure.
 */
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
