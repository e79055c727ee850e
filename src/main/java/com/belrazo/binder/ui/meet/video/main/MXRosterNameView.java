/*
 * A horizontal row that captions a video tile with a participant's name, optionally preceded by a
 * fixed 50x50 presenter badge. setName fills the text and shows or hides the badge, and
 * updateNameColorForVideoSizie recolors the text from a size class that the caller works out.
 * getNameHeight gives the fixed row height that callers use to size or place the row.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.widget.MeetImageView;

public class MXRosterNameView extends LinearLayout {

    private TextView nameText;

    private MeetImageView presenterIcon;

    public MXRosterNameView(Context context) {
        super(context);
        initSubViews();
    }

    private void initSubViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        presenterIcon = new MeetImageView(getContext());
        presenterIcon.setImageResource(R.drawable.liveshare_presenter_indicator);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(50, 50);
        presenterIcon.setLayoutParams(lps);
        presenterIcon.setScaleType(ImageView.ScaleType.FIT_XY);

        addView(presenterIcon);

        LinearLayout.LayoutParams nameLps = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 gives the name all the width left after the badge, so a long
        // name is cut off with an ellipsis at its end and never pushes the badge out.
        nameLps.weight = 1;
        nameText = new TextView(getContext());
        addView(nameText);
        nameText.setLayoutParams(nameLps);
        nameText.setTextColor(0xffffffff);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setName(String name, boolean isPresenterOrHost) {
        nameText.setText(name);
        if(isPresenterOrHost) {
            this.presenterIcon.setVisibility(View.VISIBLE);
        }else {
            // GONE rather than INVISIBLE, so the name moves left into the 50 pixels the badge
            // would take.
            this.presenterIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 
     * @param videoSize
     *            0:small size,1:medium size,2:large size
     */
    public void updateNameColorForVideoSizie(int videoSize){
        Log.w("MXRosterNameView","updateNameColorForVideoSizie videoSize="+videoSize);
        if(videoSize==2){
            this.nameText.setTextColor(0xff00ff00);
        }else if(videoSize==1){
            this.nameText.setTextColor(0xffffffff);
        }else{
            this.nameText.setTextColor(0xffff0000);
        }
    }

    public static int getNameHeight() {
        // Matches the 50-pixel badge size set in initSubViews. Both are raw pixels and are not
        // scaled by screen density.
        return 50;
    }
}
