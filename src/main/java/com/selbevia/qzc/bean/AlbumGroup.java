/*
 * Holds one album group as a Serializable bean: its id and name, two counts kept as text, and a
 * list of its leading albums. The list and the counts are not kept in step here.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 相册组（Album/getAlbumClass 的 info[]）
 */
public class AlbumGroup implements Serializable {
    /**
     * A String: CAlbumGroupModifyActivity reads the "classId" extra with getStringExtra.
     */
    private String id;
    private String name;
    /**
     * Counts as strings: albums in the group, photos in them.
     */
    private String albumNum;
    /**
     * Text like albumNum, so parse it before comparing or adding; Integer.parseInt throws on null
     * or on non-digits.
     */
    private String photoNum;
    /**
     * The first albums of the group (Album/getAlbumClass albumNum).
     */
    private List<Album> son;

    public AlbumGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * For example "3" means three albums in the group, even when son holds fewer.
     */
    public String getAlbumNum() {
        return albumNum;
    }

    public void setAlbumNum(String albumNum) {
        this.albumNum = albumNum;
    }

    public String getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(String photoNum) {
        this.photoNum = photoNum;
    }

    /**
     * May hold fewer albums than albumNum reports, so use the count for totals and this list only
     * for display.
     */
    public List<Album> getSon() {
        return son;
    }

    public void setSon(List<Album> son) {
        this.son = son;
    }
}
