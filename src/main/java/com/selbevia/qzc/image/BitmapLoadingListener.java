/*
 * Callback that receives the decoded Bitmap from ImageLoader.getBitmap, or a failure signal.
 */
package com.selbevia.qzc.image;

import android.graphics.Bitmap;

public interface BitmapLoadingListener {
    /**
     * 图片下载成功
     */
    void onSuccess(Bitmap response);

    /**
     * 图片下载失败
     */
    void onError();
}
