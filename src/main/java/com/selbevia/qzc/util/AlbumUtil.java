/*
 * Wraps the GalleryFinal picker for choosing, taking, cropping and editing photos. The private
 * constructor sets up GalleryFinal once for the process with a dark theme, debug output, the app's
 * ImageLoader, and the public Pictures directory for taken photos and the edit cache. Every open
 * method is an instance method, so reaching it through getInstance ensures that setup has run.
 * Each method builds a FunctionConfig and passes the result, with a request code, to the caller's
 * callback.
 */
package com.selbevia.qzc.util;

import android.os.Environment;

import com.selbevia.qzc.QzcApplication;

import galleryfinal.CoreConfig;
import galleryfinal.FunctionConfig;
import galleryfinal.GalleryFinal;
import galleryfinal.ThemeConfig;

import java.io.File;

public class AlbumUtil {
	private static AlbumUtil util;
	/**
	 * Request codes passed back to the callback. Single and multiple gallery picks both use 0, so
	 * a callback cannot tell them apart by code.
	 */
	private static final int REQUEST_CODE_GALLERY = 0x0;
	private static final int REQUEST_CODE_CAMERA = 0x1;
	private static final int REQUEST_CODE_CROP = 0x2;
	private static final int REQUEST_CODE_EDIT = 0x3;

	private AlbumUtil() {
		ThemeConfig theme = ThemeConfig.DARK;
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		ImageLoader imgLoader = new ImageLoader();
		CoreConfig coreConfig = new CoreConfig.Builder(
				QzcApplication.appContext, imgLoader, theme).setDebug(true)
				.setEditPhotoCacheFolder(storageDir)
				.setTakePhotoFolder(storageDir).build();
		GalleryFinal.init(coreConfig);
	}

	/**
	 * Lazy and without locking; the first call performs the GalleryFinal setup.
	 */
	public static AlbumUtil getInstance() {
		if (util == null) {
			util = new AlbumUtil();
		}
		return util;
	}

	public void openGallerySingle(GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback) {
		FunctionConfig.Builder builder = new FunctionConfig.Builder();
		// Edit, rotate, in-picker camera, crop and preview options are turned off, and the
		// force-crop and square-crop flags are set.
		builder.setEnableEdit(false);
		builder.setEnableRotate(false);
		builder.setEnableCamera(false);
		builder.setEnableCrop(false);
		builder.setEnablePreview(false);
		builder.setForceCropEdit(false);
		builder.setForceCrop(true);
		builder.setCropSquare(true);
		FunctionConfig functionConfig = builder.build();
		GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, functionConfig,
				mOnHanlderResultCallback);
	}

	public void openGalleryMuti(int maxSize,
			GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback) {
		FunctionConfig.Builder builder = new FunctionConfig.Builder();
		// Same options as openGallerySingle, plus a limit of maxSize images per pick.
		builder.setMutiSelectMaxSize(maxSize);
		builder.setEnableEdit(false);
		builder.setEnableRotate(false);
		builder.setEnableCamera(false);
		builder.setEnableCrop(false);
		builder.setEnablePreview(false);
		builder.setForceCropEdit(false);
		builder.setForceCrop(true);
		builder.setCropSquare(true);
		FunctionConfig functionConfig = builder.build();
		GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig,
				mOnHanlderResultCallback);
	}

	public void openCamera(GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback) {
		FunctionConfig.Builder builder = new FunctionConfig.Builder();
		builder.setEnableEdit(false);
		builder.setEnableRotate(false);
		builder.setEnableCrop(false);
		builder.setEnablePreview(false);
		builder.setForceCropEdit(false);
		// Unlike the gallery methods, both crop flags are off here, and the camera option is not
		// changed.
		builder.setForceCrop(false);
		builder.setCropSquare(false);
		FunctionConfig functionConfig = builder.build();
		GalleryFinal.openCamera(REQUEST_CODE_CAMERA, functionConfig,
				mOnHanlderResultCallback);

	}

	public void openCrop(String imgPath,
			GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback) {
		FunctionConfig.Builder builder = new FunctionConfig.Builder();
		builder.setEnableEdit(false);
		builder.setEnableCrop(false);
		// Only the square-crop option is set; the image at imgPath goes to the library as given.
		builder.setCropSquare(true);
		FunctionConfig functionConfig = builder.build();
		GalleryFinal.openCrop(REQUEST_CODE_CROP, functionConfig, imgPath,
				mOnHanlderResultCallback);

	}

	public void openEdit(String imgPath,
			GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback) {
		// No FunctionConfig is passed, so the library's own defaults apply.
		GalleryFinal.openEdit(REQUEST_CODE_EDIT, imgPath,
				mOnHanlderResultCallback);
	}
}
