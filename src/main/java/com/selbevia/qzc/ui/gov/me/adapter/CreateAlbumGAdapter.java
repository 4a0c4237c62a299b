/*
 * Feeds a four-column photo grid where position 0 is always a fixed add-photo image and each later
 * position shows the photo at position minus one from the given list. The constructor computes one
 * square cell size from the window width. Both the add image and the photo views reuse that size,
 * and height() uses it to give the total pixel height the grid needs for all its rows.
 */
package com.selbevia.qzc.ui.gov.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selbevia.qzc.R;
import com.selbevia.qzc.util.ImageUtils;
import com.selbevia.qzc.util.UIManager;

import galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class CreateAlbumGAdapter extends BaseAdapter {
    private Context context;
    private List<PhotoInfo> PhotoInfos;
    private ImageUtils img;
    private AbsListView.LayoutParams layout;
    private ImageView firstView;

    public CreateAlbumGAdapter(Context context, ArrayList<PhotoInfo> PhotoInfos) {
        img = ImageUtils.getInstance();
        this.context = context;
        this.PhotoInfos = PhotoInfos;
        init();
        initfirstView();
    }

    private void init() {
        int spacing = (int) context.getResources().getDimension(R.dimen.photo_spacing);
        int windowWidth = UIManager.getInstance().getWindowWidth(context);
        // Four columns share the width with three gaps between them; e.g. a 1080 px window and 10
        // px spacing give (1080 - 30) / 4 = 262 px per square cell.
        int width = (windowWidth - 3 * spacing) / 4;
        layout = new AbsListView.LayoutParams(width, width);
    }

    public int height() {
        int spacing = (int) context.getResources().getDimension(R.dimen.photo_spacing);
        int topspacing = (int) context.getResources().getDimension(R.dimen.currency_margin);
        int i = 0;
        // Rows are rounded up: 5 cells (4 photos plus the add cell) give 2 rows, so with 262 px
        // cells, 10 px spacing and a 20 px top margin the height is 262*2 + 10*2 + 20 = 564 px.
        if (getCount() % 4 == 0) {
            i = getCount() / 4;
        } else {
            i = getCount() / 4 + 1;
        }
        return layout.height * i + spacing * i + topspacing;
    }


    private void initfirstView() {
        firstView = new ImageView(context);
        firstView.setLayoutParams(layout);
        firstView.setBackgroundResource(R.drawable.border_graydd_w);
        int spacing = (int) context.getResources().getDimension(R.dimen.album_spacing);
        firstView.setPadding(spacing, spacing, spacing, spacing);//上下左右padding
        firstView.setImageResource(R.drawable.add_crude);
    }

    @Override
    public int getCount() {
        // One more than the photo count because of the add cell at position 0, so an empty list
        // still shows one cell.
        return PhotoInfos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : PhotoInfos.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 1 + position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return firstView;
        }

        // Recycling can hand back the add view as convertView; it must not be turned into a photo
        // cell, so a new ImageView is made instead.
        if (convertView == null || convertView == firstView) {
            convertView = new ImageView(context);
            convertView.setLayoutParams(layout);
            ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The index is shifted down by one to skip the add cell.
        img.displayImage(convertView, PhotoInfos.get(position - 1).getPhotoPath());
        return convertView;
    }

}
