/*
 * Callback telling a caller whether an ImageLoader.load request into an ImageView succeeded or
 * failed.
 */
package com.selbevia.qzc.image;

public interface ImageLoadingListener {
    /**
     * 图片下载成功
     */
    void onSuccess();

    /**
     * 图片下载失败
     */
    void onError();
}
