/*
 * Defines the callback a finished HTTP request reports to, passing its command code, request DTO,
 * HTTP status, headers and raw body.
 */
package com.syvolin.auntmm.net;

import com.syvolin.auntmm.model.BaseDto;

import org.apache.http.Header;

public interface HttpResponseHandlerInterface {
	public void onSuccess(int cmd, BaseDto dto, int statusCode, Header[] headers, byte[] response);

	public void onFailure(int cmd, BaseDto dto, int statusCode, Header[] headers, byte[] errorResponse,
			Throwable e);
}
