/*
 * Posts a request DTO as JSON to a server script named after the DTO's class, and relays the reply
 * to a callback supplied by the caller. All instances share one static AsyncHttpClient, which the
 * first constructor builds and configures and releaseAsyncHttpClient discards; after a release,
 * send does nothing until a new instance rebuilds the client. Each instance stores the command,
 * DTO and URL of its latest send, and the inner response handler reads them when the reply
 * arrives, so one instance should serve one request at a time.
 */
package com.syvolin.auntmm.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.syvolin.auntmm.Util;
import com.syvolin.auntmm.model.BaseDto;
import com.syvolin.auntmm.model.LoginDto;
import com.syvolin.auntmm.model.downloadfileDto;
import com.syvolin.auntmm.model.uploadfileDto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

public class HttpSender {
	private Context mContext;
	private static AsyncHttpClient sAsyncHttpClient = null;
	private BaseDto mDto;
	HttpResponseHandlerInterface mHttpResponseHandlerInterface;
	private static final String TAG = "HttpSender";
	private Gson mGson;
	private String mUrl;
	private int mCmd;
	/**
	 * Logs each reply and forwards it with this instance's command and DTO; if no callback is set,
	 * replies are only logged.
	 */
	private ResponseHandlerInterface mResponseHandlerInterface = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			String strResponse = new String(response);
			Log.d(TAG, "AsyncHttpResponseHandler onSuccess errorResponse:" + strResponse);
			Util.log("url:" + mUrl);
			// Login requests carry the password, so their body is not logged
			if (!(mDto instanceof LoginDto)) {
				Util.log("dto:" + mGson.toJson(mDto));
			}
			// Download replies hold file content, so their body is kept out of the log.
			if (!(mDto instanceof downloadfileDto)) {
				Util.log("response:" + strResponse);
			}
			Util.log("");
			debugHeaders(headers);
			if (mHttpResponseHandlerInterface != null) {
				mHttpResponseHandlerInterface.onSuccess(mCmd, mDto, statusCode, headers, response);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			Log.d(TAG, "AsyncHttpResponseHandler onFailure");
			Util.log("fail url:" + mUrl);
			Util.log("");
			if (mHttpResponseHandlerInterface != null) {
				mHttpResponseHandlerInterface.onFailure(mCmd, mDto, statusCode, headers, errorResponse, e);
			}
		}

		private void debugHeaders(Header[] headers) {
			// Header logging is switched off
			if (false && headers != null) {
				Log.d(TAG, "Return Headers:");
				StringBuilder sb = new StringBuilder();
				for (Header h : headers) {
					String value = String.format(Locale.US, "%s : %s", h.getName(), h.getValue());
					Log.d(TAG, value);
					sb.append(value).append("\n");
				}
				Log.d(TAG, sb.toString());
			}
		}
	};

	/**
	 * The first instance builds the shared client. 11 * 1000 gives an 11000 ms timeout, and IO and
	 * timeout errors are retried while unknown-host and pool-timeout errors are not. The cookie
	 * store is cleared and pending requests are cancelled only at that point; later instances
	 * reuse the client as it is.
	 */
	public HttpSender(Context context, int cmd, HttpResponseHandlerInterface httpResponseHandlerInterface) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		if (sAsyncHttpClient == null) {
			sAsyncHttpClient = new AsyncHttpClient();
			sAsyncHttpClient.setTimeout(11 * 1000);
			AsyncHttpClient.allowRetryExceptionClass(IOException.class);
			AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
			AsyncHttpClient.allowRetryExceptionClass(ConnectTimeoutException.class);
			AsyncHttpClient.blockRetryExceptionClass(UnknownHostException.class);
			AsyncHttpClient.blockRetryExceptionClass(ConnectionPoolTimeoutException.class);
			myCookieStore.clear();
			sAsyncHttpClient.cancelAllRequests(true);
		}
		mCmd = cmd;
		// Every instance attaches a fresh persistent cookie store to the shared client, so the
		// most recently constructed instance decides which store is used.
		sAsyncHttpClient.setCookieStore(myCookieStore);
		mContext = context;
		// Private DTO fields are left out of the JSON, so only non-private fields reach the server
		// and the logs.
		mGson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.PRIVATE).create();
		mHttpResponseHandlerInterface = httpResponseHandlerInterface;
	}

	/**
	 * Because the client is shared, this cancels the in-flight requests of every instance. It then
	 * clears the client so the next constructor creates a new one.
	 */
	public void releaseAsyncHttpClient() {
		if (sAsyncHttpClient != null) {
			sAsyncHttpClient.cancelAllRequests(true);
			sAsyncHttpClient = null;
		}
	}

	public boolean isReleased() {
		return sAsyncHttpClient == null;
	}

	public RequestHandle send(Object object) {
		if (sAsyncHttpClient == null) {
			Log.w(TAG, "send fail, sAsyncHttpClient == null");
			return null;
		}

		// The argument must be a BaseDto, or this cast throws ClassCastException.
		mDto = (BaseDto) object;
		String jsonStr = mGson.toJson(object);

		// Login requests carry the password, so their body is not logged
		if (!(mDto instanceof LoginDto)) {
			Log.d(TAG, "send jsonStr:" + jsonStr);
		}
		String className = object.getClass().getSimpleName();
		// The script name is the class name minus its last three characters, so LoginDto becomes
		// Login and the request goes to Login.php. A class name shorter than three characters
		// would make substring throw.
		mUrl = "http://www.homecare.example/aunt/" + className.substring(0, className.length() - 3) + ".php";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("json_data", jsonStr);
		
		// File DTOs go to a separate file directory instead. A download sends the wanted path as
		// text, while an upload attaches the local file itself.
		if (mDto instanceof downloadfileDto) {
			requestParams.put("file", ((downloadfileDto) mDto).getPath());
			mUrl = "http://www.homecare.example/file/" + className.substring(0, className.length() - 3) + ".php";
		} else if (mDto instanceof uploadfileDto) {
			try {
				uploadfileDto uf = (uploadfileDto) mDto;
				mUrl = "http://www.homecare.example/file/" + className.substring(0, className.length() - 3) + ".php";
				requestParams.put("file", new File(uf.getPath()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return sAsyncHttpClient.post(mContext, mUrl, requestParams, mResponseHandlerInterface);
	}

	@SuppressWarnings("unused")
	private RequestHandle sendFile(String fileName) {
		if (sAsyncHttpClient == null) {
			Log.w(TAG, "sendFile fail, sAsyncHttpClient == null");
			return null;
		}

		File file = new File(fileName);
		// Only an existing, non-empty file is posted; otherwise null is returned, the same as with
		// a released client.
		if (file.exists() && file.length() > 0) {
			try {
				RequestParams requestParams = new RequestParams();
				requestParams.put("file", file);
				return sAsyncHttpClient.post("http://www.homecare.example/file/", requestParams,
						mResponseHandlerInterface);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@SuppressWarnings("unused")
	private RequestHandle downloadFile(String fileName) {
		if (sAsyncHttpClient == null) {
			Log.w(TAG, "downloadFile fail, sAsyncHttpClient == null");
			return null;
		}

		RequestParams requestParams = new RequestParams();
		requestParams.put("file", fileName);
		return sAsyncHttpClient.post("http://www.homecare.example/file/", requestParams,
				mResponseHandlerInterface);
	}
}
