/*
 * Shows one avatar image full screen. It reads a "token" extra, turns it into a download URL
 * through UcManager, and passes that URL to the shared ImageLoader with the display options built
 * in onCreate. Any touch on the screen closes it.
 */
package com.alritro.nest.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.nest.BasicActivity;
import com.alritro.park.R;

/**
 * 显示全屏头像界面
 */
public class PicShowActivity extends BasicActivity {

  private String token;
  private DisplayImageOptions options;// ImageLoader libra所需配置参数

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pic);
    Intent intent = getIntent();
    token = intent.getStringExtra("token");
    //头像加载所需参数赋值
    options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.nopeopleheadimage)
        .showImageOnFail(R.drawable.nopeopleheadimage)
        .showImageOnLoading(R.drawable.nopeopleheadimage)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(0)).build();
    // The same placeholder drawable is shown while loading, when loading fails and when the URI is
    // empty. The image is cached in memory and on disk, and a corner radius of 0 keeps the corners
    // square.
    ImageView iv = (ImageView) findViewById(com.cjj.R.id.image);
    //显示全屏头像
    String urlStr = UcManager.getDownloadUrl(this, token);
    ImageLoader.getInstance().displayImage(urlStr, iv, options);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Any touch event, even the first press, finishes the activity. Returning true consumes the
    // event.
    finish();
    return true;
  }

}
