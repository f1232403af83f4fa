package com.ixtalor.sdjjradio.paike.imgcrop;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 裁剪信息保存类
 */
/**
 * <strong>Title : CropOption </strong>. <br>
 * <strong>Description :图片裁剪相关信息管理类</strong> <br>
 */
public class CropOption {
    /**
     * Public fields with no checks; each may stay null until the caller sets it.
     */
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
