/*
 * A mutable holder passed between the picker and the app; newPhoto always sets only the path, so
 * netPic stays false for grid photos.
 */
package galleryfinal.model;

/**
 * One photo handed back by GalleryFinal: its local path, or a server URL for photos the app
 * already uploaded.
 */
public class PhotoInfo {
    private String photoPath;
    private boolean netPic;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public boolean isNetPic() {
        return netPic;
    }

    public void setNetPic(boolean netPic) {
        this.netPic = netPic;
    }
}
