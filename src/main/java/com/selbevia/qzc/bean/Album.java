/*
 * Holds one photo album as a Serializable bean with an empty constructor, getters and setters. The
 * photo count and the photo list are separate values: num says how many photos there are, while
 * son holds photos only when the list request asked for them.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 相册（Album/getAlbum 的 info[]）
 */
public class Album implements Serializable {
    /**
     * A long, unlike the String id of AlbumGroup, so code that moves album ids between the two
     * must convert them.
     */
    private long id;
    private String name;
    private String intro;
    /**
     * Cover picture URL; "" when none.
     */
    private String mainPic;
    /**
     * Number of photos.
     */
    private int num;
    /**
     * The album's photos when asked for with getPhoto=true.
     */
    private List<Photo> son;

    public Album() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    /**
     * Taken from the server, not from son, so it can be non-zero while son is null.
     */
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Null when the album was loaded without its photos, so check before iterating.
     */
    public List<Photo> getSon() {
        return son;
    }

    public void setSon(List<Photo> son) {
        this.son = son;
    }
}
