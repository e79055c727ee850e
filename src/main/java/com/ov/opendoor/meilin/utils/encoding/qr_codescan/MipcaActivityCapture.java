package com.ov.opendoor.meilin.utils.encoding.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ov.opendoor.R;
import com.ov.opendoor.meilin.activity.OpenDoorKActivity;
import com.ov.opendoor.meilin.bean.YaoShi;
import com.ov.opendoor.meilin.utils.SharedPreUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描门禁二维码（内容为门禁设备序列号），用本小区缓存的钥匙中该门的钥匙开门
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * The camera is held only between onResume and onPause and is null at other times.
     */
    Camera camera;
    /**
     * Set on the first decoded code so that later preview frames are ignored while the screen
     * finishes.
     */
    private boolean handled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_capture);
        ((TextView) findViewById(R.id.textview_title)).setText("扫描门禁二维码");
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If opening fails, camera stays null and no preview starts.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Decodes every preview frame until one succeeds.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (handled || data == null) {
            return;
        }
        // The luminance source reads the first width×height bytes of the frame as brightness,
        // covering the full frame with no rotation.
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        }
        // Set before the beep and the result handling, so frames arriving meanwhile return early.
        handled = true;
        MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
        // MediaPlayer.create returns null when the sound cannot be prepared; the beep is then
        // skipped.
        if (beep != null) {
            beep.start();
        }
        handleResult(result.getText().trim());
    }

    /** the door screen finished itself when it opened this one: back goes back to it */
    @Override
    public void onBackPressed() {
        startActivity(doorScreen());
        finish();
    }

    /**
     * Opens the door screen in both cases and finishes this one. With a matching key it also
     * passes canjia=true and the key as sdkKey.
     */
    private void handleResult(String sncode) {
        YaoShi yaoShi = findKey(sncode);
        if (yaoShi == null) {
            Toast.makeText(this, "没有该门的钥匙", Toast.LENGTH_SHORT).show();
            startActivity(doorScreen());
        } else {
            startActivity(doorScreen().putExtra("canjia", true).putExtra("sdkKey", yaoShi));
        }
        finish();
    }

    /** the door screen of this park, as the door app opens it */
    private Intent doorScreen() {
        // community_id and community_name are read from preferences, and missing ones are passed
        // as empty strings.
        return new Intent(this, OpenDoorKActivity.class)
                .putExtra("community_id", SharedPreUtils.getString("community_id", this))
                .putExtra("community_name", SharedPreUtils.getString("community_name", this));
    }

    /** 本小区缓存的钥匙中序列号相同的一把 */
    private YaoShi findKey(String sncode) {
        // The key list is stored under the community id itself as the preference key and holds a
        // JSON reply with a return_data array.
        String cached = SharedPreUtils.getString(SharedPreUtils.getString("community_id", this), this);
        if (TextUtils.isEmpty(cached)) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(cached).getJSONArray("return_data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // The first item with the same serial wins. An item missing any of the fields read
                // here throws, which ends the search and yields null.
                if (sncode.equals(item.getString("device_sncode"))) {
                    YaoShi yaoShi = new YaoShi();
                    yaoShi.setKey_id(item.getString("key_id"));
                    yaoShi.setDoor_eq_id(item.getString("door_eq_id"));
                    yaoShi.setDoor_eq_name(item.getString("door_eq_name"));
                    yaoShi.setDevice_sncode(item.getString("device_sncode"));
                    yaoShi.setDeviceId(item.getString("deviceId"));
                    yaoShi.setSdkKey(item.getString("sdkKey"));
                    yaoShi.setIs_QRC(item.getString("is_QRC"));
                    return yaoShi;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview is attached only if the camera is already open when the surface appears.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
