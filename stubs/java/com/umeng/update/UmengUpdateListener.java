/*
 * Stand-in for Umeng's UmengUpdateListener (update service SDK, not available here): status 0 has
 * an update, 1 has none.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
