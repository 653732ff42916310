/*
 * Builds the unsent HttpGet and HttpPost objects the app uses to reach its magazine back end. Each
 * static method joins a base prefix, an endpoint page and the caller's values into one URL. Most
 * endpoints share a query head of uid, clientversion, version and sid, then add their own fields.
 * A few requests carry a form-encoded body instead of, or as well as, query values. The class
 * holds no mutable state, so its methods can be called in any order, and only login reads anything
 * from the device.
 */
package viva.android.tv.http;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import viva.android.tv.utils.Utils;

/**
 * 请求工厂类
 */
public class RequestManager {

	/**
	 * Used only by login's debug log of the full URL.
	 */
	private static final String TAG = RequestManager.class.getName();

	/**
	 * Base for every endpoint except adShowRequest; accountAuthRequest rewrites its scheme before
	 * use.
	 */
	private static final String URLPREF = "http://interface.magazine.example/apad/interface/";

	private static final String LOGIN_URL = "login.jsp";

	private static final String MAGLIST_URL = "getMaglist.jsp";

	private static final String SUBSCRIBE_URL = "getSubscribe.jsp";

	private static final String HOTARTICLE_URL = "getArticleList.jsp";

	private static final String RANK_URL = "getRank.jsp";

	private static final String BRANDLIST_URL = "getBrandlist.jsp";

	private static final String USER_READ_RECORD_URL = "readrecord.jsp";

	private static final String AD_REPORT_URL = "advisit.jsp";

	private static final String AUTH_URL = "shareAuth.jsp";

	/**
	 * The relative path includes a subdirectory, so the URL resolves to the ad folder under the
	 * base prefix.
	 */
	private static final String ADLIST_URL = "ad/getadlist.jsp";

	private static final String SEARCH_TAG_URL = "getTagList.jsp";

	/**
	 * Used only by adShowRequest, whose page name is written inline.
	 */
	private static final String AD_URLPREF = "http://interface.magazine.example/vivalog/interface/";

	private static final String HOME_URL = "getIndex.jsp";

	private static final String DETAIL_URL = "getView.jsp";

	private static final String DOWNLOAD_MAG_URL = "getMagazine.jsp";

	private static final String SEARCH_URL = "search.jsp";

	private static final String SHARED_URL = "share.jsp";

	private static final String BOOK_MAG_URL = "subscribe.jsp";

	private static final String PRODUCT_CONFIG_URL = "getProductConfig.jsp";

	private static final String QUERY_BOOKMARK_URL = "getBookmark.jsp";

	private static final String ADDMARK_URL = "bookmark.jsp";

	private static final String COMMENT_URL = "comment.jsp";

	private static final String GET_COMMENT_URL = "getComment.jsp";

	private static final String VMAGLEVEL_URL = "level.jsp";

	private static final String MAGLEVEL_URL = "andrd_getArticleLevel.jsp";

	private static final String HOT_ARTICLE_RECORD_URL = "article.jsp";

	/**
	 * Sent as the version value on most requests; getMagLevelRequest, accountAuthRequest,
	 * adShowRequest and getAdRequest leave it out.
	 */
	public static final String version = "VIVACD_Android4.0(TV)_AH_S1060.0001_V1.0.0_082714";

	/**
	 * Sent as clientversion on every request except adShowRequest.
	 */
	public static final String clientVersion = "XMTV";

	/**
	 * Derives a device id called mid, hashes it with Utils.md5 and places the hash rather than the
	 * raw id in the query. Four headers describe the screen, hardware, build and OS.
	 */
	public static HttpGet login(Context context, String uid) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mid = getLocalMacAddress(context);
		// Fallback order: the Wi-Fi MAC first, then the telephony device id when no MAC is
		// reported.
		if (null == mid) {
			mid = tm.getDeviceId();
		}
		if (null == mid) {
			// A literal "0" means md5 always gets non-null input. Devices lacking both ids
			// therefore all send the same hash.
			mid = "0";
		}
		mid = Utils.md5(mid);
		StringBuffer sb = new StringBuffer(URLPREF).append(LOGIN_URL)
				.append("?mid=").append(mid).append("&uid=").append(uid)
				.append("&clientversion=").append(clientVersion)
				.append("&version=").append(version).append("&version=")
				.append(version);
		Log.d(TAG, sb.toString());
		HttpGet request = new HttpGet(sb.toString());
		// Format is height x width x density, built by string concatenation. For example,
		// heightPixels 1080, widthPixels 1920 and density 2.0 give "1080x1920x2.0".
		request.addHeader(
				"display",
				new StringBuilder(String.valueOf(context.getResources()
						.getDisplayMetrics().heightPixels))
						.append("x")
						.append(context.getResources().getDisplayMetrics().widthPixels)
						.append("x")
						.append(context.getResources().getDisplayMetrics().density)
						.toString());
		// Brand, a space, then the model. A null model becomes empty, which leaves a trailing
		// space after the brand.
		request.addHeader("device",
				new StringBuilder(String.valueOf(Build.BRAND)).append(" ")
						.append(Build.MODEL == null ? "" : Build.MODEL).toString());
		request.addHeader("ua", Build.DISPLAY == null ? "" : Build.DISPLAY);
		// No separator is added, so release "4.4" gives "Android4.4". A null release sends just
		// "Android".
		request.addHeader(
				"os",
				new StringBuilder("Android")
						.append(Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE)
						.toString());
		return request;
	}

	/**
	 * Reads the MAC of the current Wi-Fi connection info. It may be null, and login handles that
	 * case.
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Unlike most builders here, this one sends no version value.
	 */
	public static HttpGet getMagLevelRequest(String uid, String sid,
			String vmagid) {
		StringBuffer sb = new StringBuffer(URLPREF).append(MAGLEVEL_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&sid=").append(sid)
				.append("&vmagid=").append(vmagid);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	public static HttpGet indexRequest(String uid, String sid, String type) {
		// Values are appended exactly as given. A null argument is written as the text "null" by
		// StringBuffer.append, and characters such as & or spaces are not escaped here.
		StringBuffer sb = new StringBuffer(URLPREF).append(HOME_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&type=").append(type);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	public static HttpGet subscribeRequest(String uid, String sid, String type) {
		StringBuffer sb = new StringBuffer(URLPREF).append(SUBSCRIBE_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&type=").append(type);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	public static HttpGet hotArticleRequest(String uid, String sid) {
		StringBuffer sb = new StringBuffer(URLPREF).append(HOTARTICLE_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	public static HttpGet rankRequest(String uid, String sid, String type) {
		StringBuffer sb = new StringBuffer(URLPREF).append(RANK_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&type=").append(type);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	public static HttpGet brandListRequest(String uid, String sid, String cid) {
		StringBuffer sb = new StringBuffer(URLPREF).append(BRANDLIST_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&cid=").append(cid);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	/**
	 * pageindex and pagesize are strings copied verbatim, so the caller chooses the numbering and
	 * page size. Every filter field is always present in the URL, even when the caller has no
	 * value for it.
	 */
	public static HttpGet magListRequest(String uid, String sid, String cid,
			String bid, String vmagid, String type, String pageindex,
			String pagesize) {
		StringBuffer sb = new StringBuffer(URLPREF).append(MAGLIST_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&bid=").append(bid)
				.append("&cid=").append(cid).append("&vmagid=").append(vmagid)
				.append("&type=").append(type).append("&pageindex=")
				.append(pageindex).append("&pagesize=").append(pagesize);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	public static HttpGet magzineDetailsRequest(String uid, String sid,
			String vmagid, String source) {
		StringBuffer sb = new StringBuffer(URLPREF).append(DETAIL_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&vmagid=").append(vmagid)
				.append("&source=").append(source);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	public static HttpGet downloadRequest(String uid, String sid,
			String vmagid, String type, String source, String format) {
		StringBuffer sb = new StringBuffer(URLPREF).append(DOWNLOAD_MAG_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&vmagid=").append(vmagid)
				.append("&type=").append(type).append("&source=")
				.append(source).append("&format=").append(format);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	public static HttpGet searchTagRequest(String uid, String sid) {
		StringBuffer sb = new StringBuffer(URLPREF).append(SEARCH_TAG_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	/**
	 * Paging stays in the query, while the keyword goes in the POST body. The keyword is passed
	 * through URLEncoder.encode and then encoded again by UrlEncodedFormEntity. For example, "a b"
	 * becomes "a+b" and then "a%2Bb" on the wire, so changing either step changes what the server
	 * must decode.
	 */
	public static HttpPost searchMagzineRequest(String uid, String sid,
			String keyword, String pageindex, String pagesize, String source) {
		StringBuffer sb = new StringBuffer(URLPREF).append(SEARCH_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&pageindex=")
				.append(pageindex).append("&pagesize=").append(pagesize)
				.append("&source=").append(source);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
		params.add(new BasicNameValuePair("keyword", URLEncoder.encode(keyword)));
		HttpPost request = new HttpPost(sb.toString());
		try {
			// The exception only arises if UTF-8 is unsupported. In that case the request is
			// returned with no body.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * Both values go in the body and the ids go in the query. slist is converted with getBytes,
	 * using the platform default charset, and then passed through Base64.encode. content is
	 * encoded only once, by the form entity.
	 */
	public static HttpPost shareRequest(String uid, String sid, String type,
			String magid, String articleid, String itemid, String content,
			String slist) {
		StringBuffer sb = new StringBuffer(URLPREF).append(SHARED_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&type=").append(type)
				.append("&magid=").append(magid).append("&articleid=")
				.append(articleid).append("&itemid=").append(itemid);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
		params.add(new BasicNameValuePair("slist", Base64.encode(slist.getBytes())));
		params.add(new BasicNameValuePair("content", content));
		HttpPost request = new HttpPost(sb.toString());
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return request;
	}

	public static HttpGet postLevelRequest(String uid, String sid,
			String vmagid, String level) {
		StringBuffer sb = new StringBuffer(URLPREF).append(VMAGLEVEL_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&vmagid=").append(vmagid)
				.append("&level=").append(level);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	/**
	 * A POST whose data is carried entirely in the query string; no entity is set.
	 */
	public static HttpPost addBookMarkRequest(String uid, String sid,
			String vmagid, String articleid, String type) {
		StringBuffer sb = new StringBuffer(URLPREF).append(ADDMARK_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&vmagid=").append(vmagid)
				.append("&articleid=").append(articleid).append("&type=")
				.append(type);
		HttpPost request = new HttpPost(sb.toString());
		return request;
	}

	public static HttpGet queryBookMarkRequest(String uid, String sid,
			String vmagid) {
		StringBuffer sb = new StringBuffer(URLPREF).append(QUERY_BOOKMARK_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&vmagid=").append(vmagid);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	public static HttpGet orderMagRequest(String uid, String sid, String bid,
			String type) {
		StringBuffer sb = new StringBuffer(URLPREF).append(BOOK_MAG_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&bid=").append(bid)
				.append("&type=").append(type);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	/**
	 * content is URL-encoded before it reaches the form entity. The entity is built without a
	 * charset, so it uses the library default rather than UTF-8. After URLEncoder.encode the text
	 * is pure ASCII, however, so that default does not change the bytes.
	 */
	public static HttpPost postCommentRequest(String uid, String sid,
			String vmagid, String articleid, String itemid, String content) {
		StringBuffer sb = new StringBuffer(URLPREF).append(COMMENT_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&vmagid=").append(vmagid)
				.append("&articleid=").append(articleid).append("&itemid=")
				.append(itemid);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
		params.add(new BasicNameValuePair("content", URLEncoder.encode(content)));
		HttpPost request = new HttpPost(sb.toString());
		try {
			request.setEntity(new UrlEncodedFormEntity(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return request;
	}

	public static HttpGet getCommentRequest(String uid, String sid,
			String articleid, String vmagid, String itemid) {
		StringBuffer sb = new StringBuffer(URLPREF).append(GET_COMMENT_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&articleid=")
				.append(articleid).append("&vmagid=").append(vmagid)
				.append("&itemid=").append(itemid);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	public static HttpGet productionConfigRequest(String uid, String sid,
			String type, String dataversion) {
		StringBuffer sb = new StringBuffer(URLPREF).append(PRODUCT_CONFIG_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&type=").append(type)
				.append("&dataversion=").append(dataversion);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}

	/**
	 * token is appended in decimal form. detail goes unescaped into the query of a POST that has
	 * no body.
	 */
	public static HttpPost userReadRecordRequest(String uid, String sid,
			String vmagid, long token, String detail) {
		StringBuffer sb = new StringBuffer(URLPREF).append(USER_READ_RECORD_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&vmagid=")
				.append(vmagid).append("&token=").append(token)
				.append("&detail=").append(detail);
		HttpPost request = new HttpPost(sb.toString());
		return request;
	}
	
	public static HttpPost articleReportRequest(String uid,String sid,String vmagid){
		StringBuffer sb = new StringBuffer(URLPREF).append(HOT_ARTICLE_RECORD_URL)
				.append("?uid=").append(uid).append("&clientversion=")
				.append(clientVersion).append("&version=").append(version)
				.append("&sid=").append(sid).append("&vmagid=")
				.append(vmagid);
		HttpPost request = new HttpPost(sb.toString());
		return request;
	}

	/**
	 * Unlike the query-string builders, every field goes in the UTF-8 form body and the URL is the
	 * bare endpoint. adlist is encoded once, by the entity.
	 */
	public static HttpPost adVisitRequest(String uid, String sid, String adlist) {
		StringBuffer sb = new StringBuffer(URLPREF).append(AD_REPORT_URL);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("clientversion",
				RequestManager.clientVersion));
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("adlist", adlist));
		HttpPost request = new HttpPost(sb.toString());
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * Builds the inner string "username=…&password=…" with each value URL-encoded, then sends it
	 * through Base64.encode as the auth field. For example, username "a b" and password "x&y" give
	 * "username=a+b&password=x%26y" before conversion. No version value is sent.
	 */
	public static HttpPost accountAuthRequest(String uid, String sid,
			String username, String password) {
		StringBuffer auth = new StringBuffer();
		auth.append("username=").append(URLEncoder.encode(username)).append("&password=")
				.append(URLEncoder.encode(password));
		// The credentials go over TLS.
		StringBuffer sb = new StringBuffer(URLPREF.replaceFirst("http:", "https:")).append(AUTH_URL);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("clientversion",
				RequestManager.clientVersion));
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("auth", Base64.encode(auth
				.toString().getBytes())));
		HttpPost request = new HttpPost(sb.toString());
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * Uses the second prefix and sends only uid, sid and detail, all in the query of a POST with
	 * no body.
	 */
	public static HttpPost adShowRequest(String uid, String sid, String detail) {
		StringBuffer sb = new StringBuffer(AD_URLPREF).append("log.jsp")
				.append("?uid=").append(uid).append("&sid=").append(sid)
				.append("&detail=").append(detail);
		HttpPost request = new HttpPost(sb.toString());
		return request;
	}

	public static HttpGet getAdRequest(String uid, String sid, String vmagid,
			String platform) {
		StringBuffer sb = new StringBuffer(URLPREF).append(ADLIST_URL)
				.append("?uid=").append(uid).append("&sid=").append(sid)
				.append("&clientversion=").append(clientVersion)
				.append("&vmagid=").append(vmagid).append("&platform=")
				.append(platform);
		HttpGet request = new HttpGet(sb.toString());
		return request;
	}
}
