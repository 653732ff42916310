/*
 * Response handler for the Apache HTTP client that returns the whole response body as bytes. The
 * status code is not checked, so an error page's body comes back the same way.
 */
package viva.android.tv.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * 返回处理类，返回响应内容的字节
 */
public class ByteArrayResponseHandler implements ResponseHandler<byte[]> {

	@Override
	public byte[] handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		return EntityUtils.toByteArray(response.getEntity());
	}
}
