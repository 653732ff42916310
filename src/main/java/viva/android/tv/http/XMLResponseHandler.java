/*
 * Reads the whole HTTP response body into memory, then returns an XmlPullParser over that copy,
 * set to UTF-8 and not yet advanced. Because parsing happens from the buffer, the entity can be
 * consumed before the caller reads any XML. If the parser cannot be set up, null is returned.
 */
package viva.android.tv.http;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import viva.tools.android.Log;

/**
 * 返回处理类，解析XML
 */
public class XMLResponseHandler implements ResponseHandler<XmlPullParser> {

	public static final String TAG = XMLResponseHandler.class.getName();

	@Override
	public XmlPullParser handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		HttpEntity entity = response.getEntity();
		InputStream inputStream = entity.getContent();
		// getContentLength is -1 when the length is unknown. Unknown and zero lengths both take
		// the byte-by-byte path, which reads to end of stream.
		int len = (int) entity.getContentLength();
		byte[] totalData;
		if (len <= 0) {
			int ch;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			while ((ch = inputStream.read()) != -1) {
				b.write(ch);
			}
			b.close();
			totalData = b.toByteArray();
		} else {
			int bytesread = 0;
			int actual = 0;
			totalData = new byte[len];
			// Bulk reads fill the array until len bytes arrive or the stream ends.
			while (bytesread != len && (actual = inputStream.read(totalData, bytesread, len - bytesread)) != -1) {
				bytesread += actual;
			}
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(totalData);
		XmlPullParser parser = null;
		try {
			parser = Xml.newPullParser();
			parser.setInput(bais, "utf-8");
		} catch (XmlPullParserException e) {
			Log.e(TAG, "handleResponse:" + e.getMessage());
		} finally {
			// Runs even when parser setup fails, releasing the connection. The body is already
			// copied into totalData by this point.
			entity.consumeContent();
		}
		return parser;
	}

}
