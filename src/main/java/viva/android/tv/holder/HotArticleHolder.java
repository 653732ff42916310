/*
 * Holds the views of one hot-article row: image, title, content and progress bar.
 */
package viva.android.tv.holder;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HotArticleHolder {
	public ImageView image;
	public TextView title;
	public TextView content;
	public ProgressBar pb;
}
