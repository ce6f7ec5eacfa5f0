package com.quanolix;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimeActivity extends Activity {


    private String TAG = getClass().getName();
    private TimePicker timePicker;
    private boolean isChangeTime;

    /**
     * Default values; onCreate replaces them by splitting the stored alarm time.
     */
    private String[] arrayOfTime = new String[]{"8","31","AM"} ;
    /**
     * hour12 holds the 12-hour value after a change, while hour24 keeps the 0-23 value that
     * onDoneClick stores.
     */
    public static  int hour12=-1,hour24 = -1, minutes;
    // To decide and write morning and evening text.
    protected static String am_pm = "";


    // User want the notification or not?
    public static boolean isDone = false;
    private MyApplication myApplication;

    /*
     *
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.time);
            myApplication = MyApplication.getInstance();
            Button done_btn = (Button) findViewById(R.id.btn_Done);
            Button cancel_btn = (Button) findViewById(R.id.btn_cancel);
            done_btn.setText(R.string.done_btn);
            cancel_btn.setText(R.string.cancel_btn);


            timePicker = (TimePicker) findViewById(R.id.timePicker1);

            //Calling Calender to set Default hours And minutes.
            Calendar calendar = Calendar.getInstance();
            // These defaults from the clock are overwritten as soon as the picker reports a
            // change.
            hour12 = calendar.get(Calendar.HOUR);
            minutes = calendar.get(Calendar.MINUTE);
            am_pm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

            // The stored string must hold at least two colon-separated numbers, hour first; a
            // shorter or non-numeric one throws, the catch logs it, and the picker stays unset.
            arrayOfTime = myApplication.getAlaramTime_str().split(":");


            // setHour and setMinute exist only from API 23; older devices need the deprecated
            // setters.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                timePicker.setHour(Integer.parseInt(arrayOfTime[0]));
                timePicker.setMinute(Integer.parseInt(arrayOfTime[1]));
            } else {
                //noinspection deprecation
                timePicker.setCurrentHour(Integer.parseInt(arrayOfTime[0]));
                //noinspection deprecation
                timePicker.setCurrentMinute(Integer.parseInt(arrayOfTime[1]));

            }
            // The picker still reports hourOfDay as 0-23 in onTimeChanged even in 12-hour view.
            timePicker.setIs24HourView(false);


            timePicker
                    .setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view,
                                                  int hourOfDay, int minute) {
                            hour12 = hourOfDay;
                            hour24 = hourOfDay;
                            minutes = minute;
                            am_pm = "";
                            // 13-23 become 1-11 PM, 12 stays 12 PM, and 0-11 are AM with 0 left as
                            // 0, not 12. For example 18 becomes 6 PM.
                            if (hourOfDay > 12) {
                                am_pm = "PM";
                                hourOfDay = hourOfDay - 12;

                            } else if (hourOfDay == 12) {
                                am_pm = "PM";

                            } else if (hourOfDay < 12) {
                                am_pm = "AM";

                            }

                            TimeActivity.am_pm = am_pm;
                            TimeActivity.hour12 = hourOfDay;
                            TimeActivity.minutes = minute;

                            // Set only by a real change, so Done without touching the picker keeps
                            // the stored time.
                            isChangeTime = true;

                            Log.e(TAG, "Time: am_pm: " + am_pm);
                            Log.e(TAG, hour12 + " Time: hourOfDay: " + hourOfDay);
                            Log.e(TAG, minutes + " Time: minute: " + minute);
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }

    }


    /*
     * Close the picker when it leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels the edit: a pending change is dropped unless Done was pressed
        // first.
        finish();
    }

    /*
     * Called after {@link #onRestoreInstanceState}, {@link #onRestart}, or
     * {@link #onPause}, for your activity to start interacting with the user.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /*
     *
     * The final call you receive before your activity is destroyed. This can
     * happen either because the activity is finishing (someone called
     * {@link #finish} on it, or because the system is temporarily destroying
     * this instance of the activity to save space. You can distinguish
     * between these two scenarios with the {@link #isFinishing} method.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void onCancelClick(View view) {

        // User don't want to show notification
        if (!myApplication.isNotification()) {
            // The call only runs when notifications are already off, so it leaves the setting as
            // it was.
            myApplication.setNotification(false);
        }

        isDone = false;
        finish();
    }


    public void onDoneClick(View view) {

        if (isChangeTime) {
            // if user not do anything so need not to go further
            myApplication.setAlaramTime_str(hour24 + ":" + minutes + ":" + am_pm);
            isChangeTime = false;
        }
        // Done turns notifications on even when the time was left unchanged.
        myApplication.setNotification(true);
        isDone = true;
        finish();
    }

}
