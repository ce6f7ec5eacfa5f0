/*
 * Hosts the tune screen as two swipeable tabs, one listing every downloaded tune and one planning
 * a tune for each of the seven days. onCreate loads the seven planner entries from shared
 * preferences, asks for storage permissions and starts the download service, then builds the
 * pager. Each tab's fragment writes its list view, adapter and placeholder image back into this
 * activity's fields, and the broadcast receiver and dialogs later work through those fields. The
 * planner list lives in memory while the activity runs and is written back to preferences in
 * onStop. Setting a device ringtone can wait on the system write-settings screen; the chosen tune
 * is finished in onResume.
 */
package com.quanolix.tune;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanolix.MyApplication;
import com.quanolix.R;
import com.quanolix.ShowInterstitialAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TuneActivity extends AppCompatActivity
{


    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private String TAG = this.getClass().getName();

    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_CODE_WRITE = 2;
    private ListView listView;
    private UtilityTune mUtilityTune;
    private LayoutInflater inflater;
    public TuneAllAdapter mTuneAllAdapter;
    private TunePlanAdapter mTunePlanAdapter;
    private int noOfPermissionsNeeded;
    /**
     * Holds two titles, one per pager page, indexed by tab position.
     */
    private String[] tabTitles = new String[]{"All Tunes", "Tune Planner"};

    /*
     * To update tune
     */
    private UpdateTunesReceiver mUpdateTuneReceiver; // BroadCastReceiver
    /**
     * Holds each fragment's placeholder image in the order the fragments were created: the All
     * Tunes image first, then the planner image. showDialog reads index 1 and the receiver reads
     * index 0, so both rely on that order.
     */
    private ArrayList<ImageView> defaultImage = new ArrayList<ImageView>();
    /**
     * Seven planner slots, one per day in the order the day dialog lists them (index 0 is Monday).
     * Each holds a tune index; the rest of the class treats -1 as a day with no tune.
     */
    private ArrayList<Integer> arrayTunePlanner = new ArrayList<Integer>();
    private SectionsPagerAdapter mSectionsPagerAdapter; //main adapter
    private ViewPager mViewPager;   //viewpager
    private TabLayout tabLayout; //tab layout
    public ProgressBar progress_view;
    /**
     * Ringtone request held while the user is on the write-settings screen. -1 in either field
     * means nothing is pending.
     */
    private int selectedTone = -1;
    private int ringToneType = -1;
    private LinearLayout allTunesLayout;
    private AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tune_main);

        // Kept for DaysAdapter, which showDialog builds later.
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        mUtilityTune = UtilityTune.getInstance();
        // Must run before readSharePreData below, which reads through the same utility.
        mUtilityTune.sharedpreferences(TuneActivity.this);


            /*
             * read tune planner selected tunes from sharedpreference on start of activity
             */
        mTunePlanAdapter = null;
        mTuneAllAdapter = null;
        // Keys are the day indexes as strings, "0" to "6", the same keys onStop and showDialog
        // write.
        arrayTunePlanner = new ArrayList<Integer>();
        for (int i = 0; i < 7; i++) {
            arrayTunePlanner.add(mUtilityTune.readSharePreData("" + i));
        }

        // When a permission is still missing, the service is started from
        // onRequestPermissionsResult instead.
        if (checkAndRequestPermissions()) {
            // carry on the normal flow, as the case of  permissions  granted.
            startTuneDwnloadService();
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        //Number of pages to retain on either side of the current page in the view hierarchy in an idle state. Pages beyond this limit will be recreated from the adapter when needed.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // With only two pages, a limit of one keeps both fragments alive, so both adapters and
        // both placeholder images exist once the pager is set up.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        //tab layout
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The first colour is for unselected tabs, the second for the selected tab.
        tabLayout.setTabTextColors(Color.rgb(196, 148, 124), Color.rgb(255, 255, 255));
        tabLayout.setSelected(true);
        // Tab labels come from getPageTitle at this point; createTabIcons then replaces them with
        // styled custom views, so it must run after this call.
        tabLayout.setupWithViewPager(mViewPager, true);
        tabLayout.setMeasureAllChildren(true);
        tabLayout.setWillNotDraw(false);
        // custom views of tabs
        createTabIcons();
        mSectionsPagerAdapter.notifyDataSetChanged();

    }
    /**
     * Guarded by isMyServiceRunning so a second visit to the screen does not start the service
     * again while it is still running.
     */
    private void startTuneDwnloadService()
    {
        // download or update updated information about tone
        if (!isMyServiceRunning(DownloadTuneInfo.class))
        {
            Intent i = new Intent(TuneActivity.this, DownloadTuneInfo.class);
            startService(i);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        // Walks every service the system reports as running and matches on the fully qualified
        // class name. It returns on the first match and returns false when nothing matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }

        return false;
    }



    /**
     * Shows an interstitial and then closes the screen.
     */
    public void onMenuSlide(View v) {
        ShowInterstitialAds.getInstance().showInterstitial();
        finish();
    }

    // custom tab views with font
    private void createTabIcons() {
        // Loads the font from assets on each call. Both tabs use the same inflated layout and
        // differ only in their text.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-SemiBold.ttf");
        TextView tv1 = (TextView) LayoutInflater.from(this).inflate(R.layout.tune_custom_tab, null);
        tv1.setTypeface(myTypeface);
        tv1.setText(tabTitles[0]);
        // getTabAt only returns a tab after setupWithViewPager has created the tabs, which is why
        // onCreate calls this after that setup.
        tabLayout.getTabAt(0).setCustomView(tv1);

        TextView tv2 = (TextView) LayoutInflater.from(this).inflate(R.layout.tune_custom_tab, null);
        tv2.setTypeface(myTypeface);
        tv2.setText(tabTitles[1]);
        tabLayout.getTabAt(1).setCustomView(tv2);
    }

    @Override
    public void onBackPressed() {

        // The activity is already finishing when the interstitial is requested.
        super.onBackPressed();

        ShowInterstitialAds.getInstance().showInterstitial();
    }




    /*
     * Register the BroadCast receiver to update the tuneList  with  updated sateus
     */
    private void registerTuneReceiver()
    {
        // Matches only broadcasts carrying the PROCESS_RESPONSE action in the default category.
        IntentFilter mStatusIntentFilter = new IntentFilter(UpdateTunesReceiver.PROCESS_RESPONSE);

        mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // A new receiver is made on every resume; onPause unregisters the current one, so tune
        // updates arrive only while the screen is in the foreground.
        mUpdateTuneReceiver = new UpdateTunesReceiver();
        // Registers the DownloadStateReceiver and its intent filters
        registerReceiver(mUpdateTuneReceiver, mStatusIntentFilter);

    }

    /**
     * onStart()
     */
    protected void onStart()
    {

        super.onStart();

        // onDestroy sets this field to null, so it is fetched again here before the utility is
        // handed this activity.
        if (mUtilityTune == null)
            mUtilityTune = UtilityTune.getInstance();

        mUtilityTune.setMainActivity(this);
    }

    /**
     * onResume()
     */
    protected void onResume()
    {

        super.onResume();

        registerTuneReceiver();

        // Completes a ringtone request that setDeviceRingeTone left pending. For example, choosing
        // tune 4 as type 1 without write access stores 4 and 1 and opens settings; once access is
        // granted and the user comes back, this calls displayInfo(4, 1) and clears both fields so
        // it runs only once.
        if (selectedTone != -1 && ringToneType != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(TuneActivity.this)) {
            mUtilityTune.displayInfo(selectedTone, ringToneType);
            selectedTone = -1;
            ringToneType = -1;
        }

        // Subscribers lose the banner for good: the view is destroyed and hidden. Everyone else
        // has it resumed to match the pause in onPause.
        if (MyApplication.getInstance().getSharedPreferences().getBoolean("IsSubscriptionDone", false)) {
            if(adView!=null)
            {
                adView.destroy();
                adView.setVisibility(View.GONE);
            }
        }
        else {
            if (adView != null) {
                adView.resume();
            }
        }
        // The All Tunes adapter exists only after its fragment has built its view, so this is
        // skipped on the first resume if that has not happened yet.
        if (mTuneAllAdapter != null)
        {
            mUtilityTune.playAndPause(UtilityTune.getInstance().playerPosition);
        }
    }

    /**
     *onStop()
     */
    protected void onStop()
    {
        super.onStop();

            /*
             * write tune planner selected tunes in sharedpreference on stop of activity
             */
        for (int i = 0; i < 7; i++) {
            // Persists all seven slots, including changes made through the day dialog's Set
            // button, which only updates memory.
            mUtilityTune.writeSharePreData("" + i, arrayTunePlanner.get(i));
        }

    }

    @Override
    protected void onPause()
    {

        super.onPause();
        // Unregisters the DownloadStateReceiver and its intent filters

        if (mUpdateTuneReceiver != null)
        {
            // Pairs with registerTuneReceiver in onResume.
            unregisterReceiver(mUpdateTuneReceiver);
        }
        if(adView!=null) {
            adView.pause();
        }
    }

    @Override
    protected void onUserLeaveHint()
    {

        super.onUserLeaveHint();
        // Playback pauses when the user leaves with Home or a similar action, not when a dialog
        // covers the screen.
        if (mUtilityTune.mediaPlayer != null)
            mUtilityTune.mediaPlayer.pause();
    }

    /**
     * onDestory()
     */
    protected void onDestroy()
    {
        if(adView!=null)
        {
            adView.destroy();
        }

        // Stops playback and clears the shared playing position, then drops the reference; onStart
        // fetches the utility again if the activity starts once more.
        mUtilityTune.stopPlayer();
        mUtilityTune.playerPosition = -1;
        mUtilityTune = null;
        super.onDestroy();
    }

    /**
     * Show dialog for  tune planner layout
     *
     * @param id : id of tune
     */
    public void showDialog(String id, final boolean isAllTuneScreen)
    {
        try
        {
            ArrayList<String> arrayTunePlan = new ArrayList<String>();

            // From the All Tunes list, id is a tune index. From the planner, id is a day index;
            // selectedDayInt below is used only in that planner case.
            if (isAllTuneScreen)
            {
                int indexof = -1;
                // Gives the tune to every day that has none yet. indexof ends up holding Sunday's
                // value as it was before the loop, and that alone decides whether the dialog
                // appears. Example: an all-empty planner with id "3" sets all seven days to 3 and
                // returns with a toast. With [5,-1,-1,-1,-1,-1,8], Monday to Saturday's empty days
                // get 3, indexof is 8, and the day dialog opens.
                for (int i = 0; i < 7; i++)
                {
                    indexof = arrayTunePlanner.get(i);
                    Log.d(TAG, "arrayTunePlanner index: " + indexof);

                    if (indexof == -1)
                    {
                        arrayTunePlanner.set(i, Integer.parseInt(id));
                        mUtilityTune.writeSharePreData("" + i, Integer.parseInt(id));
                    }
                }
                if (indexof == -1)   // don't show dialog just set this tune to all the days and update planner screen
                {
                    if (mTunePlanAdapter != null)
                    {
                        mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);
                    }

                    Toast.makeText(TuneActivity.this, "This tune is selected for all days", Toast.LENGTH_SHORT).show();
                    // Hides the planner's empty-state image, which is the second entry in
                    // defaultImage.
                    defaultImage.get(1).setVisibility(View.GONE);
                    mSectionsPagerAdapter.notifyDataSetChanged();
                    return;
                }
            }
            final Dialog dialog = new Dialog(this);
            View v = getLayoutInflater().inflate(R.layout.tune_dailoglist, null);
            final int selectedDayInt = Integer.parseInt(id);

            TextView tuneName = (TextView) v.findViewById(R.id.tuneName);
            final Button setBtn = (Button) v.findViewById(R.id.setBtn);

            // The day dialog lists the seven days and confirms through setBtn. The tune dialog
            // hides setBtn and picks as soon as a row is tapped.
            if (isAllTuneScreen)
            {
                arrayTunePlan.add("Monday");
                arrayTunePlan.add("Tuesday");
                arrayTunePlan.add("Wednesday");
                arrayTunePlan.add("Thursday");
                arrayTunePlan.add("Friday");
                arrayTunePlan.add("Saturday");
                arrayTunePlan.add("Sunday");
                tuneName.setText("Please select the Day");
            }
            else
            {
                setBtn.setVisibility(View.INVISIBLE);
                tuneName.setText("Please select the Tune");
                int count = mUtilityTune.mTuneInfo.size();
                for (int i = 0; i < count; i++)
                {
                    // Lists only tunes whose mp3 exists at the external storage root plus
                    // folderName, in a folder named by the index and a file named by the index.
                    // Each entry is the tune's name (the text before the first "|" in mTuneInfo)
                    // joined to its index, so tune 2 named Bells becomes "Bells|2".
                    File file = new File(Environment.getExternalStorageDirectory() + UtilityTune.getInstance().folderName + "/" + i, i + ".mp3");
                    if (file.exists())
                    {
                        String[] tunedata = mUtilityTune.mTuneInfo.get(i).split("\\|");
                        arrayTunePlan.add(tunedata[0] + "|" + i);
                    }

                }
            }
            ListView lv = (ListView) v.findViewById(R.id.listViewDailog);
            // The last argument is the same id the dialog opened with: a tune index or a day
            // index, depending on the mode.
            final DaysAdapter daysAdapter = new DaysAdapter(inflater, lv, arrayTunePlan, isAllTuneScreen, arrayTunePlanner, Integer.parseInt(id));

            lv.setAdapter(daysAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Row taps act only in the tune dialog. In the day dialog the adapter handles
                    // picking, and nothing is applied until Set is pressed.
                    if (!isAllTuneScreen)
                    {
                        // The row view's id is the picked tune's index, saved and planned alike.
                        mUtilityTune.writeSharePreData(selectedDayInt+"", view.getId());
                        arrayTunePlanner.set(selectedDayInt, view.getId());

                        if (mTunePlanAdapter != null)
                            mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);

                        dialog.dismiss();
                    }

                }
            });
            setBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // arrayTempPlan holds one slot per day. Only slots not equal to -1 overwrite
                    // the planner, so days left unpicked keep their existing tune.
                    int size = daysAdapter.arrayTempPlan.size();
                    for (int i = 0; i < size; i++)
                    {
                        int intValue = daysAdapter.arrayTempPlan.get(i);
                        if (intValue != -1)
                        {
                            arrayTunePlanner.set(i, intValue);
                        }
                    }

                    if (mTunePlanAdapter != null)
                        mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);

                    dialog.dismiss();
                }
            });

            Button cancelBtn = (Button) v.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(v);
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    // Set tune as ringtone, considering marhmellow SDK Build for Settings.System.canWriteSettings permission
    public void setDeviceRingeTone(int selectedTuneId, int ringToneType) {

        // From API 23 (Marshmallow) on, changing the ringtone needs the write-settings grant,
        // which is a settings screen rather than a runtime dialog. Without it, the request is
        // stored and the user is sent to that screen; onResume completes it.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (Settings.System.canWrite(TuneActivity.this)) {
                mUtilityTune.displayInfo(selectedTuneId, ringToneType);

            } else {

                selectedTone = selectedTuneId;
                this.ringToneType = ringToneType;
             /*
             * Get the permission to modify Owner setting to change device Tone
             */
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            Log.e(TAG, "Permission already Granted, Now you can save image.");
        } else {
            mUtilityTune.displayInfo(selectedTuneId, ringToneType);
            Log.e(TAG, "Not required for requesting runtime permission");
        }

    }


    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_SETTINGS},PERMISSION_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // After a grant, the write-settings screen still opens if that access is also missing.
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can save image .");
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(TuneActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + getPackageName()))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                } else {

                    Log.e("value", "Permission Denied, You cannot save image.");
                }
                break;
            // Answers the storage request from checkAndRequestPermissions. The download service
            // starts whatever the user chose.
            case PERMISSION_CODE_WRITE:
                startTuneDwnloadService();
                break;
        }
    }


    /**
     * Check and request multiple  permission at same time on object creation the object and app context
     *
     * @return true if have required permission
     */
    private boolean checkAndRequestPermissions()
    {
        boolean checkAndRequestPermission = true;
        try
        {
            // Below API 23 these permissions are granted at install, so the method returns true
            // with no request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                int storeWritePermission = ActivityCompat.checkSelfPermission(TuneActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int storeReadPermission = ActivityCompat.checkSelfPermission(TuneActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);

                List<String> listPermNeeded = new ArrayList<String>();
                if (storeReadPermission != PackageManager.PERMISSION_GRANTED)
                {
                    listPermNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    // Counts missing permissions across calls; the field is never reset.
                    noOfPermissionsNeeded++;
                }
                if (storeWritePermission != PackageManager.PERMISSION_GRANTED)
                {
                    listPermNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    noOfPermissionsNeeded++;


                }

                // A request is made only for the missing permissions. Returning false tells
                // onCreate to leave the service start to the permission callback.
                if (!listPermNeeded.isEmpty())
                {
                    ActivityCompat.requestPermissions(TuneActivity.this, listPermNeeded.toArray(new String[listPermNeeded.size()]), PERMISSION_CODE_WRITE);
                    checkAndRequestPermission = false;
                }
            }

        } catch (Exception e)
        {
            // A failure counts as not granted, so onCreate does not start the service.
            checkAndRequestPermission = false;
            e.printStackTrace();
        }
        return checkAndRequestPermission;
    }


    /*
     * Recieves the update response from the intentService
     */
    public class UpdateTunesReceiver extends BroadcastReceiver
    {

        /**
         * The action a broadcast must carry to reach this receiver.
         */
        public static final String PROCESS_RESPONSE = "com.tune.quanolix.intent.action.PROCESS_RESPONSE";

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        public void onReceive(Context context, Intent intent)
        {

            /*
             * Updates the tunes list and hides the default image of the first tab
             */
            if (mTuneAllAdapter != null)         //  if tune list is displayed then update it
            {
                mTuneAllAdapter.notifyDataSetChange();
            }

            if (defaultImage.size() > 0)  //  if first view is displayed when there is no tune
            {
                // Hides the All Tunes placeholder whenever an update arrives, whether or not any
                // tune was added.
                defaultImage.get(0).setVisibility(View.GONE);
            }

            // The planner list is refreshed only when the sender sets isRefreshPlanner to true.
            if (intent.getExtras().getBoolean("isRefreshPlanner"))
            {
                if (mTunePlanAdapter != null)         //  if planner tun list is displayed then update it
                {
                    mTunePlanAdapter.notifyDataSetChanged(arrayTunePlanner);
                }
            }
        }

    }


    /*
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment
    {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */

        private static final String ARG_SECTION_NUMBER = "section_number";
        private TuneActivity mActivity;
        private ImageView defaultImage;
        private View rootView;

        public PlaceholderFragment()
        {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, TuneActivity mainActivity)
        {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();

            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            // The activity is kept in a plain field rather than the arguments; onCreateView sets it
            // again from the fragment's activity, so a fragment the system recreates has it too.
            fragment.mActivity = mainActivity;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Section 1 is All Tunes and section 2 is the planner, because getItem passes position
            // plus one.
            int sectionId = getArguments().getInt(ARG_SECTION_NUMBER);
            mActivity = (TuneActivity) getActivity();

            UtilityTune mUtilityTune = UtilityTune.getInstance();
            rootView = inflater.inflate(R.layout.tune_fragment_main, container, false);

            try
            {
                // Both fragments write this shared field, so it holds whichever list was inflated
                // most recently. Each adapter is given the list that belongs to its own page.
                mActivity.listView = (ListView) rootView
                        .findViewById(R.id.listViewAll);
                defaultImage = (ImageView) rootView
                        .findViewById(R.id.default_image);
                if (sectionId == 1)   // if All Tunes screen
                {
                    // Must be set before displayAd, which adds the banner to this layout.
                    mActivity.allTunesLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
                   mActivity. displayAd();
                    mActivity.mTuneAllAdapter = new TuneAllAdapter(inflater,
                            mUtilityTune.mTuneIcon, mActivity.listView, mActivity);
                    mActivity.listView.setAdapter(mActivity.mTuneAllAdapter);
                    // With no tune icons yet, a placeholder is shown until the update broadcast
                    // hides it.
                    if (mUtilityTune.mTuneIcon.size() == 0)
                    {
                        defaultImage.setVisibility(View.VISIBLE);
                        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                                R.drawable.default_tune);
                        defaultImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(bm));
                    }
                    // Added on each view creation, so a fragment whose view is rebuilt appends
                    // another entry.
                    mActivity.defaultImage.add(defaultImage);
                } else if (sectionId == 2) // if TunePlanner screen
                {
                    mActivity.mTunePlanAdapter = new TunePlanAdapter(inflater,
                            mActivity.arrayTunePlanner, mActivity.listView,
                            mActivity);
                    mActivity.listView.setAdapter(mActivity.mTunePlanAdapter);
                    // Only Monday's slot decides whether the planner placeholder is shown.
                    if (mActivity.arrayTunePlanner.get(0) == -1)
                    {
                        defaultImage.setVisibility(View.VISIBLE);
                        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                                R.drawable.default_planner);
                        defaultImage.setImageBitmap(MyApplication.getInstance().scaleBitmap(bm));

                    }
                    mActivity.defaultImage.add(defaultImage);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return rootView;
        }


    }


    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {

        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {

            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(
                    position + 1, TuneActivity.this);
        }

        @Override
        public int getCount()
        {
            // Fixed at two pages, matching the two entries in tabTitles.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Positions 0 and 1 map to the two tab titles; any other position yields null.
            switch (position)
            {
                case 0:
                    return tabTitles[0];
                case 1:
                    return tabTitles[1];
                case 2:
                    return tabTitles[2];
            }
            return null;
        }
    }


    /*adds a banner ad to the All Tunes layout, shown once loaded*/
    private void displayAd() {
        try {
            // A new banner is made each time the All Tunes view is created, and it replaces the
            // field the lifecycle methods pause, resume and destroy.
            adView = new AdView(TuneActivity.this);
            adView.setAdUnitId(MyApplication.getInstance().getAdUnitId());
            adView.setAdSize(AdSize.BANNER);
            // allTunesLayout must already be set by the All Tunes fragment before this is called.
            allTunesLayout.addView(adView);
            AdRequest request = new AdRequest.Builder().setGender(AdRequest.GENDER_UNKNOWN).build();
            adView.loadAd(request);
            // Hidden until the listener below reports a loaded ad, so no empty banner space is
            // shown.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
        catch (Exception e)
        {
            // Any failure is only logged, and the screen works without a banner.
            Log.e(TAG,"displayAd Exception: "+ e);
        }
    }
}
