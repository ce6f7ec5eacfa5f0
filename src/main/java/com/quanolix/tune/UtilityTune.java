/*
 * Keeps one shared, eagerly built instance holding per-tone state: numbered tone folders on
 * external storage, each with N.png, N.txt and optionally N.mp3, are loaded into three parallel
 * lists of note text, icon and unlocked flag. Playback uses a single MediaPlayer field, while
 * mediaPlayerStatus keeps each row's icon id, and stopPlayer restores the icon through the
 * remembered tone position. A chosen mp3 can be registered in MediaStore and made the default
 * ringtone or alarm. Notifications are built from pipe-separated messages, and ints and the alarm
 * list go to one SharedPreferences file. sharedpreferences(Context) must run before any preference
 * method, and setMainActivity before displayInfo.
 */
package com.quanolix.tune;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.quanolix.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class UtilityTune {

    //Google Ads
    public static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";// App ID

    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private String TAG = this.getClass().getName();

    /**
     * Appended to the external storage root, and every tone lives in a subfolder named after it,
     * so tone 3 resolves to root + /Android/data/quanolix/3/3.png, 3.txt and 3.mp3.
     */
    public String folderName = "/Android/data/quanolix";
    public String notifyImage = "notifyimg.png";
    public String notifyTxt = "notifytxt.txt";

    /**
     * Built when the class loads; the constructor is private, so getInstance always returns this
     * one object.
     */
    private static final UtilityTune ourInstance = new UtilityTune();
    /**
     * Set by setMainActivity and used as the Context for the confirm dialog and for setting a
     * ringtone; null until set.
     */
    private TuneActivity mainActivity;

    public long toChechUpdates = 2;

    /**
     * Shared preferences data save
     */
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;

    public int indexTuneCount = -1;
    /**
     * Filled in step by readTxtFile, one entry per loaded tone, so the same index finds a tone's
     * text, icon and unlocked flag.
     */
    public ArrayList<Bitmap> mTuneIcon = new ArrayList<>();
    public ArrayList<String> mTuneInfo = new ArrayList<>();
    public ArrayList<Boolean> isUnLocked = new ArrayList<>();

    public ArrayList<String> arrayAlarmData = new ArrayList<>();
    public Hashtable<Integer, Integer> weekDayMaping = new Hashtable<>();

    /**
     * Drawable id per row, the play or stop icon, updated by playAndPause and stopPlayer; their
     * set calls need that row index to exist already.
     */
    public ArrayList<Integer> mediaPlayerStatus = new ArrayList<>();
    public ArrayList<Integer> mp3Status = new ArrayList<>();

    public final int PLAY = 0;
    public final int STOP = 0;
    public final int LOADING = 0;
    /**
     * -1 means no row is marked as playing; playAndPause puts it back to -1 when no player exists.
     */
    public int playerPosition = -1;

    public MediaPlayer mediaPlayer;
    private boolean rt;
    /**
     * Tone last started by startMediaPlayer; stopPlayer uses it to turn that row's icon back to
     * play.
     */
    private int tonePosition;


    private UtilityTune() {

        // Key k maps to (k + 5) mod 7, so 2 goes to 0, 7 to 5 and 1 wraps to 6; the values cover 0
        // to 6 once each.
        weekDayMaping.put(1, 6);
        weekDayMaping.put(2, 0);
        weekDayMaping.put(3, 1);
        weekDayMaping.put(4, 2);
        weekDayMaping.put(5, 3);
        weekDayMaping.put(6, 4);
        weekDayMaping.put(7, 5);
    }

    public static UtilityTune getInstance() {
        return ourInstance;
    }

    public TuneActivity getMainActInstance() {
        return mainActivity;
    }

    public void setMainActivity(TuneActivity instanceMainActivity) {
        this.mainActivity = instanceMainActivity;
    }

    /**
     * Writes text to fName/fName.txt, replacing earlier content since FileWriter truncates; it
     * does not create the folder, so it relies on save having made it first.
     */
    private void writeTxtFile(String fName, String text) {

        try {

            File gpxFile = new File(Environment.getExternalStorageDirectory() + folderName + "/" + fName, fName + ".txt");
            gpxFile.createNewFile();
            BufferedWriter buf = new BufferedWriter(new FileWriter(gpxFile));
            buf.write(text);
            buf.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }


    /**
     * Writes the icon as a lossless PNG, then the note only when non-empty; the folder is created
     * here before either file, which is why the text comes after the image. An empty txt leaves
     * any older .txt file in place.
     */
    public void save(Bitmap bitmapImage, String fName, String txt) {

        FileOutputStream fos = null;

        try {

            File file_1 = new File(Environment.getExternalStorageDirectory() + folderName + "/" + fName, fName + ".png");
            if (!file_1.getParentFile().exists()) {
                file_1.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file_1);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            // Closed in finally so the stream is released even when compress throws.
            if (fos != null) {

                try {

                    fos.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        if (txt.length() > 0) {

            writeTxtFile(fName, txt);
        }
    }


    /**
     * Decodes loc/loc.png and hands the bitmap to readTxtFile, which records the tone; returns
     * false when the image is absent, decodes to null, or the text step adds nothing.
     */
    public boolean readDataFromStorage(String loc) {

        boolean read = false;

        Log.d(TAG, "readDataFromStorage fName: " + loc);

        Bitmap imageBitmap;

        try {

            File file = new File(Environment.getExternalStorageDirectory() + folderName + "/" + loc, loc + ".png");

            if (file.exists()) {

                FileInputStream in = new FileInputStream(file);
                imageBitmap = BitmapFactory.decodeStream(in);
                in.close();
                read = readTxtFile(loc, imageBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return read;
    }


    /**
     * Adds a tone to the parallel lists only when both the text file and a decoded bitmap exist.
     * Lines are joined with no separator, so "a" and "b" on two lines become "ab". Returns true
     * once the entry is added.
     */
    public boolean readTxtFile(String fName, Bitmap imageBitmap) {

        boolean read = false;

        try {

            File myFile = new File(Environment.getExternalStorageDirectory() + folderName + "/" + fName, fName + ".txt");

            if (myFile.exists() && imageBitmap != null) {

                BufferedReader br = null;
                br = new BufferedReader(new FileReader(myFile));
                String line;
                StringBuilder text = new StringBuilder("");

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }

                Log.d(TAG, "readTxtFile fName: " + fName);

                Log.d("Output", text.toString());

                mTuneInfo.add(text.toString());// Setting tone note
                mTuneIcon.add(imageBitmap);// Setting tone Icon

                br.close();
                read = true;

                // The flag is first added as false so the three lists keep one length, then set by
                // the numeric folder name; that lands on the entry just added only when fName
                // equals its index, as when "0", "1", "2" are read in order. A name past the end
                // throws IndexOutOfBoundsException, caught below after read is already true.
                isUnLocked.add(false);

                File tuneFile = new File(Environment.getExternalStorageDirectory() + folderName + "/" + fName, fName + ".mp3");

                if (tuneFile.exists()) {

                    isUnLocked.set(Integer.parseInt(fName), true); // Enable the Tune
                } else {

                    isUnLocked.set(Integer.parseInt(fName), false);  // Disable the Tune
                }
            }
        } catch (IndexOutOfBoundsException ie) {

            ie.printStackTrace();
        } catch (IOException io) {

            io.printStackTrace();
        }

        return read;
    }

    /**
     * Plays position/position.mp3: prepare blocks until the file is ready, then playback starts
     * and tonePosition is recorded. Returns false when the file is absent or setup throws.
     */
    public boolean startMediaPlayer(int position) {

        File file = new File(Environment.getExternalStorageDirectory() + UtilityTune.getInstance().folderName + "/" + position, position + ".mp3");

        if (file.exists()) {

            try {

                mediaPlayer = new MediaPlayer();

                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                tonePosition = position;

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // A tone that does not load frees its player, so no stale one is left behind.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        return false;
    }

    /**
     * Stops and frees the current player, then turns the icon at tonePosition back to play. The
     * field is nulled before the icon update, so if that update throws, the catch finds no player
     * and only logs.
     */
    public void stopPlayer() {

        try {

            if (mediaPlayer != null) {

                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                UtilityTune.getInstance().mediaPlayerStatus.set(tonePosition, R.drawable.play);
            }
        } catch (Exception e) {

            e.printStackTrace();

            if (mediaPlayer != null) {

                // reset, unlike stop, is valid in every state, also the one that made stop throw.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;

            }
        }
    }

    /**
     * Toggles the player and mirrors it in the row icon, stop while playing and play while paused.
     * A position of -1 skips the icon update; with no player the row shows play and playerPosition
     * returns to -1.
     */
    public void playAndPause(int myViewPosition) {

        if (mediaPlayer != null) {

            if (!mediaPlayer.isPlaying()) {

                mediaPlayer.start();
                if (myViewPosition != -1)
                    mediaPlayerStatus.set(myViewPosition, R.drawable.stop);
            } else {

                mediaPlayer.pause();
                if (myViewPosition != -1)
                    mediaPlayerStatus.set(myViewPosition, R.drawable.play);
            }
        } else {

            if (myViewPosition != -1)
                mediaPlayerStatus.set(myViewPosition, R.drawable.play);
            playerPosition = -1;
        }
    }


    /**
     * Opens the DailyTune preferences file once, and later calls keep the first instance. The
     * other preference methods use the field directly, so this must run before them.
     */
    public void sharedpreferences(Context context) {

        if (sharedpreferences == null)
            sharedpreferences = context.getSharedPreferences("DailyTune", context.MODE_PRIVATE);
    }

    /**
     * Returns the stored int, or -1 when the key was never written.
     */
    public int readSharePreData(String keyName) {

        if (editor == null)
            editor = sharedpreferences.edit();

        return sharedpreferences.getInt(keyName, -1);
    }

    /**
     * commit writes synchronously and the editor is kept for reuse, so each call persists its key
     * before returning.
     */
    public void writeSharePreData(String keyName, int position) {

        if (editor == null)
            editor = sharedpreferences.edit();

        editor.putInt(keyName, position);
        editor.commit();
    }

    /**
     * mainActivity must be set, since it is the dialog's context. The confirm text names the alarm
     * for every non-ringtone Type; Ok applies the tone and Cancel only dismisses.
     */
    public void displayInfo(final int position, final int Type) {

        // A ringtone is applied at once; any other type asks for confirmation first.
        if (Type == RingtoneManager.TYPE_RINGTONE) {

            setRingtone(position, Type);
        } else {

            try {

                final AlertDialog alertDialog = new AlertDialog.Builder(mainActivity)
                        .setTitle("Alert")
                        .setMessage("This tone will be your default Alarm Ringtone, Do you want to continue?")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                setRingtone(position, Type);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        })
                        .create();

                // A dialog that was just built is not yet showing, so this check passes and show
                // always runs here.
                if (!alertDialog.isShowing()) {

                    alertDialog.show();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Registers position/position.mp3 in MediaStore and makes it the default for Type. The tone's
     * note must contain "|", since the title is cut at the first one: "Rain | Calm" gives "Rain"
     * after trim.
     */
    private void setRingtone(int position, int Type) {

        final Context context = mainActivity;
        File file = new File(Environment.getExternalStorageDirectory() + folderName + "/" + position, position + ".mp3");

        if (!file.exists()) {

            Toast.makeText(context, "MP3 file is not exits !", Toast.LENGTH_SHORT).show();
            return;
        }

        String textTitle = mTuneInfo.get(position);
        textTitle = textTitle.substring(0, textTitle.indexOf("|"));

        ContentValues values = new ContentValues();

        /**
         * IS_RINGTONE
         * Used to filter ringtones from media files
         */
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, textTitle.trim());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));

        ContentResolver contentResolver = context.getContentResolver();

        // Every entry is flagged as a ringtone; the alarm flag is set only for TYPE_ALARM, and the
        // notification and music flags are always off.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, Type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // Deleting any row for the same path first keeps one MediaStore entry per file, so
            // repeated calls do not pile up duplicates.
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});

            //Inserting new
            Uri newUri = contentResolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            // Type is passed straight through as the RingtoneManager type. A failed insert is
            // reported, and the default is left as it was.
            if (newUri == null)
                throw new IllegalStateException("No media entry for " + file);
            RingtoneManager.setActualDefaultRingtoneUri(context, Type, newUri);

            // data[0] is the same title text as above, before trimming.
            String[] data = UtilityTune.getInstance().mTuneInfo.get(position).split("\\|");

            Toast.makeText(context, data[0] + " Set Successfully As " + (Type == RingtoneManager.TYPE_ALARM ? "Alarm" : "Ringtone"), Toast.LENGTH_SHORT).show();

        } catch (Throwable t) {

            // Any Throwable from the delete, the insert or the default change ends here with one
            // generic toast.
            Toast.makeText(context, "Ringtone feature is not working", Toast.LENGTH_SHORT).show();
            t.printStackTrace();
        }
    }

    public void setNotification(Context context, Bitmap bitmap, String message) {

        try {

            Intent notificationIntent = null;
            // Message layout is "x|title|body|url"; index 1 is the title, 2 the body, 3 an
            // optional link (an empty one is kept as a field). Fewer than four fields throws
            // ArrayIndexOutOfBoundsException, swallowed by the catch so no notification is shown.
            String[] data = message.split("\\|", -1);

            // A link is opened with ACTION_VIEW; with none, a tap opens this app's own launch
            // activity.
            if (data[3].length() > 0) {

                notificationIntent = new Intent(Intent.ACTION_VIEW);
                notificationIntent.setData(Uri.parse(data[3].trim()));
            } else {

                notificationIntent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
            }

            // FLAG_CANCEL_CURRENT with request code 0 replaces the pending intent of the previous
            // notification, so a tap always follows the latest message.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(contentIntent)
                    /*Set Small Icon */
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(bitmap)
                    .setTicker(data[1].trim())
                    /*Set Time */
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(data[2].trim()))
                    /*Set Title */
                    .setContentTitle(data[1].trim())
                    .setContentText(data[2].trim());

            Notification notification = builder.build();

            notification.defaults |= Notification.DEFAULT_ALL;
            // The fixed id 0 means each call replaces the notification shown before instead of
            // adding one; DEFAULT_ALL adds the default sound, vibration and lights.
            nm.notify(0, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored alarm entries split on the literal "||", or an empty list when none were
     * saved; an entry that itself contains "||" comes back as two. Pattern.quote is needed because
     * split takes a regex, where a bare "|" means alternation.
     */
    public ArrayList<String> readAlarmData() {

        if (editor == null)
            editor = sharedpreferences.edit();

        ArrayList<String> listAlarm = new ArrayList<>();

        String str = sharedpreferences.getString("AlarmData", null);

        if (str != null) {

            String[] arr = str.split(Pattern.quote("||"));
            for (String obj : arr) {

                listAlarm.add(obj);
            }
        }

        return listAlarm;
    }

    /**
     * Joins arrayAlarmData with "||" into one preference string, the format readAlarmData splits.
     */
    public void saveAlarmData() {

        if (editor == null)
            editor = sharedpreferences.edit();

        int len = arrayAlarmData.size();
        String alarm = "";

        if (len > 0) {

            for (int index = 0; index < len; index++) {

                alarm += arrayAlarmData.get(index) + "||";
            }

            // Drops the trailing separator, e.g. ["a","b"] builds "a||b||" and stores "a||b". An
            // empty list removes the stored value.
            editor.putString("AlarmData", alarm.substring(0, alarm.lastIndexOf("||")));
            editor.commit();
        } else {
            editor.remove("AlarmData");
            editor.commit();
        }
    }
}
