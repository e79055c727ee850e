/*
 * Lets the user flip three stored boolean settings, kept through SharedPreUtils under the keys
 * "cankaimen", "canshengyin" and "canzhendong", each read with a default of true. onCreate looks
 * up the views, shows each setting's current state as an icon (ico41h for true, ico41 for false),
 * then wires the clicks. Each click on a toggle reads the stored value again, writes its inverse
 * and swaps the icon to match.
 */
package com.ov.opendoor.meilin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ov.opendoor.R;
import com.ov.opendoor.meilin.utils.SharedPreUtils;

public class ZhinengshebeiSettingActivity extends Activity implements View.OnClickListener {

    private ImageView back;
    private ImageView img1;
    private ImageView img3;
    private ImageView mImg2;
    private boolean mCankaimen;
    private boolean mCanshengyin;
    private boolean mCanzhendong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhinengshebeisetting_activity);
        // init must run before setListener, because setListener calls methods on the views that
        // init looks up and would fail on null fields otherwise.
        init();
        setListener();
    }

    private void setListener() {
        back.setOnClickListener(this);
        img1.setOnClickListener(this);
        img3.setOnClickListener(this);
        mImg2.setOnClickListener(this);
    }

    private void init() {
        mCankaimen = SharedPreUtils.getBoolean("cankaimen", true, this);
        mCanshengyin = SharedPreUtils.getBoolean("canshengyin", true, this);
        mCanzhendong = SharedPreUtils.getBoolean("canzhendong", true, this);
        back = (ImageView) findViewById(R.id.back);
        img1 = (ImageView) findViewById(R.id.img1);
        // img2 is tied to the "canzhendong" key, while img3 below is tied to "canshengyin", so the
        // view ids do not follow the key order.
        mImg2 = (ImageView) findViewById(R.id.img2);
        if (mCankaimen) {
            img1.setImageResource(R.mipmap.ico41h);
        } else {
            img1.setImageResource(R.mipmap.ico41);
        }
        img3 = (ImageView) findViewById(R.id.img3);
        if (mCanshengyin) {
            img3.setImageResource(R.mipmap.ico41h);
        } else {
            img3.setImageResource(R.mipmap.ico41);
        }
        if (mCanzhendong) {
            mImg2.setImageResource(R.mipmap.ico41h);
        } else {
            mImg2.setImageResource(R.mipmap.ico41);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img1) {
            // The stored value is read again rather than trusting the field, so the toggle always
            // inverts what is saved. For example, stored true (or absent) writes false and shows
            // ico41.
            mCankaimen = SharedPreUtils.getBoolean("cankaimen", true, this);
            if (mCankaimen) {
                SharedPreUtils.putBoolean("cankaimen", false, this);
                img1.setImageResource(R.mipmap.ico41);
            } else {
                SharedPreUtils.putBoolean("cankaimen", true, this);
                img1.setImageResource(R.mipmap.ico41h);
            }
        } else if (id == R.id.img3) {
            mCanshengyin = SharedPreUtils.getBoolean("canshengyin", true, this);
            if (mCanshengyin) {
                SharedPreUtils.putBoolean("canshengyin", false, this);
                img3.setImageResource(R.mipmap.ico41);
            } else {
                SharedPreUtils.putBoolean("canshengyin", true, this);
                img3.setImageResource(R.mipmap.ico41h);
            }
        } else if (id == R.id.img2) {
            mCanzhendong = SharedPreUtils.getBoolean("canzhendong", true, this);
            if (mCanzhendong) {
                SharedPreUtils.putBoolean("canzhendong", false, this);
                mImg2.setImageResource(R.mipmap.ico41);
            } else {
                SharedPreUtils.putBoolean("canzhendong", true, this);
                mImg2.setImageResource(R.mipmap.ico41h);
            }
        } else if (id == R.id.back) {
            // Nothing needs saving here, since every toggle is written as soon as it is clicked.
            finish();
        }
    }
}
