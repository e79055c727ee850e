/*
 * Puts avatar and resource bitmaps into ImageViews. It looks first in the shared in-memory
 * ImageCache, then in a local image directory, and finally downloads from the server on a
 * background thread. Each result goes through a Handler created on the calling thread, so
 * setImageBitmap runs on that thread's looper. Downloaded images are rounded, put in the memory
 * cache and written as PNG into the directory. The directory path and download URL prefix are read
 * from UcManager when a loader is built, and a static map tracks URLs being fetched.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.alritro.UcManager;
import com.alritro.model.User;
import com.alritro.park.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载图片资源
 */
public class AsyncBitmapLoader {
  /**
   * getInstance returns this when it is set, and clean resets it to null.
   */
  private static AsyncBitmapLoader loader = null;
  /**
   * Keys are avatar tokens with a download in progress; the values are never read.
   */
  private static Map<String, String> downloadingUrls = new HashMap<String, String>();
  private Context mContext;
  private String mPath;
  private String url;

  /**
   * 获取Bitmap加载器实例
   * 
   * @param context
   * 
   * @return Bitmap加载器实例
   */
  public static AsyncBitmapLoader getInstance(Context context) {
    // When loader is null, a new instance is built, which reads the path and URL prefix from
    // UcManager again.
    return loader == null ? new AsyncBitmapLoader(context) : loader;
  }

  private AsyncBitmapLoader(Context context) {
    this.mContext = context;

    // The trailing separator lets a file name be appended directly, as in mPath + bitmapName.
    mPath = UcManager.getInstance(mContext).getTargetImagePath()
        + File.separator;
    // The avatar token is appended to this prefix to form the download address.
    url = UcManager.getInstance(mContext).getRequestUrl()
            + "?handler=download&fileToken=";
  }

  public void clean() {
    loader = null;
  }

  /**
   * Compares canonical paths, so names with '..' or links that resolve elsewhere fall outside. The
   * added separator keeps a sibling such as /a/imgX from matching /a/img. An IOException counts as
   * outside.
   */
  private static boolean isInsideDir(File dir, File file) {
    try {
      String base = dir.getCanonicalPath();
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * 回调函数
   * 
   */
  public interface ImageCallBack {
    /**
     * 回调加载bitmap后的信息
     * 
     * @param imageView imageView的实例
     * @param bitmap Bitmap的实例
     */
    void imageLoad(ImageView imageView, Bitmap bitmap);
  }
  
  public void loadBitmap(final ImageView imageView, int id) {
    // The Handler binds to the calling thread's looper, so the caller needs a thread with one,
    // normally the UI thread.
    Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        imageView.setImageBitmap((Bitmap) msg.obj);
      }

    };
    // The resource is decoded on the calling thread; only setImageBitmap is posted through the
    // handler.
    Message msg = handler.obtainMessage(0, BitmapFactory.decodeResource(
            mContext.getResources(), id));
    handler.sendMessage(msg);
  }

  public void loadBitmap(final ImageView imageView, final User user) {
    if (user == null) {
      return;
    }

    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        imageView.setImageBitmap((Bitmap) msg.obj);
      }

    };
    // The avatar token serves as the memory-cache key, the local file name and the URL suffix.
    Bitmap bitmap = ImageCache.getInstance().get(user.getMinHeadURL());
    if (bitmap != null) {
      Message msg = handler.obtainMessage(0, bitmap);
      handler.sendMessage(msg);
    } else {
      // A null or empty token skips the lookup and download and shows the placeholder image
      // instead.
      if (user.getMinHeadURL() != null && !"".equals(user.getMinHeadURL())) {
        final String bitmapName = user.getMinHeadURL();

        // 先在本地缓存目录中查找头像文件
        File cacheDir = new File(mPath);
        File[] cacheFiles = cacheDir.listFiles();
        int i = 0;
        if (null != cacheFiles) {
          // When nothing matches, i ends equal to cacheFiles.length. For example, three files with
          // no match leave i at 3, so the download path runs.
          for (; i < cacheFiles.length; i++) {
            if (bitmapName.equals(cacheFiles[i].getName())) {
              break;
            }
          }

          if (i < cacheFiles.length) {
            Bitmap bmp = null;
            try {
              bmp = BitmapFactory.decodeStream(new FileInputStream(new File(
                  mPath + bitmapName)));
            } catch (FileNotFoundException e) {
              e.printStackTrace();
            }
            // The null check after rounding keeps an unreadable file from being cached or shown.
            // The method returns either way, so a file found here is never downloaded again.
            bmp = BitmapUtil.toRoundCornerBitmap(bmp);
            if (bmp != null && user != null && user.getMinHeadURL() != null) {
              ImageCache.getInstance().put(user.getMinHeadURL(), bmp);
              Message msg = handler.obtainMessage(0, bmp);
              handler.sendMessage(msg);
            }
            return;
          }
        }
        // 本地没有缓存时从服务器下载并保存
        new Thread() {
          @Override
          public void run() {
            // downloadingUrls blocks duplicate downloads of one URL; it is a plain HashMap checked and
            // updated from several threads without locking.
            if (!downloadingUrls.containsKey(user.getMinHeadURL())) {
              downloadingUrls.put(user.getMinHeadURL(), "");
              InputStream is = HttpUtils.getStreamFromURL(url
                  + user.getMinHeadURL());

              Bitmap bmp = BitmapFactory.decodeStream(is);
              // The entry is removed whether or not the decode worked, so a failed download is
              // tried again by a later call.
              downloadingUrls.remove(user.getMinHeadURL());
              if (bmp != null) {
                bmp = BitmapUtil.toRoundCornerBitmap(bmp);
                ImageCache.getInstance().put(user.getMinHeadURL(), bmp);

                // The image is shown and cached in memory before the disk write, so a failed write
                // still leaves it displayed.
                Message msg = handler.obtainMessage(0, bmp);
                handler.sendMessage(msg);

                File cacheDir = new File(mPath);
                if (!cacheDir.exists()) {
                  cacheDir.mkdirs();
                }
                File file = new File(mPath + user.getMinHeadURL());
                // A token that resolves outside the image directory is not written to disk, though
                // the image has already been shown.
                if (!isInsideDir(cacheDir, file)) {
                  return;
                }
                if (!file.exists()) {
                  try {
                    file.createNewFile();
                  } catch (IOException e) {
                    e.printStackTrace();
                  }
                }

                try {
                  FileOutputStream fos = new FileOutputStream(file);

                  // PNG is lossless, so the quality value of 100 has no effect on the output.
                  bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                  fos.close();
                } catch (FileNotFoundException e) {
                  e.printStackTrace();
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        }.start();
      } else {
        // A missing token shows the bundled placeholder head image through the same handler path.
        Message msg = handler
            .obtainMessage(
                0,
                BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.nopeopleheadimage));
        handler.sendMessage(msg);
      }
    }
  }
}
