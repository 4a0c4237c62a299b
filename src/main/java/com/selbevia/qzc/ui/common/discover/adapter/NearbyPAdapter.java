/*
 * Binds a list of nearby people to list rows. Each row shows an avatar, a name, a signature, a
 * distance label and a friend marker. Rows are recycled through a ViewHolder: afinal's
 * initInjectedView fills its fields from the @ViewInject ids, and the holder is stored as the
 * row's tag. getMStr turns the distance string into the text label shown in each row.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.bean.NearbyP;
import com.selbevia.qzc.util.ImageUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NearbyPAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<NearbyP> list;

    public NearbyPAdapter(Context context, ArrayList<NearbyP> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("message", "getview" + position);
        ViewHolder holder;
        // A row is inflated only when the list offers no recycled view; keeping the holder as the
        // tag means later binds skip the view lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby_p, null);
            FinalActivity.initInjectedView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NearbyP item = list.get(position);
        ImageUtils.getInstance().displayFilletImage(holder.avater, item.getPic());
        // A null or blank picture string falls back to the bundled default avatar instead of a
        // remote load.
        if (null != item.getPic() && item.getPic().trim().length() != 0) {
            ImageUtils.getInstance().displayFilletImage(holder.avater, item.getPic());
        } else {
            ImageUtils.getInstance().displayLocalImage(holder.avater, R.drawable.default_avatar);
        }
        holder.name.setText(item.getName());
        holder.signer.setText(item.getSigner());
        holder.dist.setText(getMStr("" + item.getDist()));
        // INVISIBLE, unlike GONE, keeps the marker's space, so row layout does not shift between
        // friends and non-friends.
        if (item.getIsFriend() == 1) {
            holder.friend.setVisibility(View.VISIBLE);
        } else {
            holder.friend.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * The branch depends only on the string's character count. Fewer than 3 characters gives the
     * within-100-metres label. Exactly 3 keeps the first character and appends "00米以内", so "350"
     * becomes "300米以内". Four or more characters are parsed as a number and divided by 1000;
     * Double.valueOf throws NumberFormatException if that string is not numeric.
     */
    private String getMStr(String m) {
        String s;
        if (m.length() < 3) {
            s = "100米以内";
        } else if (m.length() == 3) {
            s = m.charAt(0) + "00米以内";
        } else if (m.length() >= 4) {
            BigDecimal bd = BigDecimal.valueOf(Double.valueOf(m) / 1000);
            // ROUND_DOWN truncates rather than rounds. For example, "2350" gives 2.35, then 2.3,
            // shown as "2.3千米". "3000" gives 3.0, which the whole-number check prints as "3千米".
            double num = bd.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
            if (num % 1 == 0) {
                s = ((int) num) + "千米";
            } else {
                s = num + "千米";
            }
        } else {
            s = "未知";
        }
        return s;
    }


    class ViewHolder {
        @ViewInject(id = R.id.avater)
        ImageView avater;
        @ViewInject(id = R.id.name)
        TextView name;
        @ViewInject(id = R.id.signer)
        TextView signer;
        @ViewInject(id = R.id.dist)
        TextView dist;
        @ViewInject(id = R.id.friend)
        TextView friend;
    }
}
