/*
 * Drives the auto wallpaper change settings and the credit, share and privacy rows. A click on the
 * auto change row first needs storage permission, then flips the stored on/off flag that is read
 * through WallpaperLoader. Turning it off cancels the alarm and disables the Receiver component.
 * Turning it on opens a full-screen dialog that collects hours, minutes and a wallpaper source.
 * Its Done button stores those values, sets an alarm for ChangeWallpaperReceiver and enables
 * Receiver. The checkbox only mirrors the stored flag: every path that changes one also changes
 * the other, except that the flag is set true only by Done.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.WallpaperLoader;

import com.obdavel.pokeminimalwallpaper.sample.receiver.ChangeWallpaperReceiver;
import com.obdavel.pokeminimalwallpaper.sample.receiver.Receiver;

import java.lang.reflect.Method;

/**
 * Settings screen of the app.
 * User can set the source of the auto wallpaper change
 * User can set the auto wallpaper change time in hours and minutes
 * After opening the activity it will check whether the auto wallpaper change is stored or not.
 * The check box is switched with a click on its layout
 * Still available credit and share the app
 *
 */

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows the stored auto change flag. It is ticked as soon as the dialog opens and unticked
     * again by each way of leaving the dialog without Done.
     */
    CheckBox onOffCheckBox;
    ImageView backButton;

    RelativeLayout creditLayout, shareLayout;
    TextView heading1, heading2, desc1, desc2;
    /*
    For auto wallpaper change
     */
    int wallpaperOption = 0;

    /**
     * A new Dialog is built on every call to showAutoWallpaperDialog. Its listeners read this
     * field, so they always act on the dialog that is currently open.
     */
    private Dialog autoWallpaperDialog;

    /**
     * Init the views of xml
     */
    private void initViews() {

        backButton = findViewById(R.id.imgBack);
        heading1 = findViewById(R.id.txtHeading1);
        heading2 = findViewById(R.id.txtHeading2);
        desc1 = findViewById(R.id.txtDesc1);
        desc2 = findViewById(R.id.txtDesc2);
        onOffCheckBox = findViewById(R.id.chkOnOff);
        creditLayout = findViewById(R.id.layoutCredit);
        shareLayout = findViewById(R.id.layoutShare);

        // The checkbox starts from the stored flag. Clicks are taken by the whole
        // autochangewallpaper_layout row, which is how the checkbox gets switched.
        boolean autoChange = WallpaperLoader.isAutoChange(this);
        onOffCheckBox.setChecked(autoChange);

        backButton.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        findViewById(R.id.autochangewallpaper_layout).setOnClickListener(this);
        findViewById(R.id.layout_privacy).setOnClickListener(this);


    }

    /*
    Show the dialog for auto wallpaper change
     */
    private void showAutoWallpaperDialog() {
        // Reset so each dialog needs a new source choice. Done refuses to save while this is still
        // 0.
        wallpaperOption = 0;
        autoWallpaperDialog = new Dialog(this);
        autoWallpaperDialog.setContentView(R.layout.layout_dialog_autowallpaper);
        // Cancelling by back or by an outside touch reaches the listener below. The stored flag is
        // still false at that point, because only Done sets it true, so only the checkbox needs
        // undoing.
        autoWallpaperDialog.setCancelable(true);

        autoWallpaperDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onOffCheckBox.setChecked(false);
            }
        });
        TextView cancel = autoWallpaperDialog.findViewById(R.id.txtCancel);
        TextView done = autoWallpaperDialog.findViewById(R.id.txtDone);
        View parentLayout = autoWallpaperDialog.findViewById(R.id.parentLayoutInAutoChange);
        // The parent layout fills the dialog window, so a tap anywhere around the inner panel
        // lands here. It unticks the box, stores false and closes the dialog.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoWallpaperDialog != null && autoWallpaperDialog.isShowing()) {
                    onOffCheckBox.setChecked(false);
                    WallpaperLoader.setAutoChange(SettingActivity.this, false);
                    autoWallpaperDialog.dismiss();
                }
            }
        });
        View innerLayout = autoWallpaperDialog.findViewById(R.id.innerLayoutInAutoChange);
        // consumes clicks so that only clicks outside the inner layout dismiss the dialog
        innerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        final EditText editHours = autoWallpaperDialog.findViewById(R.id.edtHours);
        final EditText editMinute = autoWallpaperDialog.findViewById(R.id.edtMinutes);
        // The fields are pre-filled with the last stored hours and minutes.
        editHours.setText(WallpaperLoader.getHours(this) + "");
        editMinute.setText(WallpaperLoader.getMinute(this) + "");
        RadioGroup optionRadioGroup = autoWallpaperDialog.findViewById(R.id.groupWallpaper);
        if (WallpaperLoader.getHours(this) != 100 && WallpaperLoader.getMinute(this) != 100) {
            editHours.setText(WallpaperLoader.getHours(this) + "");
            editMinute.setText(WallpaperLoader.getMinute(this) + "");
        }

        /*
        Setup the options
         */
        optionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves wallpaperOption unchanged.
                switch (checkedId) {
                    case R.id.radioSD:
                        // wallpapers from storage
                        wallpaperOption = 2;
                        break;

                    case R.id.radioFav:
                        // wallpapers from favourites
                        wallpaperOption = 1;
                        break;

                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hours = editHours.getText().toString();
                String minute = editMinute.getText().toString();
                Toast toast = null;
                // The checks run in order: both fields filled, then hours, then minutes, then a
                // source chosen. Only the first failing check shows its message. For example, "5"
                // and "75" pass the first two checks and show minutes_msg.
                if (hours.length() > 0 && minute.length() > 0) {

                    int hour = Integer.parseInt(hours);
                    int min = Integer.parseInt(minute);
                    // Hours may be 0 to 1000 and minutes 0 to 60, both inclusive. This caps the
                    // delay at 1000 h 60 min.
                    if (hour >= 0 && hour <= 1000) {
                        if (min >= 0 && min <= 60) {
                            if (wallpaperOption != 0) {

                                // These values are stored before scheduleWallpaperChange runs,
                                // because that method reads hours and minutes back from
                                // WallpaperLoader rather than taking them as arguments.
                                WallpaperLoader.setHours(SettingActivity.this, hour);
                                WallpaperLoader.setMinute(SettingActivity.this, min);
                                WallpaperLoader.setOptions(SettingActivity.this, wallpaperOption);

                                scheduleWallpaperChange();
                                autoWallpaperDialog.dismiss();
                                // This is the only place in the file that sets the flag to true.
                                WallpaperLoader.setAutoChange(SettingActivity.this, true);

                                toast = Toast.makeText(SettingActivity.this, R.string.done, Toast.LENGTH_LONG);

                            } else {
                                toast = Toast.makeText(SettingActivity.this, getResources().getString(R.string.set_wall_option), Toast.LENGTH_LONG);
                            }


                        } else {
                            toast = Toast.makeText(SettingActivity.this, getResources().getString(R.string.minutes_msg), Toast.LENGTH_LONG);
                        }

                    } else {
                        toast = Toast.makeText(SettingActivity.this, getResources().getString(R.string.hours_msg), Toast.LENGTH_LONG);
                    }

                } else {
                    toast = Toast.makeText(SettingActivity.this, getResources().getString(R.string.all_fill_val_msg), Toast.LENGTH_LONG);
                }
                // Every branch above assigns toast, so exactly one message is shown per Done
                // click.
                toast.show();

            }
        });
        // Unlike the cancel listener, this stores false explicitly as well as unticking the box.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOffCheckBox.setChecked(false);
                WallpaperLoader.setAutoChange(SettingActivity.this, false);
                autoWallpaperDialog.dismiss();

            }
        });

        try {

            // The transparent background lets only the layout's own panel show. Any failure here
            // or below is swallowed, and the dialog then keeps its default look or size.
            Window window = autoWallpaperDialog.getWindow();
            try {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
            }
            autoWallpaperDialog.setCancelable(true);
            autoWallpaperDialog.show();
            // The window is stretched to the whole screen so that the parent layout covers it and
            // can catch taps outside the inner panel.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(autoWallpaperDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            autoWallpaperDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }


    }

    /**
     * When user set the option to auto wallpaper change it will schedule the time for the wallpaper change
     */
    private void scheduleWallpaperChange() {

        // Gets the full screen size in pixels and stores it through WallpaperLoader before the
        // alarm is set.
        Display display = getWindowManager().getDefaultDisplay();
        int width = 0, height = 0;
        // On API 17 and later, getRealMetrics reports the whole display, including system bar
        // areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            width = realMetrics.widthPixels;
            height = realMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 14 to 16 the raw size is read by reflection. If that fails, the app falls
            // back to getWidth and getHeight.
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                width = (Integer) mGetRawW.invoke(display);
                height = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                width = display.getWidth();
                height = display.getHeight();
            }
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        WallpaperLoader.setScreenHeight(SettingActivity.this, height);
        WallpaperLoader.setScreenWidth(SettingActivity.this, width);

        // cancelWallpaperChange uses the same request code and the same receiver Intent. The
        // PendingIntent built there therefore matches this one, which is what lets it be
        // cancelled.
        int pendingId = 125897;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent appInvokerIntent = new Intent(this, ChangeWallpaperReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), pendingId, appInvokerIntent, 0);

        // Converts the delay to milliseconds. For 2 h 30 min: 2*3,600,000 + 30*60,000 = 9,000,000
        // ms. The 60L makes the hours term long, since 1000 h is 3.6e9 ms and would not fit in an
        // int. The minute term stays at or under 3,600,000.
        long time = WallpaperLoader.getHours(this.getApplicationContext()) * 60L * 60 * 1000 + WallpaperLoader.getMinute(this.getApplicationContext()) *60 * 1000;

        // From KitKat on, set() may be delivered late, so setExact is used to fire at the chosen
        // time. ELAPSED_REALTIME counts from boot and does not wake a sleeping device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + time, pendingIntent);
        }
        // Receiver is enabled here and disabled in cancelWallpaperChange. DONT_KILL_APP keeps the
        // running app alive while the state changes.
        ComponentName receiver = new ComponentName(this, Receiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    }

    /**
     * Cancels the scheduled wallpaper change and disables the receiver
     */
    private void cancelWallpaperChange() {
        int requestID = 125897;
        Intent appInvokerIntent = new Intent(this, ChangeWallpaperReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), requestID, appInvokerIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        try {
            // Any exception from cancel is ignored, so Receiver is still disabled below.
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
        }

        ComponentName receiver = new ComponentName(this, Receiver.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    }

    /*
      checks for the permission of storage and return the boolean value
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkStoragePermission() {
        // Below API 23 storage permission is granted at install, so the method returns true.
        // Otherwise it asks for the permission and returns false. The answer arrives later in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Request code 1. onRequestPermissionsResult does not check it.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {


            case R.id.imgBack:
                onBackPressed();

                break;

            case R.id.autochangewallpaper_layout:
                // Without the permission nothing toggles now. The toggle is repeated from
                // onRequestPermissionsResult if the user grants it.
                if (!checkStoragePermission()) {
                    break;
                }
                // The toggle follows the stored flag, not the checkbox.
                if (WallpaperLoader.isAutoChange(this)) {
                    WallpaperLoader.setAutoChange(SettingActivity.this, false);
                    onOffCheckBox.setChecked(false);
                    cancelWallpaperChange();

                } else {
                    showAutoWallpaperDialog();
                    // The box is ticked before Done is pressed. Cancel, Cancel-button or
                    // outside-tap paths untick it again.
                    onOffCheckBox.setChecked(true);
                }
                break;
            case R.id.layoutCredit:

                intent = new Intent(this, CreditActivity.class);

                startActivity(intent);

                break;

            case R.id.layoutShare:
                try {
                    final String appPackageName = getApplicationContext().getPackageName();

                    // The shared link is the google_play string with the package name appended.
                    final String applink = getResources().getString(R.string.google_play) + appPackageName;

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "\n" + "Try out this awesome App!" + "\n\n" + applink
                                    + "\n\n");
                    // Any exception from building or starting the chooser is swallowed silently.
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception e) {
                }
                break;
            case R.id.layout_privacy:
                intent = new Intent(this, PrivacyPolicyActivity.class);

                startActivity(intent);

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // initViews calls findViewById, so it must run after setContentView.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The requestCode is not checked, because the only request made here is the storage
        // request from the auto change row. On grant it repeats that row's toggle. An interrupted
        // request delivers no results and counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (WallpaperLoader.isAutoChange(this)) {
                WallpaperLoader.setAutoChange(SettingActivity.this, false);
                onOffCheckBox.setChecked(false);
                cancelWallpaperChange();

            } else {
                showAutoWallpaperDialog();
                onOffCheckBox.setChecked(true);

            }
        } else {
            // On denial the stored flag and the checkbox are left as they were.
            Toast.makeText(SettingActivity.this, "Permission denied", Toast.LENGTH_SHORT).show();
        }


    }


}
