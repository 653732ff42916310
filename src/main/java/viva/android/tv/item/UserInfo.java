/*
 * Logged-in user record with id, session id, IMEI, and version, type and url strings. The static
 * currentUser holds the active user and isOnline is a shared flag. ImageClickService checks
 * currentUser for null before building a request.
 */
package viva.android.tv.item;

/**
 * 当前登录用户: 每个请求都带上 userid 和 sessionid; version/type/url 为登录返回的升级信息
 */
public class UserInfo {
	/**
	 * Public and static, so screens and tests assign it directly; null means no user is logged in.
	 */
	public static UserInfo currentUser;
	public static boolean isOnline;

	private String userId;
	private String sessionId;
	private String imei;
	private String version;
	private String type;
	private String url;

	public static UserInfo getCurrentUser() {
		return currentUser;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
