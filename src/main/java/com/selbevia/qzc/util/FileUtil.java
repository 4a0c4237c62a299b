/*
 * Copies a bundled asset to a file path, and deletes a file tree depth first. The copy catches
 * IOException itself, so a caller sees a failed copy only as a missing target file.
 */
package com.selbevia.qzc.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * Copies the asset at assetPath to the file newPath, replacing it. A failure is logged and
     * leaves no partial file behind.
     */
    public static void copyFilesFassets(Context context, String assetPath, String newPath) {
        InputStream in = null;
        FileOutputStream out = null;
        File target = new File(newPath);
        try {
            in = context.getAssets().open(assetPath);
            // FileOutputStream creates the file or truncates an existing one, but it does not
            // create missing parent directories.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream and may fill less than the buffer, so only count
            // bytes are written on each pass.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes a file, or a directory with everything under it.
     */
    public static void delete(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so recursion happens
        // only into readable directories. Children are removed first because File.delete fails on
        // a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
