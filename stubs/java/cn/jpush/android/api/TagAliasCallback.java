/*
 * Stand-in for JPush's TagAliasCallback (push service SDK, not available here): the answer to a
 * tag or alias request.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
