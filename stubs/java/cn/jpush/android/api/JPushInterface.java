/*
 * Stand-in for JPush's JPushInterface (push service SDK, not available here): there is no push
 * server, so it keeps the tags and the alias that the app registers and answers success.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	private static Set<String> sTags = new LinkedHashSet<String>();
	private static String sAlias;

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		sTags = new LinkedHashSet<String>(tags);
		if (callback != null) {
			// The callback runs at once on the caller's thread with code 0; JPush's own calls
			// answer later, after its server replies.
			callback.gotResult(0, sAlias, sTags);
		}
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		sAlias = alias;
		if (callback != null) {
			callback.gotResult(0, sAlias, sTags);
		}
	}

	/** The tags registered last. */
	public static Set<String> getTags() {
		return sTags;
	}

	/** The alias registered last. */
	public static String getAlias() {
		return sAlias;
	}
}
