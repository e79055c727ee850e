/*
 * Shows an app's key as a QR code in a frameless dialog that closes when the code is tapped. The
 * AppBean arrives as a Serializable argument under KEY_APP_BEAN. Once the activity exists, the
 * bean's key is appended to a fixed URL prefix, encoded with ZXing and set as the image
 * background.
 */
package com.alritro.nest.market.view;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatBitmap;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.park.R;

/**
 * 显示应用二维码的Dialog
 */
public class AppQRDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Same string as Constants.APPKEY, though here it keys a whole serialized AppBean, not a key
     * string.
     */
    public static final String KEY_APP_BEAN = "appkey";

    private ImageView image_qr;

    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.QRDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the content view is attached, which is why
        // it runs ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_app_qr, container, false);
        image_qr = (ImageView) view.findViewById(R.id.image_qr);
        image_qr.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getArguments() != null){
            AppBean appBean = (AppBean) getArguments().getSerializable(KEY_APP_BEAN);
            if(appBean != null){
                // A 600 by 600 pixel bitmap is requested. With no arguments or no bean, the image
                // stays empty.
                setQRImage(context, appBean.getAppKey(), image_qr, 600, 600);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_qr:
                this.dismiss();
                break;
        }
    }

    private void setQRImage(Context context, String filerId, ImageView mQRView, int width, int height) {
        // An empty or null key skips encoding. Encoding errors are printed and leave the image
        // without a QR background.
        if (!TextUtils.isEmpty(filerId)) {
            try {
                Bitmap bitmap = MultiFormatBitmap.Create2DCode("http://market.example/a/" + filerId, BarcodeFormat.QR_CODE, width, height);
                mQRView.setBackground(bitmapToDrawable(context, bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        // Passing the context's resources lets the drawable scale for the screen density.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
