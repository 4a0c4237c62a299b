/*
 * Builds a colour-matrix ColorFilter from a packed ARGB int.
 */
package com.selbevia.qzc.util;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils {
	
	/**
	 * 获取图片的色值滤镜
	 * @param color
	 * @return
	 */
	public static ColorFilter getColorFilter(int color){
		int r = (color & 0x00FF0000)/65535;
		int g = (color & 0x0000FF00)/255;
		int b = (color & 0x000000FF);
		// Each colour row has zeros in its first four columns, so every pixel's red, green and
		// blue become the constant offsets r, g and b, while the last row copies the source alpha.
		// Shapes keep their outline and take one flat colour.
		float[] array = new float[] {
		        0, 0, 0, 0, r,
		        0, 0, 0, 0, g,
		        0, 0, 0, 0, b,
		        0, 0, 0, 1, 0 };
		return new ColorMatrixColorFilter(array);
	}
}
