/*
 * Declares the album API: relative endpoint paths as constants, three list methods that return
 * parsed beans through FastJsonCallBack, and raw methods that hand the caller's
 * JsonHttpResponseHandler straight to the request. Fields in an interface are implicitly public
 * static final, so the implementation and callers read these paths directly.
 */
package com.selbevia.qzc.service.album;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.bean.Album;
import com.selbevia.qzc.bean.AlbumGroup;
import com.selbevia.qzc.bean.Photo;
import com.selbevia.qzc.service.FastJsonCallBack;

/**
 * 相册接口
 */
public interface AlbumService {

    /**
     * Paths are relative; the implementation passes them to HttpUtil as they are.
     */
    String addAlbum = "Album/addAlbum";
    String addAlbumClass = "Album/addAlbumClass";
    String addPhoto = "Album/addPhoto";
    String changeAlbum = "Album/changeAlbum";
    String changeAlbumClass = "Album/changeAlbumClass";
    String delAlbum = "Album/delAlbum";
    /**
     * getPhoto and getAlbum each name both a path constant and a method; Java keeps fields and
     * methods in separate namespaces, so the shared names compile.
     */
    String getPhoto = "Album/getPhoto";
    String getAlbum = "Album/getAlbum";
    String delPhoto = "Album/delPhoto";
    /**
     * No method is named after getAlbumClass; the implementation sends getAlbumGroupList to this
     * path.
     */
    String getAlbumClass = "Album/getAlbumClass";
    String delAlbumClass = "Album/delAlbumClass";

    /**
     * 获取分组列表
     */
    void getAlbumGroupList(RequestParams params, FastJsonCallBack<AlbumGroup> callBack);

    /**
     * 获取相册列表
     */
    void getAlbumList(RequestParams params, FastJsonCallBack<Album> callBack);

    /**
     * 获取图片列表
     */
    void getPhotoList(RequestParams params, FastJsonCallBack<Photo> callBack);

    /**
     * 获取相册列表
     */
    void getAlbum(RequestParams params, JsonHttpResponseHandler responseHandler);

    /**
     * 增加相册
     */
    void addAlbum(RequestParams params, JsonHttpResponseHandler responseHandler);

    /**
     * 获取图片列表
     */
    void getPhoto(RequestParams params, JsonHttpResponseHandler responseHandler);

    /**
     * 添加图片
     */
    void addPhoto(RequestParams params, JsonHttpResponseHandler responseHandler);

    /**
     * 删除相册
     */
    void delAlbum(RequestParams params, JsonHttpResponseHandler responseHandler);

    /**
     * 删除图片
     */
    void delPhoto(RequestParams params, JsonHttpResponseHandler responseHandler);

    /**
     * 修改相册
     */
    void changeAlbum(RequestParams params, JsonHttpResponseHandler responseHandler);

    /**
     * 新增相册分组
     */
    void addAlbumClass(RequestParams params, JsonHttpResponseHandler responseHandler);

    /**
     * 修改相册分组
     */
    void changeAlbumClass(RequestParams params, JsonHttpResponseHandler responseHandler);

    /**
     * 删除相册分组
     */
    void delAlbumClass(RequestParams params, JsonHttpResponseHandler responseHandler);
}
