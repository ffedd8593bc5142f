/*
 * Shows every launcher app on the device as a list, with each row marked by the rotation setting
 * stored for its package in the "main_rotation" preferences, and lets the user change that setting
 * from a dialog. onCreate queries the package manager, writes 0 for any package that has no stored
 * value, wraps the rows in the SetList adapter and registers Cls_brodcast, which finishes the
 * activity when system dialogs are closed. Tapping a row copies its package and value into static
 * fields and builds a dialog of eight options. Choosing an option stores a number from 0 to 7
 * under that package name, sets value and calls updateClickedAppRows, which swaps in a new row
 * object carrying the new value. The adapter, package, value and dialog are statics shared by the
 * row listener, the option listeners and the static update method, so a row must be tapped before
 * any option can act.
 */
package com.evmeto.five.rotationcontrol;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  This class will contain all the details of the installed Applications
 */
public class LF_List_Of_App extends AppCompatActivity {

    /**
     * Opened twice in onCreate with the same name and mode; SetList and the dialog also open this
     * "main_rotation" file, so they all read and write the same keys.
     */
    SharedPreferences pref;                             // shared preferences
    PackageManager pm;                                  // Package manager
    ListView listview = null;                           // List View

    // images
    ImageView img_rotate1;                              
    /**
     * img_rotateN is the radio image of dialog option N; each option handler marks its own image
     * pressed and the other seven unpressed.
     */
    ImageView img_rotate2;
    ImageView img_rotate3;
    ImageView img_rotate4;
    ImageView img_rotate5;
    ImageView img_rotate6;
    ImageView img_rotate7;
    ImageView img_rotate8;

    // button
    ImageButton img_btn_back;
    
    /**
     * Written only by getView when inflating a row fails, so it holds the last such error.
     */
    Exception exception;
    LF_Modal obj_modal;                              // MOdal class
    List<LF_Modal> modal_list = null;

    /**
     * Set from the app_box bitmap's pixel size each time a row or the dialog is built, and used as
     * both dimensions of the icon views.
     */
    int app_icon_width;                              // imagebox width
    int app_icon_height;                             // imagebox height
    
    /**
     * Holds the icon of the app processed last in onCreate's loop; each row keeps its own icon
     * reference inside its LF_Modal.
     */
    Drawable drawable = null;                   
    /**
     * Static copy of the tapped row's icon, set by the row listener just before the dialog shows
     * it.
     */
    static Drawable icon;
    Bitmap app_box;
    
    /**
     * Looked up again for each new dialog; r_layoutN carries the click handler that stores value N
     * - 1.
     */
    LinearLayout r_layout1;                         // linearlayout
    LinearLayout r_layout2;
    LinearLayout r_layout3;
    LinearLayout r_layout4;
    LinearLayout r_layout5;
    LinearLayout r_layout6;
    LinearLayout r_layout7;
    LinearLayout r_layout8;
    
    ImageView img_app_icon;                       // Image View
    /**
     * getView declares a local of the same name, and it writes this field only in its
     * inflate-failure path, where it returns it.
     */
    View view2;
    /**
     * Holds launcher activities rather than packages, so an app with two launcher activities
     * appears twice and gets two rows with the same package name.
     */
    List<ResolveInfo> installed_appList;              // List<ResolveInfo> : This will contain information of the installed app

    private static SetList obj_set_list = null;       // object of SetList
    Cls_brodcast obj_brodcast = null;             // object of Broadcast class
    /**
     * Reopened on each row tap; the eight option listeners write the chosen value through it.
     */
    private SharedPreferences pref_rotate;

    static String app_pm = "test";                // string for package name which will be clicke
    /**
     * Overwritten first with the tapped row's value and then with the chosen option's value;
     * updateClickedAppRows copies it into the rebuilt row.
     */
    static int value=0;                   // holds rotation value
    /**
     * Recreated on each row tap, so it refers to the dialog opened last; onDestroy dismisses it.
     */
    static Dialog roation_dialog;                // dialog box
    /**
     * Passed to SetList's constructor as its activity argument.
     */
    static LF_List_Of_App obj_activity;          // activity class object

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_app_list_activity);

        // MODE_MULTI_PROCESS asks the framework to recheck the file on disk when it is opened, so
        // values written by another process are picked up.
        pref = getSharedPreferences("main_rotation",MODE_MULTI_PROCESS);            // reading privious settings through sharedpreferences
        
        img_btn_back = findViewById(R.id.img_btn_back);
        listview = findViewById(R.id.listView);

        pm = this.getPackageManager();
        // Reopens the same file as above; within one process getSharedPreferences returns the same
        // object for a given name.
        pref = getSharedPreferences("main_rotation", MODE_MULTI_PROCESS);
        
        // back button click event
        img_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow starts the per-app screen without finishing this one, while
                // onBackPressed below also calls finish.
                Intent i_back = new Intent(LF_List_Of_App.this,LF_Per_App_AppActivity.class);
                startActivity(i_back);
            }
        });

        // Becomes the adapter's backing list, so the row order built here is the order on screen.
        modal_list = new ArrayList<>();

        // getting and adding the details to modal_list which will then be added to the listview
        Intent intent = new Intent(Intent.ACTION_MAIN,null);
        // Together with ACTION_MAIN, this category matches the activities a home launcher shows,
        // so only apps with a launcher entry get a row.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // This package manager is also used below by the sort comparator and by icon and label
        // loading.
        pm = getApplicationContext().getPackageManager();
        installed_appList = pm.queryIntentActivities(intent,0);

        // DisplayNameComparator orders the rows by their visible labels, not by package name.
        Collections.sort(installed_appList, new ResolveInfo.DisplayNameComparator(pm));

        if(installed_appList!=null) {
            for (ResolveInfo ri : installed_appList) {

                try {
                    String package_name = ri.activityInfo.packageName;
                    // loadIcon and loadLabel read each app's resources; an OutOfMemoryError here
                    // is caught below and that app gets no row.
                    drawable = ri.loadIcon(pm);

                    // Every listed package ends up with a key in "main_rotation": an existing
                    // value is kept and a missing one is written as 0, so later reads by package
                    // name find an entry.
                    if (pref.contains(package_name)) {
                        modal_list.add(new LF_Modal(drawable, ri.loadLabel(pm).toString(), pref.getInt(package_name, 0), ri.activityInfo.packageName));
                    } else {
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putInt(package_name, 0);
                        // apply writes in the background, so the row is added with 0 directly
                        // instead of reading the value back.
                        edit.apply();

                        modal_list.add(new LF_Modal(drawable, ri.loadLabel(pm).toString(), 0, ri.activityInfo.packageName));
                    }
                } catch (OutOfMemoryError e) {

                    // The app that ran out of memory is skipped and the loop continues with the
                    // next one.
                    System.gc();

                } catch (Exception e) {
                    // Any other failure for one app also drops only that app's row.
                    e.getStackTrace();
                }

            }

            // The adapter is kept static so that the static updateClickedAppRows can change it from
            // the dialog listeners.
            obj_set_list = new SetList(obj_activity, getApplicationContext(), modal_list);
            listview.setAdapter(obj_set_list);

            try {
                // The receiver holds this activity so that it can finish it.
                obj_brodcast = new Cls_brodcast(this);

                IntentFilter intentFilter = new IntentFilter();
                // The system sends ACTION_CLOSE_SYSTEM_DIALOGS when, for example, the Home key is
                // pressed, so the list closes when the user leaves that way.
                intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                // Registration happens only inside this branch, which is why onDestroy wraps
                // unregisterReceiver in a try.
                registerReceiver(obj_brodcast, intentFilter);
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
    }

    // replaces the list element of the clicked package with one holding the new rotation value
    public static void updateClickedAppRows() {

        // Every row is checked, not only the first match, so when one package has several launcher
        // rows all of them get the new value. Example: with rows [A, B, C] and app_pm equal to B's
        // package, at i = 1 insert gives [A, B', B, C], removing item 2 drops the old B, and [A,
        // B', C] keeps the count at 3, so the loop goes on with C at i = 2.
        for(int i=0;i<obj_set_list.getCount();i++) {

            try {

                if (app_pm.equals(obj_set_list.getItem(i).app_packagename)) {

                    // The icon and name come from the current row; only pref_value changes, taken
                    // from the static value set by the option listener.
                    obj_set_list.insert(new LF_Modal(obj_set_list.getItem(i).app_icon, obj_set_list.getItem(i).app_name, value, app_pm), i);
                    // After the insert, the old row has moved to i + 1, so that is the position
                    // removed.
                    obj_set_list.remove(obj_set_list.getItem(i + 1));

                }
            }
            catch(Exception e)
            {
                // A failure on one row leaves that row unchanged and the loop moves on.
                e.getStackTrace();
            }
        }

        // Redraws the visible rows so that the changed row shows its new indicator.
        obj_set_list.notifyDataSetChanged();

    }

    /**
     * Adds nothing to the superclass behaviour; onResume and onStop below are the same.
     */
    @Override
    public void onConfigurationChanged(Configuration newcofig) {
        super.onConfigurationChanged(newcofig);

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Fails when onCreate skipped registration or registration threw; the exception is
            // ignored so that the dialog is still dismissed below.
            unregisterReceiver(obj_brodcast);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // The static dialog is closed with the activity that showed it.
        if (roation_dialog != null) {
            roation_dialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the activity without a transition, including when
        // the broadcast receiver or onBackPressed calls finish.
        overridePendingTransition(0, 0);
    }

    // bring up the activity
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the per-app screen is then started
        // explicitly and finish is called again.
        super.onBackPressed();
        Intent i_back = new Intent(LF_List_Of_App.this,LF_Per_App_AppActivity.class);
        startActivity(i_back);
        finish();
    }

    /**
     * Draws each LF_Modal as a row with icon, name and a small rotation indicator, and opens the
     * rotation dialog when a row is tapped. As an inner class, it reaches the activity's fields
     * directly, including the shared statics.
     */
    public class SetList extends ArrayAdapter<LF_Modal> {

        Context context;
        LayoutInflater layout_inflator = null;
        LF_List_Of_App obj_activity;
        LF_List_Of_App obj_activity1 = null;
        /**
         * A single field reused by every getView call, so it refers to the holder of the row
         * handled last.
         */
        ViewHolder holder;
        private SharedPreferences prefs = null;

        /**
         * ArrayAdapter keeps the given list as its backing store, so insert and remove in
         * updateClickedAppRows also change modal_list.
         */
        public SetList(LF_List_Of_App activity, Context context, List<LF_Modal> modal_list) {

            // Resource id 0 works because getView inflates its own layout instead of relying on
            // ArrayAdapter's default text view.
            super(context, 0, modal_list);
            this.context = context;
            obj_activity1 = activity;

            prefs = context.getSharedPreferences("main_rotation", MODE_MULTI_PROCESS);
            try {

                // If this lookup throws, layout_inflator stays null, and inflating a new row then
                // throws into getView's catch.
                layout_inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            }

            catch (Exception e) {
                e.getStackTrace();
            }
        }

        /**
         * New rows are inflated and their child views cached in a ViewHolder tag; recycled rows
         * get that holder back, so findViewById runs once per row view. Every call then resizes
         * the icons, sets the name and indicator, and replaces the click listener, because a
         * recycled view may have shown another app.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view2;
            // Final so that the click listener below captures this row's model and not the
            // position.
            final LF_Modal obj_modal = getItem(position);

            if (convertView == null) {

                holder = new ViewHolder(this);
                try {

                    view2 = layout_inflator.inflate(R.layout.lf_custom_app_list, parent, false);

                }

                catch (Exception e) {

                    exception = e;

                    LF_List_Of_App.this.view2 = convertView;

                    exception.getStackTrace();

                    return LF_List_Of_App.this.view2;

                }

                convertView = view2;

                holder = new ViewHolder(this);

                holder.layout = convertView.findViewById(R.id.layout);
                holder.img_app_icon = convertView.findViewById(R.id.img_appicon);
                holder.tv_app_name = convertView.findViewById(R.id.tv_app_name);
                holder.img_rotation = convertView.findViewById(R.id.image_rotation);

                // The tag lets a recycled convertView hand back its holder without repeating
                // findViewById.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Decoded from resources on every call and used only for its pixel size. Example: a 96
            // by 96 bitmap gives both the app icon and the indicator 96 by 96 layout params.
            app_box =  BitmapFactory.decodeResource(getResources(),R.drawable.app_box);
            app_icon_width = app_box.getWidth();
            app_icon_height = app_box.getHeight();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    app_icon_width,app_icon_height);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    app_icon_width,app_icon_height);

            holder.img_app_icon.setLayoutParams(lp);
            holder.img_rotation.setLayoutParams(lp2);

            holder.img_app_icon.setImageDrawable(obj_modal.app_icon);
            holder.tv_app_name.setText(obj_modal.app_name);


            // pref_value 0 hides the indicator; 1 shows notifi_auto2, 2 to 4 show notifi_land2,
            // and 5 to 7 show notifi_port2. Visibility is set in both branches because a recycled
            // view may have been hidden for its previous row.
            if (obj_modal.pref_value == 0) {
                holder.img_rotation.setVisibility(View.GONE);
            }

            else
            {
                holder.img_rotation.setVisibility(View.VISIBLE);
            }

            if (obj_modal.pref_value == 1) {
                holder.img_rotation.setImageResource(R.drawable.notifi_auto2);
            }

            if (obj_modal.pref_value == 2 || obj_modal.pref_value == 3||obj_modal.pref_value==4) {
                holder.img_rotation.setImageResource(R.drawable.notifi_land2);
            }

            if (obj_modal.pref_value == 5 || obj_modal.pref_value == 6 || obj_modal.pref_value == 7) {
                holder.img_rotation.setImageResource(R.drawable.notifi_port2);
            }


            // Set on every call, replacing the listener left on a recycled view by its previous
            // row.
            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog and updateClickedAppRows read these statics rather than this row.
                    // They therefore hold the row tapped last, and opening another row overwrites
                    // them.
                    value = obj_modal.pref_value;
                    app_pm = obj_modal.app_packagename;

                    try {

                        // The icon travels through a static field to reach the dialog's image view
                        // below.
                        icon = obj_modal.app_icon;

                    } catch (Exception e) {

                        e.getStackTrace();
                    }

                    try {

                        // Each tap builds a new Dialog and looks up all its views again, so the
                        // activity's r_layout and img_rotate fields point at the dialog opened
                        // last.
                        pref_rotate = getSharedPreferences("main_rotation", MODE_MULTI_PROCESS);
                        roation_dialog = new Dialog(LF_List_Of_App.this);
                        // requestFeature must run before setContentView, or the window throws,
                        // which is why it comes first.
                        roation_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        roation_dialog.setContentView(R.layout.lf_dialog_rotation_app);
                        // A transparent window background means only the layout's own background
                        // is drawn around the content.
                        roation_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                        img_app_icon = roation_dialog.findViewById(R.id.img_app_icon);
                        r_layout1 = roation_dialog.findViewById(R.id.layout_1_app);
                        r_layout2 = roation_dialog.findViewById(R.id.layout_2_app);
                        r_layout3 = roation_dialog.findViewById(R.id.layout_3_app);
                        r_layout4 = roation_dialog.findViewById(R.id.layout_4_app);
                        r_layout5 = roation_dialog.findViewById(R.id.layout_5_app);
                        r_layout6 = roation_dialog.findViewById(R.id.layout_6_app);
                        r_layout7 = roation_dialog.findViewById(R.id.layout_7_app);
                        r_layout8 = roation_dialog.findViewById(R.id.layout_8_app);

                        img_rotate1 = roation_dialog.findViewById(R.id.img_rotate1_app);
                        img_rotate2 = roation_dialog.findViewById(R.id.img_rotate2_app);
                        img_rotate3 = roation_dialog.findViewById(R.id.img_rotate3_app);
                        img_rotate4 = roation_dialog.findViewById(R.id.img_rotate4_app);
                        img_rotate5 = roation_dialog.findViewById(R.id.img_rotate5_app);
                        img_rotate6 = roation_dialog.findViewById(R.id.img_rotate6_app);
                        img_rotate7 = roation_dialog.findViewById(R.id.img_rotate7_app);
                        img_rotate8 = roation_dialog.findViewById(R.id.img_rotate8_app);

                        // Uses the same size source as the list rows, so the dialog icon matches
                        // the row icon.
                        app_box =  BitmapFactory.decodeResource(getResources(),R.drawable.app_box);
                        app_icon_width = app_box.getWidth();
                        app_icon_height = app_box.getHeight();

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                app_icon_width,app_icon_height);

                        img_app_icon.setLayoutParams(lp);


                        try {
                            img_app_icon.setImageDrawable(icon);
                        }
                        catch(Exception e)
                        {
                            e.getStackTrace();
                        }

                        // Pre-marks the option for the stored value: option N stands for value N -
                        // 1, so value 3 marks img_rotate4 and leaves the other seven unpressed. A
                        // value outside 0 to 7 leaves all eight with the images from the layout.
                        if (value == 0) {

                            img_rotate1.setImageResource(R.drawable.radio_pressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                        }

                        if (value == 1) {
                            img_rotate2.setImageResource(R.drawable.radio_pressed);
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);

                        }

                        if (value == 2) {
                            img_rotate3.setImageResource(R.drawable.radio_pressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                        }

                        if (value == 3) {
                            img_rotate4.setImageResource(R.drawable.radio_pressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                        }

                        if (value == 4) {
                            img_rotate5.setImageResource(R.drawable.radio_pressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                        }

                        if (value == 5) {

                            img_rotate6.setImageResource(R.drawable.radio_pressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                        }

                        if (value == 6) {

                            img_rotate7.setImageResource(R.drawable.radio_pressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                        }

                        if (value == 7) {

                            img_rotate8.setImageResource(R.drawable.radio_pressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);

                        }

                        // Radio Buttons
                        r_layout1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                img_rotate1.setImageResource(R.drawable.radio_pressed);
                                img_rotate2.setImageResource(R.drawable.radio_unpressed);
                                img_rotate3.setImageResource(R.drawable.radio_unpressed);
                                img_rotate4.setImageResource(R.drawable.radio_unpressed);
                                img_rotate5.setImageResource(R.drawable.radio_unpressed);
                                img_rotate6.setImageResource(R.drawable.radio_unpressed);
                                img_rotate7.setImageResource(R.drawable.radio_unpressed);
                                img_rotate8.setImageResource(R.drawable.radio_unpressed);

                                // Each option follows the same order. It writes its value under the
                                // package name, then sets value, because updateClickedAppRows reads
                                // it to rebuild the row. The dialog is dismissed last.
                                SharedPreferences.Editor edit = pref_rotate.edit();
                                // The key is the package name of the tapped row, copied into
                                // app_pm by the row listener.
                                edit.putInt(app_pm, 0);
                                edit.apply();

                                value = 0;
                                // Must come after value is set, because the method copies value
                                // into the rebuilt row.
                                updateClickedAppRows();
                                // The static field keeps referring to this dialog after dismissal
                                // until the next row tap replaces it.
                                roation_dialog.dismiss();
                            }

                        });

                        r_layout2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                img_rotate2.setImageResource(R.drawable.radio_pressed);
                                img_rotate1.setImageResource(R.drawable.radio_unpressed);
                                img_rotate3.setImageResource(R.drawable.radio_unpressed);
                                img_rotate4.setImageResource(R.drawable.radio_unpressed);
                                img_rotate5.setImageResource(R.drawable.radio_unpressed);
                                img_rotate6.setImageResource(R.drawable.radio_unpressed);
                                img_rotate7.setImageResource(R.drawable.radio_unpressed);
                                img_rotate8.setImageResource(R.drawable.radio_unpressed);

                                SharedPreferences.Editor edit = pref_rotate.edit();
                                // Value 1 appears in the list as the notifi_auto2 indicator.
                                edit.putInt(app_pm, 1);
                                edit.apply();

                                value = 1;
                                updateClickedAppRows();
                                roation_dialog.dismiss();
                            }

                        });

                        r_layout3.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                img_rotate3.setImageResource(R.drawable.radio_pressed);
                                img_rotate2.setImageResource(R.drawable.radio_unpressed);
                                img_rotate1.setImageResource(R.drawable.radio_unpressed);
                                img_rotate4.setImageResource(R.drawable.radio_unpressed);
                                img_rotate5.setImageResource(R.drawable.radio_unpressed);
                                img_rotate6.setImageResource(R.drawable.radio_unpressed);
                                img_rotate7.setImageResource(R.drawable.radio_unpressed);
                                img_rotate8.setImageResource(R.drawable.radio_unpressed);

                                SharedPreferences.Editor edit = pref_rotate.edit();
                                // Values 2, 3 and 4, from this option and the next two, all show
                                // notifi_land2 in the list, although each is stored as its own
                                // number.
                                edit.putInt(app_pm, 2);
                                edit.apply();

                                value = 2;
                                updateClickedAppRows();
                                roation_dialog.dismiss();
                            }

                        });

                        r_layout4.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                img_rotate4.setImageResource(R.drawable.radio_pressed);
                                img_rotate2.setImageResource(R.drawable.radio_unpressed);
                                img_rotate3.setImageResource(R.drawable.radio_unpressed);
                                img_rotate1.setImageResource(R.drawable.radio_unpressed);
                                img_rotate5.setImageResource(R.drawable.radio_unpressed);
                                img_rotate6.setImageResource(R.drawable.radio_unpressed);
                                img_rotate7.setImageResource(R.drawable.radio_unpressed);
                                img_rotate8.setImageResource(R.drawable.radio_unpressed);

                                SharedPreferences.Editor edit = pref_rotate.edit();
                                edit.putInt(app_pm, 3);
                                edit.apply();

                                value = 3;
                                updateClickedAppRows();
                                roation_dialog.dismiss();

                            }

                        });

                        r_layout5.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                img_rotate5.setImageResource(R.drawable.radio_pressed);
                                img_rotate2.setImageResource(R.drawable.radio_unpressed);
                                img_rotate3.setImageResource(R.drawable.radio_unpressed);
                                img_rotate1.setImageResource(R.drawable.radio_unpressed);
                                img_rotate4.setImageResource(R.drawable.radio_unpressed);

                                img_rotate6.setImageResource(R.drawable.radio_unpressed);
                                img_rotate7.setImageResource(R.drawable.radio_unpressed);
                                img_rotate8.setImageResource(R.drawable.radio_unpressed);

                                SharedPreferences.Editor edit = pref_rotate.edit();
                                edit.putInt(app_pm, 4);
                                edit.apply();


                                value = 4;

                                updateClickedAppRows();

                                roation_dialog.dismiss();

                            }

                        });

                        r_layout6.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                img_rotate6.setImageResource(R.drawable.radio_pressed);
                                img_rotate2.setImageResource(R.drawable.radio_unpressed);
                                img_rotate3.setImageResource(R.drawable.radio_unpressed);
                                img_rotate1.setImageResource(R.drawable.radio_unpressed);
                                img_rotate5.setImageResource(R.drawable.radio_unpressed);
                                img_rotate4.setImageResource(R.drawable.radio_unpressed);

                                img_rotate7.setImageResource(R.drawable.radio_unpressed);
                                img_rotate8.setImageResource(R.drawable.radio_unpressed);

                                SharedPreferences.Editor edit = pref_rotate.edit();
                                // Values 5, 6 and 7 all show notifi_port2 in the list.
                                edit.putInt(app_pm, 5);
                                edit.apply();

                                value = 5;
                                updateClickedAppRows();
                                roation_dialog.dismiss();

                            }

                        });

                        r_layout7.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                img_rotate7.setImageResource(R.drawable.radio_pressed);
                                img_rotate2.setImageResource(R.drawable.radio_unpressed);
                                img_rotate3.setImageResource(R.drawable.radio_unpressed);
                                img_rotate1.setImageResource(R.drawable.radio_unpressed);
                                img_rotate5.setImageResource(R.drawable.radio_unpressed);
                                img_rotate4.setImageResource(R.drawable.radio_unpressed);
                                img_rotate6.setImageResource(R.drawable.radio_unpressed);
                                img_rotate8.setImageResource(R.drawable.radio_unpressed);

                                SharedPreferences.Editor edit = pref_rotate.edit();
                                edit.putInt(app_pm, 6);
                                edit.apply();

                                value = 6;
                                updateClickedAppRows();
                                roation_dialog.dismiss();

                            }

                        });

                        r_layout8.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                img_rotate8.setImageResource(R.drawable.radio_pressed);
                                img_rotate2.setImageResource(R.drawable.radio_unpressed);
                                img_rotate3.setImageResource(R.drawable.radio_unpressed);
                                img_rotate1.setImageResource(R.drawable.radio_unpressed);
                                img_rotate5.setImageResource(R.drawable.radio_unpressed);
                                img_rotate4.setImageResource(R.drawable.radio_unpressed);
                                img_rotate6.setImageResource(R.drawable.radio_unpressed);
                                img_rotate7.setImageResource(R.drawable.radio_unpressed);

                                SharedPreferences.Editor edit = pref_rotate.edit();
                                edit.putInt(app_pm, 7);
                                edit.apply();

                                value = 7;
                                updateClickedAppRows();
                                roation_dialog.dismiss();

                            }

                        });

                        // Reached only if every step above succeeded; any exception while building
                        // the dialog skips show, and the tap has no visible effect.
                        roation_dialog.show();
                    }
                    catch(Exception e)
                    {
                       e.getStackTrace();
                    }

                }

            });

            return convertView;
        }

        /**
         * Caches one row's child views; obj_setList records the adapter that created the holder.
         */
        class ViewHolder {
            LinearLayout layout;
            ImageView img_app_icon;
            ImageView img_rotation;
            TextView tv_app_name;

            final SetList obj_setList;


            ViewHolder(SetList setList)
            {
                obj_setList = setList;
            }
        }
    }

    /**
     * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy; it
     * finishes the activity passed to its constructor.
     */
    public class Cls_brodcast extends BroadcastReceiver
    {
        final LF_List_Of_App listApp;
        public Cls_brodcast(LF_List_Of_App listApp)
        {
            this.listApp = listApp;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // finish closes the activity with no transition and leads to onDestroy, which
            // unregisters this receiver and dismisses any open rotation dialog.
            listApp.finish();
        }
    }

}
