/*
 * Lists customer-service staff with avatar, name and id, plus status badges. A status of 2 marks
 * the account closed and shows the closed text and a disabled badge. Otherwise restStatus picks
 * between the online badge (1) and the resting backdrop (2). The avatar falls back to a default
 * drawable when the picture string is empty.
 */
package com.selbevia.qzc.ui.company.me.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.CKefu;
import com.selbevia.qzc.ui.base.BaseAdapter;
import com.selbevia.qzc.util.ImageUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("InflateParams")
public class ManagerKAdapter extends BaseAdapter<CKefu>{
	
	public ManagerKAdapter(Context context, List<CKefu> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_manager_k_item, null);
			FinalActivity.initInjectedView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CKefu item = data.get(position);
		// An empty string selects the default drawable; any other value is loaded through
		// ImageUtils.displayFilletImage.
		if (item.getPic().equals("")) {
			holder.c_kefuAvatar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_avatar));
		} else {
			ImageUtils.getInstance().displayFilletImage(holder.c_kefuAvatar, item.getPic());
		}

		holder.c_kefuName.setText(item.getName());
		// uid is appended to an empty string to show it as text.
		holder.c_kefuQianNum.setText(item.getUid()+"");
		// When status is not 2 and restStatus is neither 1 nor 2, no status view is changed.
		if(item.getStatus() == 2){
			holder.c_kefuStatus.setText("已关闭");
			holder.c_kefuStatus.setVisibility(View.VISIBLE);
			holder.c_kefuAvatarStatus.setVisibility(View.VISIBLE);
			holder.c_kefuAvatarStatus.setBackgroundResource(R.drawable.outline);
			holder.c_kefuAvatarStatus.setText("停用");
			// Closed accounts hide the resting backdrop whatever their rest status.
			holder.backdrop.setVisibility(View.GONE);
		} else{
			//并且客服是启用状态
			if(item.getRestStatus() == 1){
				//休班状态为1时显示在线
				holder.c_kefuAvatarStatus.setVisibility(View.VISIBLE);
				holder.c_kefuAvatarStatus.setBackgroundResource(R.drawable.online);
				holder.c_kefuAvatarStatus.setText("在线");
				holder.backdrop.setVisibility(View.GONE);
				// Online also hides the closed text, since a recycled row may have shown it.
				holder.c_kefuStatus.setVisibility(View.GONE);
			}else if(item.getRestStatus() == 2){
				//客服在休班状态显示休息
				holder.c_kefuAvatarStatus.setVisibility(View.GONE);
				holder.backdrop.setVisibility(View.VISIBLE);
				holder.c_kefuStatus.setVisibility(View.GONE);
			}
		}
		
		return convertView;
		
	}

	public final class ViewHolder {
		@ViewInject(id=R.id.c_kefuAvatar)public ImageView c_kefuAvatar;
		@ViewInject(id=R.id.c_kefuName)public TextView c_kefuName;
		@ViewInject(id=R.id.c_kefuQianNum)public TextView c_kefuQianNum;
		@ViewInject(id=R.id.c_kefuStatus)public TextView c_kefuStatus;
		@ViewInject(id=R.id.c_kefuAvatarStatus)public TextView c_kefuAvatarStatus;
		@ViewInject(id=R.id.backdrop)public TextView backdrop;
	}
	
}
