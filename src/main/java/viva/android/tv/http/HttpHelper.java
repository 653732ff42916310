/*
 * Static helpers that run one request each and return the body as an XML parser, a cached bitmap
 * or raw bytes. Each helper builds its client, picks the matching response handler and passes both
 * to execute. Only getXML sets timeouts; the others use the client's defaults. getBitmap stores
 * the image under the given cache file name before decoding it.
 */
package viva.android.tv.http;

import android.graphics.Bitmap;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each call builds a new client and shuts it down. The response handler turns the body into the
 * result type, and failures propagate as exceptions.
 */
public class HttpHelper {
	public static final String TAG = HttpHelper.class.getName();

	public static XmlPullParser getXML(HttpUriRequest request)
			throws ClientProtocolException, IOException {
		HttpParams hp = new BasicHttpParams();
		// 30000 ms gives 30 seconds to connect and 30 seconds for each wait on socket data.
		HttpConnectionParams.setConnectionTimeout(hp, 30000);
		HttpConnectionParams.setSoTimeout(hp, 30000);
		HttpClient client = new DefaultHttpClient(hp);
		ResponseHandler<XmlPullParser> responseHandler = new XMLResponseHandler();
		return execute(client, request, responseHandler);
	}

	public static Bitmap getBitmap(HttpUriRequest request, String cacheFileName)
			throws ClientProtocolException, IOException {
		HttpClient client = new DefaultHttpClient();
		// This handler uses the common cache and a sample size of 1.
		ResponseHandler<Bitmap> responseHandler = new BitmapResponseHandler(
				cacheFileName);
		return execute(client, request, responseHandler);
	}

	public static byte[] getRawData(HttpUriRequest request)
			throws ClientProtocolException, IOException {
		HttpClient client = new DefaultHttpClient();
		ResponseHandler<byte[]> responseHandler = new ByteArrayResponseHandler();
		return execute(client, request, responseHandler);
	}

	/**
	 * The handler has read the whole body before the client's connections are shut down.
	 */
	private static <T> T execute(HttpClient client, HttpUriRequest request,
			ResponseHandler<T> responseHandler) throws ClientProtocolException, IOException {
		try {
			// HttpClient runs the handler on the response and releases the entity after the
			// handler returns.
			return client.execute(request, responseHandler);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

}
