/*
 * Binds a list of SearchFriend entries to rows showing an avatar, a name and one line of text
 * chosen by the friend's type. Each row uses a ViewHolder filled through afinal's @ViewInject
 * annotations. The adapter keeps the caller's list by reference rather than copying it. Whenever
 * the last position is bound, it calls getDatas on the owning activity.
 */
package com.selbevia.qzc.ui.person.discover.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.SearchFriend;
import com.selbevia.qzc.ui.common.discover.activity.SearchFriendListActivity;
import com.selbevia.qzc.util.ImageUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("InflateParams")
public class SearchFriendListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SearchFriend> datas;
	private SearchFriendListActivity activity;

	public SearchFriendListAdapter(SearchFriendListActivity activity,
			ArrayList<SearchFriend> datas) {
		super();
		// Inflation and resource lookups use the application context, while the activity reference
		// is kept only to call getDatas.
		this.context = activity.getApplicationContext();
		this.activity = activity;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_friend, null);
			// Fills the holder's annotated fields with the views whose ids they name; the holder
			// is then stored as the tag and reused on recycled rows.
			FinalActivity.initInjectedView(holder, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SearchFriend friend = datas.get(position);
		// An empty picture string clears the image and shows the default avatar as the background
		// instead of loading one.
		if(friend.getPic().equals("")){
			holder.friendAvatar.setImageDrawable(null);
			holder.friendAvatar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
		}else{
			ImageUtils.getInstance().displayFilletImage(holder.friendAvatar, friend.getPic());
		}
		
		holder.friendName.setText(friend.getName());
		
		// Type 1 shows the signature, 2 the main business and 3 the main work; any other type
		// leaves the text view unchanged.
		switch (friend.getType()) {
		case 1:
			holder.friendText.setText(friend.getSigner());
			break;
		case 2:
			holder.friendText.setText(friend.getMainBusiness());
			break;
		case 3:
			holder.friendText.setText(friend.getMainWork());
			break;

		default:
			break;
		}
		
		// This fires each time the final position is bound, which can happen more than once for
		// the same list.
		if(position + 1 == datas.size())
		{
			activity.getDatas();
		}

		return convertView;
	}

	class ViewHolder {
		@ViewInject(id = R.id.friendAvatar)
		private ImageView friendAvatar;
		
		@ViewInject(id = R.id.friendText)
		private TextView friendText;
		
		@ViewInject(id = R.id.friendName)
		private TextView friendName;
	}

}
