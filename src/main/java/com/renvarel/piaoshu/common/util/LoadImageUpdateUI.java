/*
 * Loads images into ImageViews in one of two ways: by downloading a URL once into a cache
 * directory and decoding the file, or through Universal Image Loader with memory and disk caching.
 * asyncImageLoad starts an AsyncImageTask, whose background step calls getImage with the cache
 * directory created in the constructor. The UI step then sets the decoded bitmap, or the default
 * avatar when no file came back.
 */
package com.renvarel.piaoshu.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.constant.CommomConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/***********************************************************************
 * Module: LoadImageUpdateUI.java
 * Description: 提供本地以及异步网络图片加载的工具类
 ***********************************************************************/

public class LoadImageUpdateUI {
    private File imgCache;

    public LoadImageUpdateUI() {
        // The cache directory is created up front so getImage can write files into it.
        imgCache = new File(CommomConstant.HEAD_IMG_PATH);
        if (!imgCache.exists()) {
            imgCache.mkdirs();
        }
    }

    public File getImage(String path, File cacheDir) throws Exception {
        File localFile;
        int lastSlash = path.lastIndexOf("/");
        int lastDot = path.lastIndexOf(".");
        // The cache name is the last path segment without its extension, so ".../a/photo.jpg"
        // gives "photo". If no dot follows the segment's first character, the whole segment is
        // used. URLs ending in the same name share one file.
        if (lastDot > lastSlash + 1) {
            localFile = new File(cacheDir, path.substring(lastSlash + 1, lastDot));
        } else {
            localFile = new File(cacheDir, path.substring(lastSlash + 1));
        }
        // An existing cached file is returned without any network request.
        if (!localFile.exists()) {
            // 否则就走网络加载
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is 8 seconds.
            conn.setConnectTimeout(8000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                FileOutputStream outStream = new FileOutputStream(localFile);
                InputStream inputStream = null;
                boolean done = false;
                try {
                    inputStream = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    outStream.close();
                    // done becomes true only after the whole body is copied, so the finally block
                    // deletes a partial file whenever copying throws.
                    done = true;
                } finally {
                    try {
                        // The stream is closed again here and the input stream after it. The inner
                        // finally still disconnects and deletes even if a close throws.
                        outStream.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } finally {
                        conn.disconnect();
                        if (!done) {
                            localFile.delete();
                        }
                    }
                }
            } else {
                // Any status other than 200 yields null and leaves no file.
                localFile = null;
            }
        }
        return localFile;
    }

    public void asyncImageLoad(ImageView imageView, String imgUrl) {
        if (imageView == null || imgUrl == null || "".equals(imgUrl)) {
            return;
        } else {
            new AsyncImageTask(imageView).execute(imgUrl);
        }
    }

    public void loadAvatarLoaclOrWeb(ImageView avatarIv, String avatarName, String avatarUrl) {
        // Caching in memory and on disk is left to Universal Image Loader's singleton, which must
        // already be initialised.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(avatarUrl, avatarIv, options);
    }

    public final class AsyncImageTask extends AsyncTask<String, Integer, File> {

        private ImageView imageView;

        public AsyncImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected File doInBackground(String... params) {
            File myFile;
            try {
                // Runs off the main thread. Any download or IO error is printed and becomes a null
                // result.
                myFile = getImage(params[0], imgCache);
            } catch (Exception e) {
                e.printStackTrace();
                myFile = null;
            }
            return myFile;
        }

        @Override
        protected void onPostExecute(File result) {
            if (result != null && imageView != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
                options.inSampleSize = 2;
                imageView.setImageBitmap(BitmapFactory.decodeFile(result.getAbsolutePath(), options));
            } else {
                // A null file falls back to the default avatar drawable.
                imageView.setImageResource(R.drawable.default_avatar);
            }
        }
    }

}
