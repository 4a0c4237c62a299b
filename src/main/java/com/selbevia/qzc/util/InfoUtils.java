/*
 * Shows a user's avatar: a null or blank pic loads the bundled default avatar through Glide;
 * otherwise ImageUtils loads pic with rounded corners, using that default as placeholder and
 * failure image.
 */
package com.selbevia.qzc.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selbevia.qzc.R;

public class InfoUtils {

    public static void setUserAvatar(Context context, String pic, ImageView mAvatar) {
        if (pic == null || pic.trim().length() == 0) {
            Glide.with(context).load(R.drawable.default_avatar).into(mAvatar);
        } else {
            ImageUtils.getInstance().displayFilletImage(mAvatar, pic, R.drawable.default_avatar);
        }
    }
}
