/*
 * Builds plain TextView rows for a list of strings without a layout file. Options include
 * single-selection colouring, a fixed row height, a background, text gravity and a click callback.
 * Padding, text size, default colour, background and height are read only when a row is first
 * created. Gravity, selection colours, the click listener and the collapse flag are applied on
 * every bind. Calling setSelectIndex and then notifyDataSetChanged moves the highlight;
 * notifyDataSetChanged(ArrayList) swaps the data.
 */
package com.selbevia.qzc.ui.common.discover.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbevia.qzc.R;

import java.util.ArrayList;

public class TextAdapter extends BaseAdapter {
    private ArrayList<String> strs;
    private Context context;
    private boolean visibility;
    private int height;
    private int background;
    /**
     * -1 means no override, so rows keep the CENTER_VERTICAL set at creation.
     */
    private int gravity = -1;
    /**
     * Starts at 0, so the first row counts as selected once selection colours are set.
     */
    private int selectIndex;
    /**
     * 0 turns off selection background colouring; when it is set, color is used for every
     * unselected row.
     */
    private int selectColor;
    private int color;
    private int selectTextColor;
    private int textColor;
    private boolean nopadding;
    private OnItemickListener onItemickListener;

    public TextAdapter(Context context, ArrayList<String> strs) {
        this.context = context;
        this.strs = strs;
    }

    @Override
    public int getCount() {
        return strs.size();
    }

    @Override
    public Object getItem(int position) {
        return strs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setNoPadding() {
        nopadding = true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            TextView text = new TextView(context);
            int margin = (int) context.getResources().getDimension(R.dimen.dp10);
            // By default the right padding is 0. After setNoPadding, all four sides get the dp10
            // dimension.
            if (!nopadding) {
                text.setPadding(margin, margin, 0, margin);
            } else {
                text.setPadding(margin, margin, margin, margin);
            }
            text.setTextSize(14);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextColor(context.getResources().getColor(R.color.gray_33));
            if (background != 0) {
                text.setBackgroundResource(background);
            } else {
                text.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // A height of 0 leaves the layout params unset, so the list applies its own defaults.
            if (height != 0) {
                text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            }

            convertView = text;
        }
        ((TextView) convertView).setText(strs.get(position));
        // The listener is rebuilt on every bind, so a recycled row reports its current position
        // rather than the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemickListener != null)
                    onItemickListener.onItemClick(position);
            }
        });
        if (gravity != -1)
            ((TextView) convertView).setGravity(gravity);

        // Both branches set a colour, so a recycled row drops an earlier highlight. For example,
        // with selectIndex 2, row 2 gets selectColor and every other row gets color.
        if (selectColor != 0) {
            if (position == selectIndex) {
                ((TextView) convertView).setBackgroundColor(context.getResources().getColor(selectColor));
            } else {
                ((TextView) convertView).setBackgroundColor(context.getResources().getColor(color));
            }
        }
        if (selectTextColor != 0) {
            if (position == selectIndex) {
                ((TextView) convertView).setTextColor(context.getResources().getColor(selectTextColor));
            } else {
                ((TextView) convertView).setTextColor(context.getResources().getColor(textColor));
            }
        }


        // When the flag is true, every row is collapsed with zero-size params and GONE. When it is
        // false, only rows still GONE are restored to full width and either the fixed height or
        // WRAP_CONTENT.
        if (visibility) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
            convertView.setVisibility(View.GONE);
        } else if (convertView.getVisibility() == View.GONE) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    height != 0 ? height : AbsListView.LayoutParams.WRAP_CONTENT));
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Takes effect on the next getView, so callers must refresh the list to see it.
     */
    public void setVisibility(boolean b) {
        visibility = b;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBackgroundId(int Drawable) {
        background = Drawable;
    }

    public interface OnItemickListener {
        public void onItemClick(int position);
    }

    public void setOnItemickListener(OnItemickListener onItemickListener) {
        this.onItemickListener = onItemickListener;
    }

    public void setTextGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSelectIndex(int index) {
        this.selectIndex = index;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Both arguments are colour resource ids passed to getColor: the first for the selected row,
     * the second for all other rows.
     */
    public void setSelectColorRes(int selectColor, int color) {
        this.selectColor = selectColor;
        this.color = color;
    }

    /**
     * Text colours follow the same pattern, and a selectColor of 0 leaves the creation-time
     * gray_33.
     */
    public void setSelectTextColorRes(int selectColor, int color) {
        this.selectTextColor = selectColor;
        this.textColor = color;

    }

    public void notifyDataSetChanged(ArrayList<String> strs) {
        this.strs = strs;
        this.notifyDataSetChanged();
    }
}
