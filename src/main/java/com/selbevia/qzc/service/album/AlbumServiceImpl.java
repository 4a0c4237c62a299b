/*
 * Implements the album API on top of HttpUtil: reads go out as GET and writes as POST, each to the
 * matching path constant inherited from AlbumService. The three list methods wrap the request in
 * their own JsonHttpResponseHandler, which checks the body's code field, turns its info array into
 * beans with fastjson and reports through FastJsonCallBack. The remaining methods give the
 * caller's handler to HttpUtil directly and leave checking and parsing to it.
 */
package com.selbevia.qzc.service.album;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selbevia.qzc.bean.Album;
import com.selbevia.qzc.bean.AlbumGroup;
import com.selbevia.qzc.bean.Photo;
import com.selbevia.qzc.service.FastJsonCallBack;
import com.selbevia.qzc.util.HttpUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相册接口实现类
 */

public class AlbumServiceImpl implements AlbumService {


    /**
     * Requests the album group list from the getAlbumClass path and delivers it parsed; callBack
     * may be null, in which case the request is still sent but its outcome is dropped.
     */
    @Override
    public void getAlbumGroupList(RequestParams params, final FastJsonCallBack<AlbumGroup> callBack) {
        HttpUtil.get(getAlbumClass, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only code 200 in the body counts as success, whatever the HTTP status; a
                    // missing or non-integer code throws and the catch below reports it as
                    // failure, and a body such as {"code":500} goes to callBack.onFailure().
                    if (response.getInt("code") == 200) {
                        List<AlbumGroup> albumGroups = null;
                        // isNull is true for a missing key or a JSON null, so a body of
                        // {"code":200} yields onSuccess(null) rather than a failure.
                        boolean isNull = response.isNull("info");
                        if (!isNull) {
                            JSONArray jsonArray = response.getJSONArray("info");
                            // An empty array also leaves the list null, so callers must treat null
                            // as an empty result; an info value that is not an array makes
                            // getJSONArray throw and ends in onFailure().
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Re-serialises the org.json array to text and lets fastjson map
                                // each element onto an AlbumGroup.
                                albumGroups = JSON.parseArray(jsonArray.toString(), AlbumGroup.class);
                            }
                        }
                        if (callBack != null) callBack.onSuccess(albumGroups);
                    } else {
                        if (callBack != null) callBack.onFailure();
                    }
                } catch (Exception e) {
                    // The try also covers callBack.onSuccess, so an exception thrown by the
                    // callback itself lands here and is followed by callBack.onFailure().
                    e.printStackTrace();
                    if (callBack != null) callBack.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures reaching this overload are reported to callBack without status or body;
                // it only learns that the request failed.
                super.onFailure(statusCode, headers, responseString, throwable);
                if (callBack != null) callBack.onFailure();
            }
        });
    }

    /**
     * Same flow as getAlbumGroupList, but against the getAlbum path and parsing each info element
     * into an Album.
     */
    @Override
    public void getAlbumList(RequestParams params, final FastJsonCallBack<Album> callBack) {
        HttpUtil.get(getAlbum, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("code") == 200) {
                        List<Album> albums = null;
                        boolean isNull = response.isNull("info");
                        if (!isNull) {
                            JSONArray jsonArray = response.getJSONArray("info");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                albums = JSON.parseArray(jsonArray.toString(), Album.class);
                            }
                        }
                        if (callBack != null) callBack.onSuccess(albums);
                    } else {
                        if (callBack != null) callBack.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) callBack.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (callBack != null) callBack.onFailure();
            }
        });
    }

    /**
     * Same flow again, against the getPhoto path, producing Photo beans.
     */
    @Override
    public void getPhotoList(RequestParams params, final FastJsonCallBack<Photo> callBack) {
        HttpUtil.get(getPhoto, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("code") == 200) {
                        List<Photo> photos = null;
                        boolean isNull = response.isNull("info");
                        if (!isNull) {
                            JSONArray jsonArray = response.getJSONArray("info");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                photos = JSON.parseArray(jsonArray.toString(), Photo.class);
                            }
                        }
                        if (callBack != null) callBack.onSuccess(photos);
                    } else {
                        if (callBack != null) callBack.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) callBack.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (callBack != null) callBack.onFailure();
            }
        });
    }

    /**
     * Shares the getAlbum path with getAlbumList but does no code check or parsing; the caller's
     * handler gets the raw response.
     */
    @Override
    public void getAlbum(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.get(getAlbum, params, responseHandler);
    }

    @Override
    public void addAlbum(RequestParams params, JsonHttpResponseHandler responseHandler) {
        // Writes are sent as POST, unlike the GET reads.
        HttpUtil.post(addAlbum, params, responseHandler);
    }

    @Override
    public void getPhoto(RequestParams params, JsonHttpResponseHandler responseHandler) {
        // Raw counterpart of getPhotoList on the same path.
        HttpUtil.get(getPhoto, params, responseHandler);
    }

    @Override
    public void addPhoto(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.post(addPhoto, params, responseHandler);
    }

    @Override
    public void delAlbum(RequestParams params, JsonHttpResponseHandler responseHandler) {
        // Which album is deleted depends only on what the caller put in params; this method adds
        // nothing to them.
        HttpUtil.post(delAlbum, params, responseHandler);
    }

    @Override
    public void delPhoto(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.post(delPhoto, params, responseHandler);
    }

    @Override
    public void changeAlbum(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.post(changeAlbum, params, responseHandler);
    }

    @Override
    public void addAlbumClass(RequestParams params, JsonHttpResponseHandler responseHandler) {
        // Album groups are managed through the AlbumClass paths, the same family that
        // getAlbumGroupList reads from.
        HttpUtil.post(addAlbumClass, params, responseHandler);
    }

    @Override
    public void changeAlbumClass(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.post(changeAlbumClass, params, responseHandler);
    }

    @Override
    public void delAlbumClass(RequestParams params, JsonHttpResponseHandler responseHandler) {
        HttpUtil.post(delAlbumClass, params, responseHandler);
    }
}
