/*
 * Helpers for images: shrinking a bitmap under a size limit as JPEG, fetching a bitmap over HTTP,
 * reading a file's bytes, and resolving a picked image's Uri to a file path. Failures inside these
 * helpers come back as null or an empty array instead of exceptions.
 */
package com.renvarel.piaoshu.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片压缩、下载与读取
 */
public class ImageUtil {

	/**
	 * 按JPEG压缩，直到不超过maxKb千字节
	 */
	public static byte[] compressImage(Bitmap image, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops 100, 90 and so on down to 10, and stops there even if the result is still
		// too large. Sizes are compared in whole kilobytes, so 100.9 KB passes a limit of 100.
		while (baos.size() / 1024 > maxKb && quality > 10) {
			// The reset makes each attempt's bytes replace the previous ones instead of being
			// appended.
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	/**
	 * 下载网络图片，失败时返回null
	 */
	public static Bitmap getBitmapByUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			InputStream in = conn.getInputStream();
			// decodeStream itself returns null when the data is not an image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取本地图片文件的字节
	 */
	public static byte[] getImageBytes(String path) {
		try {
			File file = new File(path);
			// The array is sized from the file length up front, and a missing file has length 0.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			while (read < data.length) {
				// read may return fewer bytes than asked for, so the loop continues until the
				// array is full or the stream ends.
				int len = in.read(data, read, data.length - read);
				if (len < 0) {
					break;
				}
				read += len;
			}
			in.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	/**
	 * 图库返回的图片的文件路径：取MediaStore的DATA列，没有时把图片复制到图片缓存目录；失败时返回null
	 */
	public static String getImagePath(Context context, Uri uri) {
		String[] column = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, column, null, null, null);
		if (cursor != null) {
			try {
				int index = cursor.getColumnIndex(column[0]);
				// The DATA column is used only when a row exists, the column is present and its
				// value is non-null; otherwise the image is copied.
				if (cursor.moveToFirst() && index != -1 && cursor.getString(index) != null) {
					return cursor.getString(index);
				}
			} finally {
				cursor.close();
			}
		}
		return copyToCache(context, uri);
	}

	private static String copyToCache(Context context, Uri uri) {
		// The timestamp in the name keeps repeated picks from writing to the same file.
		File out = new File(SDCardUtils.getImageCachePath(context), "pick_" + System.currentTimeMillis() + ".png");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// A provider can return null instead of throwing; that case gives null.
			if (in == null) {
				return null;
			}
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			return out.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (os != null) os.close();
			} catch (IOException ignored) {
			}
		}
	}
}
