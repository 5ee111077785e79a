/*
 * Runs the dashboard screen: a grid of map tiles whose image ids are kept in shared preferences
 * under four slot keys, IMAGE_ID1 to IMAGE_ID4. On start it either loads the stored ids through
 * the dashboard service or, when none are stored, first asks the GPS-image service for an id for
 * the user's country and stores it in slot 1. Replies land in the static Dashboarddata list,
 * padded to four entries, which DashboardGridAdapter draws; the adapter also writes a watermarked
 * PNG copy of each loaded image into a share folder that the toolbar share button sends. The
 * static selectPos and isEditData are set before EditActivity is launched, and a later start
 * carrying an "id" extra uses them to decide which slot gets the new id and how the list is
 * patched.
 */
package com.quavabex.maps.navdrawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.activity.EditActivity;
import com.quavabex.maps.activity.QuestionActivity;
import com.quavabex.maps.activity.SatelliteActivity;
import com.quavabex.maps.activity.SubscriptionActivity;
import com.quavabex.maps.activity.TellYourFriendActivity;
import com.quavabex.maps.requestresponse.DashboardRequestResponse;
import com.quavabex.maps.requestresponse.GPSImageRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.WebServiceCaller;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements NavigationDrawerCallbacks {

    Toolbar mToolbar;
    TextView tvheadername;
    GridView gridView;
    /**
     * Set to 1 before EditActivity is started from drawer item 1 or the tile popup's edit item.
     * getDashboardData's edit branch reads it to choose between replacing the tile at selectPos
     * and filling the first empty tile, and resets it to 0 only after a replace. Being static, it
     * keeps its value across new instances of this activity in the same process.
     */
    static int isEditData = 0;

    /**
     * Receives the parent-folder-plus-file name of each share copy as onLoadingComplete writes it.
     */
    ArrayList shareImg;
    /**
     * Index of the tile last tapped or edited, 0 to 3, mapping to IMAGE_ID1 to IMAGE_ID4 in that
     * order; static, so it still holds the tapped index when this activity starts again with an
     * "id" extra.
     */
    public static int selectPos = 0;
    /**
     * Id taken from the launching intent's "id" extra; the edit branch of getDashboardData runs it
     * through Integer.parseInt, so it must be numeric there.
     */
    String editID = "";
    /**
     * Retry panel shown in place of the grid whenever a network check fails before a request.
     */
    LinearLayout lrconnection;
    Button btnRetry;

    SwipeRefreshLayout swipegridview;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Toolbar toolbarSearchView;


    public ImageView img_share;
    public ImageView imgtoggle;
    /**
     * The list every grid row is drawn from: getCount and getView read it, not the list handed to
     * the adapter. It is replaced on a full load or refresh, patched in place after an edit, and
     * shifted on delete, and it must already exist before an edit reply arrives.
     */
    static ArrayList<DashboardRequestResponse.DashboardData> Dashboarddata;

    /**
     * Built once in onCreate; every tile load uses the same loading drawable for the loading,
     * empty-URI and failure states.
     */
    DisplayImageOptions options;
    ImageLoader imageLoader;

    /**
     * Sets up the toolbar, drawer and grid, then picks one of three start paths: apply a returned
     * edit id, reload all stored ids, or fetch a first id for the user's country.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // setStatusBarColor exists only from API 21, so older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // Registers Crashlytics with Fabric before the layout is inflated, so the rest of setup
        // already reports crashes.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main_topdrawer);

        imageLoader = ImageLoader.getInstance();
        shareImg = new ArrayList<>();

        // Loads wait 50 ms, decode with power-of-two subsampling, and are cached in memory and on
        // disk; ARGB_8888 keeps alpha, and the watermark canvas in onLoadingComplete reuses the
        // loaded bitmap's config.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .resetViewBeforeLoading(false)

                .delayBeforeLoading(50)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // Must come before getSupportActionBar, which returns the action bar set here.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        img_share = (ImageView) mToolbar.findViewById(R.id.img_share);
        imgtoggle = (ImageView) mToolbar.findViewById(R.id.img_toggle);
        tvheadername = (TextView) mToolbar.findViewById(R.id.txt_label);
        tvheadername.setText(R.string.dashboard);
        gridView = (GridView) findViewById(R.id.gridView);
        lrconnection = (LinearLayout) findViewById(R.id.lrconnection);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        swipegridview = (SwipeRefreshLayout) findViewById(R.id.swipegridview);
        swipegridview.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));


        // Looked up through the framework fragment manager, so the drawer fragment has to be a
        // platform Fragment; setup ties it to the drawer layout and toolbar before closeDrawer and
        // openDrawer are called.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.fragment_drawer);


        mNavigationDrawerFragment.setup(
                R.id.fragment_drawer,
                (DrawerLayout) findViewById(R.id.drawer),
                mToolbar
        );

        // The drawer starts closed; only the toolbar toggle image opens it from code.
        mNavigationDrawerFragment.closeDrawer();

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(MainActivity.this);
            }
        });

        imgtoggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.openDrawer();
            }
        });
        // True when at least one of the four slot keys holds a non-empty id; otherwise this is
        // treated as a first run and the country lookup path below is taken.
        if (Utils.getSharedPreString(this, Utils.IMAGE_ID1) != null && !Utils.getSharedPreString(this, Utils.IMAGE_ID1).equalsIgnoreCase("") ||
                Utils.getSharedPreString(this, Utils.IMAGE_ID2) != null && !Utils.getSharedPreString(this, Utils.IMAGE_ID2).equalsIgnoreCase("") ||
                Utils.getSharedPreString(this, Utils.IMAGE_ID3) != null && !Utils.getSharedPreString(this, Utils.IMAGE_ID3).equalsIgnoreCase("") ||
                Utils.getSharedPreString(this, Utils.IMAGE_ID4) != null && !Utils.getSharedPreString(this, Utils.IMAGE_ID4).equalsIgnoreCase("")) {
            // Slots with no stored id are sent to the dashboard service as empty strings.
            String img1 = "", img2 = "", img3 = "", img4 = "";
            if (Utils.getSharedPreString(this, Utils.IMAGE_ID1) != null && !Utils.getSharedPreString(this, Utils.IMAGE_ID1).equalsIgnoreCase("")) {
                img1 = Utils.getSharedPreString(this, Utils.IMAGE_ID1);
            }
            if (Utils.getSharedPreString(this, Utils.IMAGE_ID2) != null && !Utils.getSharedPreString(this, Utils.IMAGE_ID2).equalsIgnoreCase("")) {
                img2 = Utils.getSharedPreString(this, Utils.IMAGE_ID2);
            }
            if (Utils.getSharedPreString(this, Utils.IMAGE_ID3) != null && !Utils.getSharedPreString(this, Utils.IMAGE_ID3).equalsIgnoreCase("")) {
                img3 = Utils.getSharedPreString(this, Utils.IMAGE_ID3);
            }
            if (Utils.getSharedPreString(this, Utils.IMAGE_ID4) != null && !Utils.getSharedPreString(this, Utils.IMAGE_ID4).equalsIgnoreCase("")) {
                img4 = Utils.getSharedPreString(this, Utils.IMAGE_ID4);
            }

            // A non-empty "id" extra is written to the slot key chosen by selectPos, and only that
            // id is requested, with isEdit 1. Example: selectPos 2 and id "57" store IMAGE_ID3 =
            // "57" and call getDashboardData("", "", "57", "", 1). A selectPos outside 0 to 3
            // stores and requests nothing.
            if (getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").equalsIgnoreCase("")) {
                editID = getIntent().getStringExtra("id");
                if (selectPos == 0) {
                    Utils.setSharedPreString(this, Utils.IMAGE_ID1, editID);
                    getDashboardData(editID, "", "", "", 1);

                } else if (selectPos == 1) {
                    Utils.setSharedPreString(this, Utils.IMAGE_ID2, editID);
                    getDashboardData("", editID, "", "", 1);

                } else if (selectPos == 2) {
                    Utils.setSharedPreString(this, Utils.IMAGE_ID3, editID);
                    getDashboardData("", "", editID, "", 1);

                } else if (selectPos == 3) {
                    Utils.setSharedPreString(this, Utils.IMAGE_ID4, editID);
                    getDashboardData("", "", "", editID, 1);

                }

            } else {
                // No new id: all stored ids are requested with isEdit 0, which replaces
                // Dashboarddata with the reply.
                getDashboardData(img1, img2, img3, img4, 0);

            }

        } else {

            // An empty name, which getUserCountry returns on any failure or missing network
            // country, falls back to the "KSA" query.
            String countryName = getUserCountry(this);
            if (countryName != null && !countryName.equalsIgnoreCase("")) {
                getGPSImage(countryName);

            } else {
                getGPSImage("KSA");

            }
        }

        // Pull-to-refresh calls getImage and stops the swipe spinner at once; getImage shows its
        // own progress through Utils.showProgress while the request runs.
        swipegridview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getImage();
                swipegridview.setRefreshing(false);
            }
        });

    }


    /**
     * Only passes the result to super; no request code, including the 1 used for the store link,
     * is acted on here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
        super.onActivityResult(requestCode, resultcode, data);

    }

    /**
     * Drawer positions 1 to 5 open the edit, subscription, tell-a-friend, store and question
     * screens; position 0 and any other value do nothing.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {


        switch (position) {
            case 1:
                // Marks the edit as coming from the menu and sets isEditData, so a later edit
                // reply replaces the tile at the current selectPos instead of filling an empty
                // one.
                Intent i = new Intent(MainActivity.this, EditActivity.class);
                i.putExtra("fromMenu", 1);
                isEditData = 1;

                startActivity(i);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
            case 2:
                startActivity(new Intent(MainActivity.this, SubscriptionActivity.class));
                break;
            case 3:
                startActivity(new Intent(MainActivity.this, TellYourFriendActivity.class));
                break;
            case 4:
                // Tries the market: scheme first; when no app handles it, the
                // ActivityNotFoundException falls back to the web address of the same store page,
                // both built from getPackageName().
                try {
                    startActivityForResult(new Intent(
                            "android.intent.action.VIEW", Uri
                            .parse("market://details?id="
                                    + getPackageName())), 1);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }

                break;
            case 5:
                startActivity(new Intent(MainActivity.this, QuestionActivity.class));

                break;
        }

    }

    /**
     * Back never closes the activity directly, since super is not called; it asks for confirmation
     * first.
     */
    @Override
    public void onBackPressed() {

        // The ContextThemeWrapper gives the dialog the Holo min-width dialog theme whatever the
        // app theme is.
        new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_Holo_Dialog_MinWidth))
                .setTitle(getString(R.string.exit))
                .setMessage(getString(R.string.exittext))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes sends the user to the home screen in a new task, finishes this
                        // activity and then ends the whole process with System.exit(0).
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        System.exit(0);
                        dialog.dismiss();


                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_info).show();
    }


    /**
     * Turns the network's ISO country code into a country name in the default locale by building a
     * Locale with an empty language. Example: network code "fr" gives "France" under an English
     * default locale. Any exception, such as a missing telephony service, leaves the result as "".
     */
    public static String getUserCountry(Context context) {
        String country = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String networkCountry = tm.getNetworkCountryIso();
            if (networkCountry != null) {
                Locale loc = new Locale("", networkCountry);
                Log.d("loc", "User is from " + loc);
                country = loc.getDisplayCountry();
            }

        } catch (Exception e) {
        }
        return country;
    }


    /**
     * First-run lookup: asks the GPS-image service for an image id for the country name, stores it
     * as IMAGE_ID1 and then loads the dashboard with that id alone and isEdit 0. An unsuccessful
     * HTTP reply, a false status or a network failure only hides the progress indicator.
     */
    private void getGPSImage(String country) {
        try {


            if (!Utils.isNetworkAvailable(MainActivity.this)) {
                // Offline here hides the whole swipe layout rather than only the grid.
                swipegridview.setVisibility(View.GONE);
                lrconnection.setVisibility(View.VISIBLE);
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry restarts the screen with the same intent, so onCreate runs its
                        // start path again, including any "id" extra.
                        finish();
                        startActivity(getIntent());

                    }
                });
                return;
            }

            // Shown before the call is queued; each callback path hides it.
            Utils.showProgress(MainActivity.this);

            WebServiceCaller.WebServiceApiInterface service = WebServiceCaller.getClient();
            Call<GPSImageRequestResponse> call = service.getGPSImage(country);


            // Retrofit runs the call in the background and delivers these callbacks on the Android
            // main thread, so they can touch views directly.
            call.enqueue(new Callback<GPSImageRequestResponse>() {
                @Override
                public void onResponse(Call<GPSImageRequestResponse> call, Response<GPSImageRequestResponse> response) {
                    Utils.hideProgress();

                    if (response.isSuccessful()) {

                        GPSImageRequestResponse result = response.body();

                        if (result.isStatus()) {
                            // The reply's response value is the image id string, written straight
                            // into slot 1 before the dashboard request that uses it.
                            Utils.setSharedPreString(MainActivity.this, Utils.IMAGE_ID1, result.getResponse());
                            getDashboardData(Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID1), "", "", "", 0);


                        }
                    } else {
                        Utils.hideProgress();
                    }

                }


                @Override
                public void onFailure(Call<GPSImageRequestResponse> call, Throwable t) {
                    Log.v("onFailure", "onFailure");
                    Utils.hideProgress();

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches dashboard entries for up to four ids. isEdit 0 replaces Dashboarddata with the
     * reply; isEdit 1 takes the first returned entry and patches it into the existing list. Either
     * way the grid gets a new adapter, which also empties the share folder.
     */
    private void getDashboardData(String img1, String img2, String img3, String img4, final int isEdit) {
        try {


            if (!Utils.isNetworkAvailable(MainActivity.this)) {
                gridView.setVisibility(View.GONE);
                lrconnection.setVisibility(View.VISIBLE);
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        startActivity(getIntent());

                    }
                });
                return;
            }

            Utils.showProgress(MainActivity.this);

            WebServiceCaller.WebServiceApiInterface service = WebServiceCaller.getClient();
            Call<DashboardRequestResponse> call = service.getDashboard(img1, img2, img3, img4);


            call.enqueue(new Callback<DashboardRequestResponse>() {
                @Override
                public void onResponse(Call<DashboardRequestResponse> call, Response<DashboardRequestResponse> response) {
                    Utils.hideProgress();

                    if (response.isSuccessful()) {

                        DashboardRequestResponse result = response.body();
                        ArrayList<DashboardRequestResponse.DashboardData> data = result.getResponse();

                        // Full load: the reply list becomes Dashboarddata and is padded with empty
                        // entries up to four. Example: a reply with one entry gets three empty
                        // ones appended, giving four tiles; a reply with four or more is left as
                        // is.
                        if (isEdit == 0) {
                            Dashboarddata = result.getResponse();

                            // pad the dashboard to four slots with empty entries
                            for (int i = Dashboarddata.size(); i < 4; i++) {
                                // DashboardData is an inner class of DashboardRequestResponse, so
                                // each empty entry needs a fresh enclosing instance; an entry with
                                // an empty image is what the adapter draws as an add tile.
                                DashboardRequestResponse.DashboardData emptySlot = new DashboardRequestResponse().new DashboardData(0, "", "", "", "");

                                Dashboarddata.add(emptySlot);
                            }
                        } else {

                            // Stores editID again under the slot key for selectPos; onCreate has
                            // already written the same key on this path.
                            if (selectPos == 0) {
                                Utils.setSharedPreString(MainActivity.this, Utils.IMAGE_ID1, editID);
                            }
                            if (selectPos == 1) {
                                Utils.setSharedPreString(MainActivity.this, Utils.IMAGE_ID2, editID);
                            }
                            if (selectPos == 2) {
                                Utils.setSharedPreString(MainActivity.this, Utils.IMAGE_ID3, editID);
                            }
                            if (selectPos == 3) {
                                Utils.setSharedPreString(MainActivity.this, Utils.IMAGE_ID4, editID);
                            }
                            boolean isAdded = false;

                            // Replace mode: the tile at selectPos takes the first returned entry
                            // with its id set from editID, but only when that tile already shows
                            // an image. Example: selectPos 1 holding an image and editID "57" make
                            // Dashboarddata[1] the new entry with image id 57. If the tile is
                            // empty nothing changes and isEditData stays 1.
                            if (isEditData == 1) {
                                if (!Dashboarddata.get(selectPos).getImage().equalsIgnoreCase("")) {
                                    data.get(0).setImageid(Integer.parseInt(editID));
                                    Dashboarddata.set(selectPos, data.get(0));
                                    isEditData = 0;

                                }
                            } else {

                                // Fill mode: the first entry with an empty image takes the new
                                // entry, and isAdded blocks any further slot. Example: tiles [A,
                                // empty, empty, D] put the new entry at index 1. With no empty
                                // tile the list is unchanged.
                                for (int i = 0; i < Dashboarddata.size(); i++) {
                                    if (!isAdded) {
                                        if (Dashboarddata.get(i).getImage().equalsIgnoreCase("")) {
                                            data.get(0).setImageid(Integer.parseInt(editID));
                                            Dashboarddata.set(i, data.get(0));
                                            isAdded = true;

                                        }
                                    }

                                }
                            }

                        }
                        // The adapter receives the reply list, but its rows are drawn from
                        // Dashboarddata through getCount and getView.
                        DashboardGridAdapter adapter = new DashboardGridAdapter(MainActivity.this,
                                R.layout.griditem,
                                result.getResponse());
                        gridView.setAdapter(adapter);


                    } else {
                        Utils.hideProgress();
                    }

                }


                @Override
                public void onFailure(Call<DashboardRequestResponse> call, Throwable t) {
                    Log.v("onFailure", "onFailure");
                    Utils.hideProgress();

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ArrayAdapter of String whose count and rows come from the static Dashboarddata instead of
     * the adapter's own items. Creating one empties the share folder, so the folder then only
     * holds copies written by this adapter's image loads.
     */
    public class DashboardGridAdapter extends ArrayAdapter<String> {

        private Context context;
        private int layoutResourceId;
        SharedPreferences sref;
        SharedPreferences.Editor editor;
        int n = 1;
        /**
         * Increased each time an empty tile is bound.
         */
        int imgCount = 0;
        ArrayList<DashboardRequestResponse.DashboardData> response;
        /**
         * Screen size in pixels, read once in the constructor; height sizes every row.
         */
        int width;
        int height;

        public DashboardGridAdapter(Context context, int layoutResourceId,
                                    ArrayList<DashboardRequestResponse.DashboardData> response) {

            super(context, layoutResourceId);

            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.response = response;


            // clear previously saved share images
            File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/QuavaBex/Share");
            // Only files directly inside the share folder are deleted; a missing folder is
            // skipped.
            if (dir.exists()) {

                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(dir, children[i]).delete();
                    }
                }
            }


            // Fills the metrics from the default display of this activity's window manager.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;
        }

        @Override
        public int getCount() {
            // Four after the padding done on every load, refresh and delete.
            return Dashboarddata.size();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View row = convertView;
            ViewHolder holder = null;

            // A new row is inflated once and its child views cached in a ViewHolder tag; recycled
            // rows reuse the tag.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolder();

                holder.imggrid = (ImageView) row.findViewById(R.id.imggrid);
                holder.imgpop = (ImageView) row.findViewById(R.id.imgpop);
                holder.tvname = (TextView) row.findViewById(R.id.tvname);
                holder.llmain = (LinearLayout) row.findViewById(R.id.llmain);
                holder.llbottom = (LinearLayout) row.findViewById(R.id.llbottom);

                row.setTag(holder);


            } else {
                holder = (ViewHolder) row.getTag();


            }

            // Each row is (screen height − Utils.pxToDp of the grid_height dimension) / 2 tall, so
            // two rows share the remaining height. Example: height 1920 and a converted value of
            // 200 give rows of 860 pixels. It is set on every bind, recycled rows included.
            holder.llmain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height - Utils.pxToDp((int) getResources().getDimension(R.dimen.grid_height), MainActivity.this)) / 2));
            holder.llmain.requestLayout();


            final DashboardRequestResponse.DashboardData data = Dashboarddata.get(position);


            // A non-empty image means a filled tile; an empty one is drawn as the add tile in the
            // else branch.
            if (!data.getImage().equalsIgnoreCase("")) {

                // The stored image value is decrypted into the address handed to ImageLoader.
                imageLoader.displayImage(decrypt(data.getImage()), holder.imggrid, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {


                        // The address is wrapped in a File only to read its parent folder name,
                        // which prefixes the copy's name. Example: an address ending in
                        // /a1/map.png saves the copy as a1map.png in the share folder.
                        String fileName = imageUri.substring(imageUri.lastIndexOf('/') + 1);
                        File imageFile = new File(imageUri);

                        String root = Environment.getExternalStorageDirectory().toString();

                        File myDir = new File(root + "/DCIM/QuavaBex/Share");


                        // Recreates the share folder if the adapter constructor or anything else
                        // removed it; an older copy with the same name is deleted first so the new
                        // write replaces it.
                        myDir.mkdirs();
                        File outFile = new File((root + "/DCIM/QuavaBex/Share/" + getFileParentName(imageFile)) + fileName);
                        if (outFile.exists()) {
                            outFile.delete();
                        }


                        try {

                            shareImg.add(getFileParentName(imageFile) + fileName);

                            // draw the watermark in the top right corner and save a copy for sharing
                            int w = loadedImage.getWidth();
                            int h = loadedImage.getHeight();
                            Bitmap result = Bitmap.createBitmap(w, h, loadedImage.getConfig());
                            Canvas canvas = new Canvas(result);
                            canvas.drawBitmap(loadedImage, 0, 0, null);


                            Bitmap waterMark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
                            // The watermark is drawn at y 0 with its right edge flush to the
                            // image's right edge. Example: a 1080-pixel-wide image and a
                            // 200-pixel-wide watermark put it at x 880.
                            canvas.drawBitmap(waterMark, result.getWidth() - waterMark.getWidth(), 0, null);


                            FileOutputStream out = new FileOutputStream(outFile);
                            // PNG is lossless, so the quality value 50 has no effect on the
                            // output.
                            result.compress(Bitmap.CompressFormat.PNG, 50, out);

                            out.flush();
                            out.close();


                        } catch (Exception e) {
                            // A failed save is only logged; the tile itself still shows the loaded
                            // image.
                            e.printStackTrace();
                        }

                    }
                });

                // Caption shows the image type and location on two lines.
                holder.tvname.setText(data.getImagetype() + "\n" + data.getLocation());
                holder.imgpop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup;
                        // The PopupMenu constructor taking a gravity exists only from API 19.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            popup = new PopupMenu(MainActivity.this, v,
                                    Gravity.RIGHT);
                        } else {

                            popup = new PopupMenu(MainActivity.this, v);
                        }
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.menupop, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                switch (item.getItemId()) {
                                    case R.id.edit:

                                        Intent i = new Intent(MainActivity.this, EditActivity.class);
                                        // Setting selectPos and isEditData before EditActivity
                                        // starts makes a later start with an "id" extra replace
                                        // this tile.
                                        MainActivity.selectPos = position;
                                        isEditData = 1;
                                        startActivity(i);
                                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                                        break;

                                    case R.id.delete:

                                        // Rebuilds the share-copy path exactly as
                                        // onLoadingComplete does and deletes that file, so
                                        // shareImage no longer sends this tile.
                                        String fileName = decrypt(Dashboarddata.get(position).getImage()).substring(decrypt(Dashboarddata.get(position).getImage()).lastIndexOf('/') + 1);

                                        File imageFile = new File(decrypt(Dashboarddata.get(position).getImage()));

                                        String root = Environment.getExternalStorageDirectory().toString();
                                        File outFile = new File((root + "/DCIM/QuavaBex/Share/" + getFileParentName(imageFile)) + fileName);
                                        if (outFile.exists()) {
                                            outFile.delete();
                                        }


                                        // Clears the first slot key whose stored id equals this
                                        // tile's id, checking IMAGE_ID1 to IMAGE_ID4 in order.
                                        // Example: a tile with id 57 and IMAGE_ID2 = "57" clears
                                        // only IMAGE_ID2; keys for other tiles keep their values.
                                        if (Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID1) != null && !Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID1).equalsIgnoreCase("")
                                                && Dashboarddata.get(position).getImageid() == Integer.parseInt(Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID1))) {
                                            Utils.deleteFromSharedPref(MainActivity.this, Utils.IMAGE_ID1);

                                        } else if (Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID2) != null && !Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID2).equalsIgnoreCase("")
                                                && Dashboarddata.get(position).getImageid() == Integer.parseInt(Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID2))) {
                                            Utils.deleteFromSharedPref(MainActivity.this, Utils.IMAGE_ID2);

                                        } else if (Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID3) != null && !Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID3).equalsIgnoreCase("")
                                                && Dashboarddata.get(position).getImageid() == Integer.parseInt(Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID3))) {
                                            Utils.deleteFromSharedPref(MainActivity.this, Utils.IMAGE_ID3);

                                        } else if (Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID4) != null && !Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID4).equalsIgnoreCase("")
                                                && Dashboarddata.get(position).getImageid() == Integer.parseInt(Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID4))) {
                                            Utils.deleteFromSharedPref(MainActivity.this, Utils.IMAGE_ID4);

                                        }


                                        // Removing and then appending an empty entry keeps four
                                        // tiles and shifts the later ones up. Example: deleting
                                        // index 1 of [A, B, C, D] gives [A, C, D, empty].
                                        Dashboarddata.remove(position);


                                        DashboardRequestResponse.DashboardData emptySlot = new DashboardRequestResponse().new DashboardData(0, "", "", "", "");

                                        Dashboarddata.add(emptySlot);
                                        notifyDataSetChanged();

                                        break;


                                }
                                // Every menu item, handled or not, is reported as consumed.
                                return true;
                            }
                        });

                        popup.show(); //showing popup menu

                    }
                });
                // The caption bar shows only on filled tiles; the else branch hides it on empty
                // ones.
                holder.llbottom.setVisibility(View.VISIBLE);
            } else {

                holder.imggrid.setImageResource(R.drawable.add);
                imgCount++;
                // The add icon gets fixed 120 by 120 pixel layout params.
                holder.imggrid.setLayoutParams(new LinearLayout.LayoutParams(120, 120));

                holder.llbottom.setVisibility(View.GONE);
            }


            holder.imggrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Recorded on every tap, filled or empty, before any screen is opened.
                    selectPos = position;
                    // An empty tile opens EditActivity for a USER_TYPE of 1. Any other user may
                    // add only while no slot key holds an id; otherwise the purchase message is
                    // shown. Example: such a user with IMAGE_ID1 set tapping an empty tile sees
                    // the message.
                    if (data.getImage().equalsIgnoreCase("")) {
                        if (Utils.getSharedPreInt(MainActivity.this, Utils.USER_TYPE) == 1) {

                            startActivity(new Intent(MainActivity.this, EditActivity.class));
                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                        } else {
                            if ((Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID1) != null && !Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID1).equalsIgnoreCase("")) ||
                                    (Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID2) != null && !Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID2).equalsIgnoreCase("")) ||
                                    (Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID3) != null && !Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID3).equalsIgnoreCase("")) ||
                                    (Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID4) != null && !Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID4).equalsIgnoreCase(""))
                                    ) {
                                Utils.showToast(MainActivity.this, getString(R.string.purchasetext));
                                Utils.showToast(MainActivity.this, getString(R.string.purchasetext));

                            } else {
                                startActivity(new Intent(MainActivity.this, EditActivity.class));
                                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                            }
                        }
                    } else {

                        // A filled tile opens the satellite view with its id, image type and
                        // location passed as string extras.
                        Intent i =
                                new Intent(MainActivity.this, SatelliteActivity.class);
                        i.putExtra("id", String.valueOf(data.getImageid()));
                        i.putExtra("imgname", String.valueOf(data.getImagetype()));
                        i.putExtra("locationName", data.getLocation());
                        startActivity(i);

                    }
                }
            });
            return row;
        }

    }

    /**
     * Holds one row's child views so a recycled row skips findViewById; the adapter reads and
     * writes the fields directly.
     */
    public static class ViewHolder {


        ImageView imggrid;
        ImageView imgpop;
        TextView tvname;
        LinearLayout llbottom;
        LinearLayout llmain;


        public ImageView getImggrid() {
            return imggrid;
        }

        public void setImggrid(ImageView imggrid) {
            this.imggrid = imggrid;
        }

        public ImageView getImgpop() {
            return imgpop;
        }

        public void setImgpop(ImageView imgpop) {
            this.imgpop = imgpop;
        }

        public TextView getTvname() {
            return tvname;
        }

        public void setTvname(TextView tvname) {
            this.tvname = tvname;
        }

        public LinearLayout getLlbottom() {
            return llbottom;
        }

        public void setLlbottom(LinearLayout llbottom) {
            this.llbottom = llbottom;
        }

        public LinearLayout getLlmain() {
            return llmain;
        }

        public void setLlmain(LinearLayout llmain) {
            this.llmain = llmain;
        }
    }

    /**
     * Decodes with AES256Cipher.AES_Decode using a fixed 32-character key literal; when decoding
     * throws, the trace is printed and null is returned.
     */
    public String decrypt(String text) {

        String aesKey = "abcdefghijklmnopqrstuvwxyz123456";
        String decodeText = null;
        try {
            decodeText = AES256Cipher.AES_Decode(text, aesKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeText;
    }

    /**
     * Pull-to-refresh reload: same offline handling as getDashboardData, with no edit merge.
     */
    private void getImage() {
        try {


            if (!Utils.isNetworkAvailable(this)) {
                gridView.setVisibility(View.GONE);
                lrconnection.setVisibility(View.VISIBLE);
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        startActivity(getIntent());

                    }
                });
                return;
            }

            Utils.showProgress(MainActivity.this);

            WebServiceCaller.WebServiceApiInterface service = WebServiceCaller.getClient();
            // All four saved ids are sent as stored. The reply replaces the static Dashboarddata
            // that the tiles draw from, padded to four as getDashboardData does for a full load.
            Call<DashboardRequestResponse> call = service.getDashboard(Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID1), Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID2), Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID3),
                    Utils.getSharedPreString(MainActivity.this, Utils.IMAGE_ID4));


            call.enqueue(new Callback<DashboardRequestResponse>() {
                @Override
                public void onResponse(Call<DashboardRequestResponse> call, Response<DashboardRequestResponse> response) {
                    Utils.hideProgress();

                    if (response.isSuccessful()) {

                        DashboardRequestResponse result = response.body();
                        ArrayList<DashboardRequestResponse.DashboardData> data = result.getResponse();
                        // Dashboarddata and the list passed to the adapter are the same object, so
                        // the padding added below is in both.
                        Dashboarddata = data;
                        for (int i = Dashboarddata.size(); i < 4; i++) {
                            Dashboarddata.add(new DashboardRequestResponse().new DashboardData(0, "", "", "", ""));
                        }

                        DashboardGridAdapter adapter = new DashboardGridAdapter(MainActivity.this,
                                R.layout.griditem,
                                data);
                        gridView.setAdapter(adapter);


                    } else {
                        Utils.hideProgress();
                    }

                }


                @Override
                public void onFailure(Call<DashboardRequestResponse> call, Throwable t) {
                    Log.v("onFailure", "onFailure");
                    Utils.hideProgress();

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends every file in the share folder in one multi-item send through a chooser, with a fixed
     * subject and the caption text. listFiles gives null for a missing folder, so nothing happens
     * when the folder is missing or empty.
     */
    public void shareImage(Context ctx) {

        String sharePath = Environment.getExternalStorageDirectory().toString() + "/DCIM/QuavaBex/Share";
        File shareDir = new File(sharePath);
        File[] sharedFiles = shareDir.listFiles();


        if (sharedFiles != null && sharedFiles.length != 0) {
            // From API 24 on, a file URI leaving the app throws FileUriExposedException, so content
            // URIs come from FileProvider there. Older versions use plain file URIs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND_MULTIPLE);
                i.putExtra(Intent.EXTRA_SUBJECT, "QuavaBexMaps.");
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.caption_text));

                ArrayList<Uri> files = new ArrayList<Uri>();
                String path = Environment.getExternalStorageDirectory().toString() + "/DCIM/QuavaBex/Share";

                Log.d("Files", "Path: " + path);

                i.setType("image/jpg");
                // Lets the receiving app read the content URIs placed in the stream extra.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                File dir = new File(path);
                File[] directoryListing = dir.listFiles();
                for (int x = 0; x < directoryListing.length; x++) {
                    File file = new File(directoryListing[x].getAbsolutePath());
                    // Each file is turned into a content URI under the given authority, which
                    // FileProvider requires to match a provider declared for this app.
                    Uri uri = FileProvider.getUriForFile(this, "com.quavabex.maps", new File(file.getAbsolutePath()));

                    files.add(uri);

                }
                if (files != null) {
                    // The chooser opens with an empty title.
                    startActivity(Intent.createChooser(i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files), ""));

                }
            } else {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND_MULTIPLE);
                i.putExtra(Intent.EXTRA_SUBJECT, "QuavaBexMaps.");
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.caption_text));

                ArrayList<Uri> files = new ArrayList<Uri>();
                String path = Environment.getExternalStorageDirectory().toString() + "/DCIM/QuavaBex/Share";

                Log.d("Files", "Path: " + path);

                String extension = "";

                File dir = new File(path);
                File[] directoryListing = dir.listFiles();
                for (int x = 0; x < directoryListing.length; x++) {


                    File file = new File(directoryListing[x].getAbsolutePath());
                    Uri uri = Uri.fromFile(file);
                    // The MIME type is reset on each pass from the file's extension, so the last
                    // listed file decides it. Example: a last file named a1map.png sets
                    // "image/png".
                    extension = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
                    i.setType("image/" + extension);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    files.add(uri);

                }

                if (files != null) {
                    startActivity(Intent.createChooser(i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files), ""));

                }
            }
        }


    }

    /**
     * Gets the status bar height.
     *
     * @return the status bar height
     */
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, which leaves the result at
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns the name of the file's parent folder, or null when there is none; callers
     * concatenate the result, so a null becomes the text "null" in front of the file name.
     * Example: /x/a1/map.png gives "a1".
     */
    String getFileParentName(File file) {
        if (file != null && file.getParentFile() != null)
            return file.getParentFile().getName();
        return null;
    }

}
