/*
 * Holds one album photo, plus layout fields and a back reference to its Album so that the photos
 * of one album can find each other. setRemoveListener walks album.getSon() and updates the other
 * photos' counts and places in memory. The album link must be set before that call, or it throws
 * NullPointerException.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * 相册中的照片（Album/getPhoto 的 info[], Album.son[]）. albumName, albumNum, curNum, pos and album
 * are not in the JSON: CAlbumGroupPreViewActivity fills them when it lays the albums out.
 */
public class Photo implements Serializable {
    private int id;
    private int albumId;
    private String pic;
    private String intro;
    private String albumName;
    /**
     * Photos in the album.
     */
    private int albumNum;
    /**
     * Place in the album.
     */
    private int curNum;
    /**
     * Place of the album in the album list.
     */
    private int pos;
    /**
     * Back reference to the owning album. setRemoveListener relies on it, and on this photo being
     * in album.getSon(), for the counts to stay right.
     */
    private Album album;

    public Photo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getAlbumNum() {
        return albumNum;
    }

    public void setAlbumNum(int albumNum) {
        this.albumNum = albumNum;
    }

    public int getCurNum() {
        return curNum;
    }

    public void setCurNum(int curNum) {
        this.curNum = curNum;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    /**
     * Tells the other photos of the same album that this one has been deleted: they count one
     * photo less, and those after it move up one place. The album's own list and count are left
     * to its owner (CAlbumGroupGridActivity), which drops this photo at its getCurNum().
     */
    public void setRemoveListener() {
        // Worked example: an album of 4 photos at places 1 to 4, where place 2 is deleted. The
        // other three get albumNum 3, places 3 and 4 become 2 and 3, and place 1 is untouched.
        for (Photo photo : album.getSon()) {
            // The comparison is by reference, so the deleted photo keeps its own albumNum and
            // curNum; its owner still needs curNum to find it.
            if (photo != this) {
                photo.setAlbumNum(photo.getAlbumNum() - 1);
                // Only photos placed after the deleted one shift up, which keeps the places
                // contiguous with no gap.
                if (photo.getCurNum() > curNum) {
                    photo.setCurNum(photo.getCurNum() - 1);
                }
            }
        }
    }
}
