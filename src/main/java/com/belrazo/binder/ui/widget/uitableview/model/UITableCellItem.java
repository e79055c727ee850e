/*
 * Holds the display state of one table cell on top of the title and subtitle from UITableItem: an
 * accessory kind, an enabled flag, a left image given as a resource id, a bitmap or a path, a
 * right image path, an id, a free tag and a checked flag. Only setLeftImgPath and setChecked,
 * besides the inherited title and subtitle setters, mark the Observable as changed, and only when
 * the value really differs. The other setters store silently. Marking changed does not reach
 * observers by itself, since Observable delivers only when notifyObservers is called afterwards.
 */
package com.belrazo.binder.ui.widget.uitableview.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class UITableCellItem extends UITableItem {

    /**
     * Starts as DISCLOSURE, so an item made with the no-argument constructor shows that accessory
     * until setAccessory changes it.
     */
    private AccessoryType accessory = AccessoryType.DISCLOSURE;

    private boolean enabled = true;

    /**
     * Zero means no resource is set, which is also the value left by the bitmap constructor.
     */
    private int resImgLeft;

    private Bitmap bitmapForImageLeft;
    
    private int id; 
    
    private String leftImgPath; 
   
    private String rightImgPath;

    private Object tag;

    private boolean checked;

    public UITableCellItem() {

    }

    /**
     * The two constructors fill only one left-image source each, so resImgLeft stays 0 here and
     * bitmapForImageLeft stays null.
     */
    public UITableCellItem(String title, AccessoryType type, int resImgLeft) {
        setTitle(title);
        accessory = type;
        this.resImgLeft = resImgLeft;
    }

    public UITableCellItem(String title, AccessoryType type, Bitmap bmpLeft) {
        setTitle(title);
        accessory = type;
        this.bitmapForImageLeft = bmpLeft;
    }

    public AccessoryType getAccessory() {
        return accessory;
    }

    public void setAccessory(AccessoryType accessory) {
        this.accessory = accessory;
    }

    public void setBitmapForImageLeft(Bitmap bmp) {
        this.bitmapForImageLeft = bmp;
    }

    public Bitmap getBitmapForImageLeft() {
        return bitmapForImageLeft;
    }

    public void setResImgLeft(int res) {
        this.resImgLeft = res;
    }

    public int getResImgLeft() {
        return resImgLeft;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

  
    public String getLeftImgPath() {
        return leftImgPath;
    }

    public void setLeftImgPath(String leftImgPath) {
        // TextUtils.equals treats two nulls as equal, so setting null over null leaves the changed
        // flag as it was.
        if (!TextUtils.equals(this.leftImgPath, leftImgPath)) {
            super.setChanged();
        }
        this.leftImgPath = leftImgPath;
    }

    public String getRightImgPath() {
        return rightImgPath;
    }

    public void setRightImgPath(String rightImgPath) {
        this.rightImgPath = rightImgPath;
    }
    
    public void setTag(Object tag) {
        this.tag = tag;
    }
    
    public Object getTag() {
        return tag;
    }
    
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // A repeated value, for example true over true, stores the same value without flagging a
        // change.
        if (this.checked != checked) {
            super.setChanged();
        }
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
