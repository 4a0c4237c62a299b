/*
 * Shows one row per chat conversation in the item_conversation layout. Each row is built from the
 * conversation's last message: sender picture and name from message attributes, a short text
 * preview, and a yy-MM-dd date. The adapter keeps the caller's list itself rather than a copy, so
 * getCount, getItem and getView read whatever that list holds when the list view asks. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.selbevia.qzc.ui.common.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.selbevia.qzc.R;
import com.selbevia.qzc.util.DateUtil;
import com.selbevia.qzc.util.ImageUtils;

import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MesageAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<EMConversation> conversations;


	public MesageAdapter(Context context, ArrayList<EMConversation> conversations) {
		this.context = context;
		this.conversations = conversations;
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id does not follow its conversation if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_conversation, null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row is filled from the last message's "fromImg" and "fromName" attributes. If a
		// lookup throws HyphenateException, the name is left blank; message and date are still set.
		EMMessage item = conversations.get(position).getLastMessage();
		// Clearing the name first stops a recycled row from keeping the previous conversation's
		// name when fromName is null.
		holder.name.setText("");
		try {
			String str = item.getStringAttribute("fromImg");
			if(str != null){
				ImageUtils.getInstance().displayFilletImage(holder.img, str);
			}
			String nickName = item.getStringAttribute("fromName");
			if(nickName != null){
				holder.name.setText(nickName);
			}
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		String msg = "";
		// Location, image, voice, video and file messages show a fixed label, and text messages
		// show their txt value. Any other type leaves the preview empty.
		switch (item.getType()) {
			case LOCATION: // 位置消息
				msg = "位置";
				break;
			case IMAGE: // 图片消息
				msg = "图片";
				break;
			case VOICE:// 语音消息
				msg = "语音";
				break;

			case VIDEO:
				msg = "视频";
				break;
			case FILE: // 普通文件消息
				msg = "文件";
				break;
			case TXT: // 文本消息
				JSONObject msgJson;
				try {
					// The body's string form is wrapped in braces and parsed as a JSON object. If
					// parsing fails or txt is missing or null, the preview stays empty.
					msgJson = new JSONObject("{" + item.getBody().toString() + "}");
					if(!msgJson.isNull("txt")){
						msg = msgJson.getString("txt");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
		holder.lastMsg.setText(msg);
		// getMsgTime is used as epoch milliseconds for the Date, and only the year, month and day
		// are shown.
		Date date = new Date(item.getMsgTime());
		holder.lastTime.setText(DateUtil.DateToString(date, "yy-MM-dd"));
		return convertView;
	}

	class ViewHolder {
		@ViewInject(id = R.id.name)
		TextView name;
		@ViewInject(id = R.id.img)
		ImageView img;
		@ViewInject(id = R.id.lastMsg)
		TextView lastMsg;
		@ViewInject(id = R.id.lastTime)
		TextView lastTime;

	}

}
