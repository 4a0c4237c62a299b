/*
 * Shows GalleryFinal's picker grid, or in camera mode runs a capture with no screen of its own,
 * and reports a result through GalleryFinal.success or failure before it finishes. onCreate reads
 * the mode. Camera mode goes to takePhoto, then onActivityResult and savePhoto, all sharing the
 * media store entry in cameraUri. The other modes fill paths from findPhotos and show them through
 * PhotoAdapter. A tap goes to choose, which either returns the photo at once or toggles it in
 * selected, the insertion-ordered map that both the check boxes and the done label read.
 */
package galleryfinal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbevia.qzc.R;

import galleryfinal.model.PhotoInfo;
import galleryfinal.widget.GFImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * GalleryFinal's screen. As a picker it lists the device's images (media store and take-photo
 * folder), newest first. In single mode
 * a tap hands back that photo; in multi mode taps choose up to the configured number and the done
 * button hands them back in the order chosen. Back closes it with no callback.
 * <p>
 * In camera mode it shows nothing of its own: it asks the camera app for a photo
 * (ACTION_IMAGE_CAPTURE into a media store entry), copies the photo into the take-photo folder and
 * hands that file back, or reports a failure when no photo was taken.
 */
public class PhotoSelectActivity extends Activity {
    /**
     * Photos to show as already chosen, by path. Set it just before opening the picker: the picker
     * takes them into its choice and clears the field, so later openings start empty.
     */
    public static HashMap<String, PhotoInfo> mSelectPhotoMap;

    /**
     * Read in onCreate with getIntExtra; a missing extra means single mode.
     */
    static final String EXTRA_MODE = "mode";
    static final int MODE_SINGLE = 0;
    static final int MODE_MUTI = 1;
    static final int MODE_CAMERA = 2;
    /**
     * The request code that onActivityResult accepts; any other result is ignored.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Bundle key that carries cameraUri across a recreation while the camera app is in front.
     */
    private static final String STATE_CAMERA_URI = "cameraUri";
    /**
     * Compared against lower-cased names, so "IMG_1.JPG" matches ".jpg"; only take-photo folder
     * files are filtered this way, not media store rows.
     */
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    /**
     * Set once in onCreate; choose, the adapter and onDestroy all branch on it.
     */
    private int mode;
    /**
     * Only set in multi mode, where it caps selected; single mode leaves it 0 and never reads it.
     */
    private int maxSize;
    /**
     * Grid order, newest first; a grid position is an index into this list.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Keyed by path so a second tap finds and removes the entry; insertion order is the order
     * handed back by done.
     */
    private final LinkedHashMap<String, PhotoInfo> selected = new LinkedHashMap<>();
    private GridView grid;
    private TextView done;
    private PhotoAdapter adapter;
    /**
     * The media store row the camera writes into; null until takePhoto, and restored from the
     * bundle on recreation.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_SINGLE);
        // Camera mode sets no layout: the activity only waits for the camera's result.
        if (mode == MODE_CAMERA) {
            // Only a fresh start launches the camera; after a recreation the capture is already
            // running and only its target uri is needed back.
            if (savedInstanceState == null) {
                takePhoto();
            } else {
                cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            }
            return;
        }
        setContentView(R.layout.gf_activity_photo_select);
        ThemeConfig theme = GalleryFinal.getCoreConfig().getThemeConfig();
        findViewById(R.id.gf_title_bar).setBackgroundColor(theme.getTitleBarBgColor());
        TextView back = (TextView) findViewById(R.id.gf_back);
        TextView title = (TextView) findViewById(R.id.gf_title);
        done = (TextView) findViewById(R.id.gf_done);
        back.setTextColor(theme.getTitleBarTextColor());
        title.setTextColor(theme.getTitleBarTextColor());
        done.setTextColor(theme.getTitleBarTextColor());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Preselected photos keep their own PhotoInfo objects. A preselected path that is not in
        // the grid cannot be unticked there, but it still counts toward maxSize and is handed back
        // by done.
        if (mSelectPhotoMap != null) {
            selected.putAll(mSelectPhotoMap);
            // Clearing the static field makes the preselection apply to this opening only.
            mSelectPhotoMap = null;
        }
        if (mode == MODE_MUTI) {
            maxSize = GalleryFinal.getFunctionConfig().getMutiSelectMaxSize();
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryFinal.success(new ArrayList<>(selected.values()));
                    finish();
                }
            });
            // Sets the label before any tap, so preselected photos show in the count.
            updateDone();
        } else {
            done.setVisibility(View.GONE);
        }
        paths.addAll(findPhotos());
        grid = (GridView) findViewById(R.id.gf_photo_grid);
        // The grid switches to this view by itself whenever the adapter reports no items.
        grid.setEmptyView(findViewById(R.id.gf_empty));
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(paths.get(position));
            }
        });
    }

    /**
     * Single mode returns the photo and finishes. In multi mode a tap on a chosen path removes it,
     * and a new path is added only below the limit. For example, with maxSize 9 and 9 chosen,
     * tapping a tenth photo only shows the tip and changes nothing, while tapping one of the nine
     * still removes it.
     */
    private void choose(String path) {
        if (mode == MODE_SINGLE) {
            List<PhotoInfo> result = new ArrayList<>();
            result.add(newPhoto(path));
            GalleryFinal.success(result);
            finish();
            return;
        }
        if (selected.containsKey(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxSize) {
            Toast.makeText(this, getString(R.string.gf_max_tip, maxSize), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.put(path, newPhoto(path));
        }
        // Redraws every cell so the check boxes follow the map.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // Formats the label with the chosen count and the limit, for example 3 and 9.
        done.setText(getString(R.string.gf_done, selected.size(), maxSize));
    }

    /**
     * netPic stays false: grid photos are always local files.
     */
    private static PhotoInfo newPhoto(String path) {
        PhotoInfo info = new PhotoInfo();
        info.setPhotoPath(path);
        return info;
    }

    /**
     * The media store's images and the take-photo folder's (where the app's own camera photos go
     * before the media store has indexed them), each once, newest first.
     */
    private List<String> findPhotos() {
        // A set of File so a path found both in the media store and in the folder appears once,
        // since File equality compares paths.
        Set<File> files = new HashSet<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    files.add(new File(path));
                }
            }
            cursor.close();
        }
        // listFiles gives null when the folder does not exist or cannot be read, so the folder
        // simply adds nothing.
        File[] taken = GalleryFinal.getCoreConfig().getTakePhotoFolder().listFiles();
        if (taken != null) {
            for (File file : taken) {
                String name = file.getName().toLowerCase(Locale.US);
                for (String suffix : IMAGE_SUFFIXES) {
                    if (name.endsWith(suffix)) {
                        files.add(file);
                        break;
                    }
                }
            }
        }
        List<File> sorted = new ArrayList<>(files);
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Reversed arguments give a descending order, the newest first; files that no
                // longer exist report 0 and sort last.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> found = new ArrayList<>();
        for (File file : sorted) {
            // Drops media store rows whose file has since been removed.
            if (file.isFile()) {
                found.add(file.getAbsolutePath());
            }
        }
        return found;
    }

    private void takePhoto() {
        // The insert creates an empty image entry that the camera app fills through EXTRA_OUTPUT.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // Lets the camera app write to the uri even though the provider belongs to the media
        // store.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreation during the capture would lose the entry that savePhoto reads
        // and onActivityResult deletes.
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        // A cancelled capture skips the copy and ends in failure.
        File photo = resultCode == RESULT_OK ? savePhoto() : null;
        // The media store entry was only the camera's output; the photo now lives in the folder.
        getContentResolver().delete(cameraUri, null, null);
        if (photo != null) {
            List<PhotoInfo> result = new ArrayList<>();
            result.add(newPhoto(photo.getAbsolutePath()));
            GalleryFinal.success(result);
        } else {
            GalleryFinal.failure(getString(R.string.gf_take_photo_fail));
        }
        // Every result finishes the activity, because camera mode has no screen to go back to.
        finish();
    }

    /**
     * Copies the camera's output into the take-photo folder; null when it could not be read or
     * holds nothing.
     */
    private File savePhoto() {
        // mkdirs' result is not checked; if the folder is missing the FileOutputStream throws and
        // the method returns null.
        File folder = GalleryFinal.getCoreConfig().getTakePhotoFolder();
        folder.mkdirs();
        // Named by the current time in milliseconds, so two captures within the same millisecond
        // would share a name.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(cameraUri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1; try-with-resources closes both streams,
            // even on failure.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // Removes the partly written copy so a failed capture leaves no file in the folder.
            file.delete();
            return null;
        }
        // An OK result with an empty entry means the camera wrote nothing; treated like a failed
        // read.
        if (file.length() == 0) {
            file.delete();
            return null;
        }
        return file;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the grid modes loaded thumbnails through the image loader.
        if (mode != MODE_CAMERA) {
            GalleryFinal.getCoreConfig().getImageLoader().clearMemoryCache();
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; the list is built once and never reordered while
            // shown.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid offers one, inflating only the first cells.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gf_adapter_photo_item, parent, false);
            }
            // Square cells, a column wide.
            int size = grid.getColumnWidth();
            // Set on every call, because getColumnWidth is only known once the grid has been laid
            // out.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            String path = paths.get(position);
            GFImageView thumb = (GFImageView) convertView.findViewById(R.id.gf_iv_thumb);
            // Passes the cell size so the loader can decode at thumbnail size; the placeholder
            // drawable is null.
            GalleryFinal.getCoreConfig().getImageLoader().displayImage(PhotoSelectActivity.this, path, thumb, null, size, size);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.gf_cb_check);
            // The visibility is set again on every bind because cells are recycled.
            check.setVisibility(mode == MODE_MUTI ? View.VISIBLE : View.GONE);
            check.setChecked(selected.containsKey(path));
            return convertView;
        }
    }
}
