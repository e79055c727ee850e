package com.alritro.nest.light.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.alritro.light.model.NSMeapIntent;
import com.alritro.nest.home.activity.adapter.MyAppAdapter;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.park.R;

import java.util.List;

/**
 * Grid of apps to pick from; any item callback dismisses the dialog through onclick.
 */
public class SelectAppDialog extends Dialog implements MyAppAdapter.ItemCallback{
    private View view;
    private Context context;
    private List<AppBean> apps;
    private NSMeapIntent nsMeapIntent;
    GridView gridView;

    public SelectAppDialog(Context context) {
        super(context);
        this.context=context;
        init();
    }

    private void init(){
        this.setTitle("请选择相应应用");
        view= LayoutInflater.from(context).inflate(R.layout.dialog_light_selectapp, null);
        this.setContentView(view);
        gridView=(GridView) view.findViewById(R.id.gv);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.8);// 宽度设置为屏幕宽度的0.8
        // Height is also based on widthPixels, so the window is a square: a 1080 px wide screen
        // gives 864 x 864.
        lp.height = (int) (d.widthPixels * 0.8);// 高度设置为屏幕宽度的0.8
        dialogWindow.setAttributes(lp);
    }

    public List<AppBean> getApps() {
        return apps;
    }

    public void setApps(List<AppBean> apps) {
        this.apps = apps;
    }

    public NSMeapIntent getNsMeapIntent() {
        return nsMeapIntent;
    }

    public void setNsMeapIntent(NSMeapIntent nsMeapIntent) {
        this.nsMeapIntent = nsMeapIntent;
    }

    @Override
    public void show() {
        updateView();
        super.show();
    }

    public void updateView(){
        int numColumns=2;
        // A null or empty list keeps 2 columns; 1-2 apps give 2, 3-6 give 3, 7 or more give 4.
        if (apps!=null && apps.size()>0){
            if(apps.size()<=2){
                numColumns = 2;
            }else if(apps.size()>2 && apps.size()<=6){
                numColumns = 3;
            }else{
                numColumns = 4;
            }
        }

        gridView.setNumColumns(numColumns);
        MyAppAdapter adapter = new MyAppAdapter(context, apps, nsMeapIntent);
        adapter.setItemCallback(this);
        gridView.setAdapter(adapter);

    }

    @Override
    public void onclick() {
        dismiss();
    }
}
