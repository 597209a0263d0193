/*
 * List adapter for messages. It takes msgList from a MessageResult and fills each row with the
 * message's content and creation time. item_message is inflated only when no view is offered for
 * reuse; otherwise the two TextViews come from the ViewHolder stored in the view's tag.
 */
package com.calraria.yndj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.model.Message;
import com.calraria.yndj.json.MessageResult;

/**
 * 消息列表: 每行显示消息内容和时间, 顺序同 getMsgList()。
 */
public class MessageAdapter extends InnerBaseAdapter<Message> {
	private Context context;

	public MessageAdapter(Context context, MessageResult datas) {
		this.context = context;
		// Used without copying; a null msgList becomes an empty list through setData.
		setData(datas.getMsgList(), false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_message, null);
			viewHolder = new ViewHolder();
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_message_content);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_message_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The list only asks for positions below getCount, so getData returns a message here; both
		// lines read the same row.
		viewHolder.tvContent.setText(getData(position).getContent());
		viewHolder.tvTime.setText(getData(position).getCreateTime());
		return convertView;
	}

	private static class ViewHolder {
		TextView tvContent;
		TextView tvTime;
	}

}
