/*
 * Plain holder pairing an app's icon, display name and package name with an int preference value,
 * all public fields set by the constructor.
 */
package com.evmeto.five.rotationcontrol;

import android.graphics.drawable.Drawable;

public class LF_Modal {

    public Drawable app_icon=null;
    public String app_name=null;
    public int pref_value=0;
    public String app_packagename=null;

    public LF_Modal(Drawable app_icon,String app_name,int pref_value,String app_packagename){
        this.app_icon=app_icon;
        this.app_name=app_name;
        this.pref_value=pref_value;
        this.app_packagename=app_packagename;
    }

}
