package com.obvivex.betalksdk.activity;

/**
 * 
 * 图片选择界面
 *
 */
public class MultiImagePickerActivity extends com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity{
}
