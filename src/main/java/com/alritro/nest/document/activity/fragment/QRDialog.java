/*
 * Frameless dialog that shows a QR code for the file passed in its arguments under the key
 * "FileBean" and closes when the code is tapped. onCreate keeps the activity as context and sets
 * the style, and onCreateView inflates the layout and finds image_qr. onActivityCreated runs after
 * both and draws a 600 by 600 code into that view.
 */
package com.alritro.nest.document.activity.fragment;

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
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.park.R;

/**
 * Description : 文件二维码对话框<br>
 */
public class QRDialog extends DialogFragment implements View.OnClickListener {

    private ImageView image_qr;
    /**
     * Activity captured in onCreate; used for the company id lookup and for the Resources of the
     * bitmap drawable.
     */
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
        // A window feature has to be requested before content is attached, which is why it is done
        // here before the inflated view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题

        View view = inflater.inflate(R.layout.dialog_document_qr, container, false);
        image_qr = (ImageView) view.findViewById(R.id.image_qr);
        image_qr.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments or without a FileBean the image view stays blank.
        if (getArguments() != null) {
            FileBean fileBean = (FileBean) getArguments().getSerializable("FileBean");
            if (fileBean != null) {
                setQRImage(context, fileBean.getId(), image_qr, 600, 600); //生成二维码图片
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_qr:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 设置QR图像
     *
     * @param context
     * @param filerId
     * @param mQRView
     * @param width
     * @param height
     */
    private void setQRImage(Context context, String filerId, ImageView mQRView, int width, int height) {
        // An empty or null id yields no code.
        if (!TextUtils.isEmpty(filerId)) {
            try {
                String tenantId = NSIMService.getInstance(context).getCompanyId();
                // The encoded text is built by ScanExpenUtils from the "/w" segment, the company
                // id and the file id, and is then logged.
                String qrStr = ScanExpenUtils.getScanUrl("/w", tenantId, filerId);
                NSMeapLogger.i("qrStr :: " + qrStr);
                Bitmap mScanImageBitmap = MultiFormatBitmap.Create2DCode(qrStr, BarcodeFormat.QR_CODE,
                        width, height);
                // Set as background rather than as image content, so the bitmap is stretched to
                // the view's bounds.
                mQRView.setBackground(bitmapToDrawable(context, mScanImageBitmap));
            } catch (Exception e) {
                // Any failure while building the code is printed, and the dialog stays open with
                // no image.
                e.printStackTrace();
            }
        }
    }

    /**
     * description: Bitmap->Drawable
     *
     * @param bitmap
     * @return
     */
    private static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        // Passing Resources lets the drawable use the display density.
        return new BitmapDrawable(context.getResources(), bitmap);
    }


}
