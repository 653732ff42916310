/*
 * Plain holder for the four text views of one comment row (user name, date, title and content), so
 * a reused row can be filled again without searching its view tree.
 */
package viva.android.tv.holder;

import android.widget.TextView;

/**
 * Holds the views of one comment row for reuse.
 */
public class CommentHolder {
	private TextView username;
	private TextView date;
	private TextView title;
	private TextView content;

	public TextView getUsername() {
		return username;
	}

	public void setUsername(TextView username) {
		this.username = username;
	}

	public TextView getDate() {
		return date;
	}

	public void setDate(TextView date) {
		this.date = date;
	}

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public TextView getContent() {
		return content;
	}

	public void setContent(TextView content) {
		this.content = content;
	}
}
