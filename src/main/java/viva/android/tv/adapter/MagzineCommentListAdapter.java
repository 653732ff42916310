/*
 * Feeds a list of Comment objects into a list view, building one row per comment from the
 * comment_list_item layout. Rows are recycled: a freshly inflated row gets a CommentHolder with
 * its four text views stored in its tag, and every getView call fills those views from the comment
 * at that position.
 */
package viva.android.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.android.tv.R;
import viva.android.tv.holder.CommentHolder;
import viva.android.tv.item.Comment;

/**
 * 杂志评论适配器
 *
 */
public class MagzineCommentListAdapter extends BaseAdapter {
	/** 存储评论的list */
	private ArrayList<Comment> mCommentList;
	/** 父窗口 */
	private Context mContext;
	
	/**
	 * Keeps the given list by reference, so later changes to it show up once notifyDataSetChanged
	 * is called on this adapter.
	 */
	public MagzineCommentListAdapter(Context context, ArrayList<Comment> list) {

		mContext = context;
		mCommentList = list;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list view asks for no rows and getItem and getView
		// are not reached.
		return mCommentList != null ? mCommentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so the same id names a different comment once items are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row already carries its holder in the tag, so only a new row is inflated and
		// has its views looked up, once.
		RelativeLayout layout = (RelativeLayout) convertView;
		Comment comment = mCommentList.get(position);
		if (convertView == null) {
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (RelativeLayout) inflater.inflate(R.layout.comment_list_item, null, false);
			CommentHolder holder = new CommentHolder();
			layout.setTag(holder);
			
			holder.setUsername((TextView)layout.findViewById(R.id.comment_username));
			holder.setDate((TextView)layout.findViewById(R.id.comment_date));
			holder.setTitle((TextView)layout.findViewById(R.id.comment_magazine_title));
			holder.setContent((TextView)layout.findViewById(R.id.comment_content));
		}

		CommentHolder holder = (CommentHolder)layout.getTag();
		// A failure while setting text is only printed and the row is still returned; on a
		// recycled row the fields not yet set keep the previous comment's text.
		try {
			holder.getUsername().setText(comment.getUsername());
			holder.getDate().setText(comment.getDate());
			holder.getTitle().setText(comment.getTitle());
			holder.getContent().setText(comment.getContent());
		} catch (Exception e) {e.printStackTrace();}

		return layout;
	}

}
