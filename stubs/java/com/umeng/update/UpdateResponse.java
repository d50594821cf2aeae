/*
 * Stand-in for Umeng's UpdateResponse (update service SDK, not available here): the version that
 * an update check found.
 */
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
	public String version;

	public UpdateResponse(String version) {
		this.version = version;
	}
}
