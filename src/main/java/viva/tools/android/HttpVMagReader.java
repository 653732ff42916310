/*
 * Reads a vmag source over HTTP with Apache HttpClient, building a new DefaultHttpClient for each
 * call. Ranged reads send a Range header, accept a 206 body as it is, cut or skip a 200 body down
 * to the range, and treat any other status as no data; getInputStream() fetches the whole
 * resource. IOExceptions are logged.
 */
package viva.tools.android;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpVMagReader implements VMagReader{

	public static String TAG = HttpVMagReader.class.getName();
	String uri;
	
	public HttpVMagReader(String uri) {
		this.uri = uri;
	}

	private HttpGet getHttpRequest(int start, int length) {
		final HttpGet request = new HttpGet(uri);
		// HTTP ranges include both ends, so start 100 and length 50 ask for bytes=100-149.
		final String rangeHeader = "bytes="+start+"-"+(start + length - 1);
		request.setHeader("Range", rangeHeader);
		return request;
	}
	
	@Override
	public byte[] getBytes(int start, int length) {
		 byte[] data = null;
		try {
			HttpClient client = new DefaultHttpClient();
			final HttpGet request = this.getHttpRequest(start, length);
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			data = EntityUtils.toByteArray(response.getEntity());
			// A server that ignores Range sends the whole resource, from which the range is taken;
			// an error page is no data.
			if (status == HttpStatus.SC_OK) {
				// copyOfRange pads with zeros when the body ends before start + length.
				data = Arrays.copyOfRange(data, start, start + length);
			} else if (status != HttpStatus.SC_PARTIAL_CONTENT) {
				return null;
			}
			Log.d(TAG, "====="+data.length);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		
		return data;
	}

	@Override
	public InputStream getInputStream() {
		InputStream ins = null;
		try {
			HttpClient client = new DefaultHttpClient();
			final HttpGet request = new HttpGet(uri);
			HttpResponse response = client.execute(request);
			// The body is returned whatever the status; the caller must close it.
			ins = response.getEntity().getContent();
			ins = new BufferedInputStream(ins);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			ins = null;
		}
		return ins;
	}

	@Override
	public InputStream getInputStream(int start, int length) {
		InputStream is = null;
		try {
			HttpClient client = new DefaultHttpClient();
			final HttpGet request = this.getHttpRequest(start, length);
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			is = response.getEntity().getContent();
			// As in getBytes: the whole resource is skipped up to the range, an error page is no
			// stream.
			if (status == HttpStatus.SC_OK) {
				long skipped = 0;
				// skip may move fewer bytes than asked; a result of 0 or less, as at the end of
				// the body, stops the loop.
				while(skipped < start) {
					long k = is.skip(start - skipped);
					if(k <= 0) break;
					skipped += k;
				}
			} else if (status != HttpStatus.SC_PARTIAL_CONTENT) {
				is.close();
				is = null;
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		return is;
	}

}
