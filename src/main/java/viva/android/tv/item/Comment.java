/*
 * One comment, with id, author name, date, title and body held as strings. Every field except the
 * id has a getter, so the id can be set but not read back.
 */
package viva.android.tv.item;

/**
 * 一条评论
 */
public class Comment {
	private String id;
	private String username;
	private String date;
	private String title;
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
