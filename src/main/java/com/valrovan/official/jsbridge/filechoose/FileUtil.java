/*
 * Works out cache directories for chosen images and files, preferring external cache when storage
 * is mounted, and formats byte counts as short size strings.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class FileUtil {

	/**
	 * External cache is used only when storage is mounted and getExternalCacheDir returns a
	 * directory; otherwise the internal cache directory is used.
	 */
	public static String getCachePath(Context context) {
		// 外部存储是否可用
		boolean isExternalStorageExit = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

		String cachePath;
		if (isExternalStorageExit) {
			File cacheDir = context.getExternalCacheDir();
			if (cacheDir != null) {
				cachePath = cacheDir.getPath();
			} else {
				cachePath = context.getCacheDir().getPath();
			}
		} else {
			cachePath = context.getCacheDir().getPath();
		}

		return cachePath;
	}

	public static String getImageCachePath(Context context) {
		// Appends file_choose/images to the cache path, for example <cache>/file_choose/images.
		return getCachePath(context) + File.separator + "file_choose" + File.separator + "images";
	}

	/**
	 * Divides by 1024 until the value drops below 1 at the next unit and rounds half-up to two
	 * decimals. For example, 1536 gives kiloByte 1.5 and returns "1.50K", while 500 stays below 1
	 * KB and returns "500.0B" because size is a double.
	 */
	public static String getFormatSize(double size) {
		// 文件大小

		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "B";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result = new BigDecimal(Double.toString(kiloByte));
			return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result = new BigDecimal(Double.toString(megaByte));
			return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result = new BigDecimal(Double.toString(gigaByte));
			return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()  + "G";
		}
		BigDecimal result = new BigDecimal(teraBytes);
		return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
	}

	public static String getFileCachePath(Context context) {
		return getCachePath(context) + File.separator + "file_choose" + File.separator + "files";
	}
}
