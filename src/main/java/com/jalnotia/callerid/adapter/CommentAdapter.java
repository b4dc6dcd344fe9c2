/*
 * Shows a list of comment rows, each with its text, its creation time and a report button. The
 * button's icon depends on whether a BlackListDao, built from the activity, says the comment's id
 * is already reported. The adapter has no click logic of its own: a tap on the button passes the
 * view and the row position to the ButtonInterface that was set, and nothing happens while none is
 * set.
 */
package com.jalnotia.callerid.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.bean.CommentContent;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.util.BlackListDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a RecyclerView of comments with a single row type. A tap on a row's report button is
 * passed to the listener registered through setButtonInterface.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The only view type: getItemViewType always returns it, and onCreateViewHolder inflates a row
	 * only for it.
	 */
	static final int TYPE_ITEM = 0;
	private List<CommentContent> mList = new ArrayList<>();
	private LayoutInflater inflater;
	private BlackListDao helper;

    public static class CommentHolder extends RecyclerView.ViewHolder{
        private LImageButton lib_report_comment;
        private TextView tv_comment_content,tv_comment_date;

        public CommentHolder(View view) {
            super(view);
            lib_report_comment = (LImageButton) view.findViewById(R.id.lib_report_comment);
            tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
            tv_comment_date = (TextView) view.findViewById(R.id.tv_comment_date);
        }
    }


	/**
	 * The list reference is stored as passed, so later changes the caller makes to it appear after
	 * a notify call. A null list is accepted and makes getItemCount return 0.
	 */
	public CommentAdapter(Activity activity, List<CommentContent> mList) {
		this.mList = mList;
		inflater = LayoutInflater.from(activity);
		helper = new BlackListDao(activity);
	}
	/*只有一种类型,始终返回0*/

	@Override
	public int getItemViewType(int position) {
		return TYPE_ITEM;
	}
//返回列表的总大小

	@Override
	public int getItemCount() {
		return mList != null ? mList.size() : 0;
	}
	/*绑定内容*/

	@Override
   	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

		if (viewHolder instanceof CommentHolder) {
			if (mList != null && mList.size() > 0) {

				((CommentHolder) viewHolder).tv_comment_content.setText(mList.get(position).getContent());
				((CommentHolder) viewHolder).tv_comment_date.setText(mList.get(position).getCreate_time());

				// The report state is read from the DAO on every bind, so a recycled row shows the
				// icon for its new comment rather than the one it showed before.
				if(helper.isReported(mList.get(position).getId())){
					((CommentHolder) viewHolder).lib_report_comment.setImageResource(R.drawable.report_clicked);
				}else{
					((CommentHolder) viewHolder).lib_report_comment.setImageResource(R.drawable.report);
				}

				((CommentHolder) viewHolder).lib_report_comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(buttonInterface!=null) {
							buttonInterface.onclick(view, position);
						}
					}
				});
			}
		}
	   	
    }
	/**
	 * Inflates comment_item against parent without attaching it, since RecyclerView adds the view
	 * itself. For any view type other than TYPE_ITEM, the holder stays null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		//viewType表示的是item的类型
		RecyclerView.ViewHolder holder = null;
		View view;
		if (viewType == TYPE_ITEM) {
			view = inflater.inflate(R.layout.comment_item, parent, false);
			holder = new CommentHolder(view);
		}
		
		return holder;
	}
	
	/**
	 * Holds a single listener: setting a new one replaces the old one, and setting null turns
	 * report taps into no-ops.
	 */
	private ButtonInterface buttonInterface;

	public void setButtonInterface(ButtonInterface buttonInterface) {
		this.buttonInterface = buttonInterface;
	}

	public interface ButtonInterface{
		void onclick(View view, int position);
	}
}
