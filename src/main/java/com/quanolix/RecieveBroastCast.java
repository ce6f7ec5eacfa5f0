/*
 * Handles incoming broadcasts by their action. "AlarmRepeat" builds and posts the day's tip
 * notification, "Clicked" opens either the store listing or DailyActivity, and any other action
 * re-arms the alarm through MyApplication. The tip comes from the item_details list shared on
 * MyApplication, indexed by the day count that DailyActivity holds after calCulateDays runs. A
 * default message replaces an empty tip. The notification is posted only when the user's
 * notification setting is on.
 */
package com.quanolix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.db.DataBaseHelper;

/*
Notification
---------------
 */
public class RecieveBroastCast extends BroadcastReceiver {


    /*
    * Handles the daily alarm and notification click broadcasts.
    */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The outer try wraps every branch, so any exception is printed and swallowed and the
        // receiver returns without crashing.
        try {
            MyApplication mMyApplication = MyApplication.getInstance();
            if (intent.getAction() != null && intent.getAction().equals("AlarmRepeat")){
                String currentTips = "";
                try {
                    Log.e("onReceive", "onReceive before CalCulateDays(): ");
                    DailyActivity mDailyActivity = new DailyActivity();
                    mDailyActivity.calCulateDays(context, false);
                    Log.e("onReceive", "onReceive after CalCulateDays(): ");
                    //Here we need also check String list is empty or not.
                    if (mMyApplication.item_details.size() == 0) {
                        DataBaseHelper db = DataBaseHelper.getInstance(context);
                        db.opendatabase();
                        Log.e("onReceive", "  onReceive opendatabase: ");
                        // The index wraps around the stored tips. With diffDays 10 and
                        // total_record 7, (10 - 1) % 7 picks index 2, and diffDays 1 picks index
                        // 0.
                        currentTips = mMyApplication.item_details.get((mDailyActivity.diffDays - 1) % mMyApplication.total_record);
                        Log.d("onReceive", "item_details==0: " + currentTips);
                    } else {
                        Log.d("onReceive", "onReceive item_details>0: ");
                        currentTips = mMyApplication.item_details.get((mDailyActivity.diffDays - 1) % mMyApplication.total_record);
                        Log.d("onReceive", "item_details>0: " + currentTips);
                    }
                } catch (Exception e) {
                    // A failure here only shows a toast and logs. currentTips stays empty, and the
                    // notification is still built below with the fallback text.
                    Toast.makeText(context, "onReceive: " + e, Toast.LENGTH_LONG).show();
                    Log.e("onReceive", "Exception onReceive(): " + e);
                    e.printStackTrace();
                }
                // Tapping the notification opens this app's launcher activity. FLAG_CANCEL_CURRENT
                // on request code 0 replaces any earlier pending intent, so the newest one is
                // used.
                Intent notificationIntent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Resources res = context.getResources();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                builder.setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(res,
                                mMyApplication.getApp_icon()))
                        .setTicker(mMyApplication.getApplicationName().replace("_", " "))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(mMyApplication.getApplicationName().replace("_", " "));
                // An empty tip, whether the list entry was empty or the lookup above failed, is
                // replaced by the master's default message.
                if (currentTips.length() == 0)
                    currentTips = "Master " + MyApplication.getInstance().getMastername() + "'s words of wisdom for today are...";
                builder.setContentText(currentTips);

                Notification n = builder.build();
                n.defaults |= Notification.DEFAULT_ALL;
                //Show notification only user allow for that..
                if (mMyApplication.isNotification()) {
                    // The fixed id 0 makes each new notification replace the previous one instead
                    // of stacking.
                    nm.notify(0, n);
                }

            } else if (intent.getAction() != null && intent.getAction().equals("Clicked")){
                // The flag defaults to false when absent, so a click without it opens
                // DailyActivity.
                boolean launchplaystore= intent.getExtras().getBoolean("launchplaystore");
                if (launchplaystore){
                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                    playStoreIntent.setData(Uri.parse("market://details?id="+context.getPackageName()));
                    playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(playStoreIntent);
                }else {
                    Intent intentone = new Intent(context.getApplicationContext(), DailyActivity.class);
                    // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP
                    // reuses an existing DailyActivity and drops the activities above it.
                    intentone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intentone);
                }
            } else {
                // Any other action, or a missing one, re-arms the daily alarm.
                mMyApplication.setAlaram(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
