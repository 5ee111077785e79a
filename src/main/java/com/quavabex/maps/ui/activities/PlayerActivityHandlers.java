/*
 * Plays a chart's image sequence as a timed slideshow. It fetches the image list from a service,
 * downloads the newest 4, 12 or 24 hours of images one at a time through the S3 TransferUtility
 * into a cache folder, and shows frames while they arrive. The chain runs initUI, getImagesList,
 * prepareImagePaths, validateImagesListSize, preparingIndexes, getCredentialsAPI, then repeated
 * downloadSingleImage calls. Two self-reposting runnables share the cursor shownIndex with the
 * seek bar and the step buttons: whileRunnable plays during a download round and finalRunnable
 * plays once it ends. The flag isDownloadInProgress chooses which loop play, the step buttons and
 * the seek bar act on.
 */
package com.quavabex.maps.ui.activities;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.quavabex.maps.R;
import com.quavabex.maps.analytics.AnalyticsHelper;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.entities.ChartImagesModel;
import com.quavabex.maps.entities.CredentialsModel;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.entities.SequenceModel;
import com.quavabex.maps.helpers.AmazonHelper;
import com.quavabex.maps.helpers.LoggerHelper;
import com.quavabex.maps.helpers.NetworkHelper;
import com.quavabex.maps.helpers.SnackBarHelper;
import com.quavabex.maps.ui.customviews.CircleProgressBar;
import com.quavabex.maps.ui.customviews.MinMaxSeekBar;
import com.quavabex.maps.ui.customviews.TouchImageView;
import com.quavabex.maps.ui.dialogs.DialogHelper;
import com.badoo.mobile.util.WeakHandler;
import com.google.android.material.appbar.AppBarLayout;
import com.transitionseverywhere.TransitionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves as the click listener for every control and as the seek bar listener, so all user input
 * reaches the shared playback state through onClick and the three seek bar callbacks.
 */
public class PlayerActivityHandlers extends BaseActivity implements View.OnClickListener, MinMaxSeekBar.OnMinMaxSeekBarChangeListener {

    /**
     * Images per hour of data; each mode multiplies it by its hours, giving 16, 48 or 96 frames
     * for the 4, 12 and 24 hour modes.
     */
    private static final int IMAGES_NO_IN_HOUR = 4;
    /**
     * Milliseconds the final loop holds on the last frame before it starts over.
     */
    private static final int PAUSE_TIME = 2000;
    /**
     * The three mode values double as hour counts in every frames-per-mode product.
     */
    private static final int PLAYER_04_HOURS_MODE = 4;
    private static final int PLAYER_12_HOURS_MODE = 12;
    private static final int PLAYER_24_HOURS_MODE = 24;


    /**
     * Set in initUI to the cache directory plus "/maps/". Each image's local path is this folder
     * plus a file name taken from its URL.
     */
    private String imagesLocalPath = "";
    /**
     * Current mode; it drives calculateStartIndex, the seek bar range and the total label.
     */
    private int selectedHours;

    private Toolbar toolbar;
    private TextView title;
    private LinearLayout lytHours;
    private LinearLayout lytBtns;
    private LinearLayout lytControlls;
    private RelativeLayout root;
    private AppBarLayout appBarLyt;
    private RelativeLayout progressLyt;
    private ImageView btnBack;
    private ImageView btnPlay;
    private ImageView btnForward;
    private ImageView btnBackward;
    private TextView tvSpeed;
    private TextView tvCount;
    private TextView tvTotal;
    private TextView btn4Hours;
    private TextView btn12Hours;
    private TextView btn24Hours;
    private View line4Hours;
    private View line12Hours;
    private View line24Hours;

    private TouchImageView ivSatImage;
    private MinMaxSeekBar seekBar;
    private CircleProgressBar progressBar;

    /**
     * Rebuilt from the fetched credentials on each downloadSingleImage call.
     */
    private TransferUtility transfer;

    /**
     * Full list returned by the service. Each mode plays the tail of it, the last selectedHours ×
     * 4 entries.
     */
    private ArrayList<SequenceModel> allImagesList;
    /**
     * Sized to the full list in validateImagesListSize and filled slot by slot at each entry's
     * getImgIndex as downloads complete. It is never reset, so slots filled in one round stay
     * filled in later rounds.
     */
    private SequenceModel[] downloadedList;
    /**
     * Frames for the final loop, rebuilt from downloadedList in index order. A seek position p
     * shows entry p - 1.
     */
    private ArrayList<SequenceModel> finalDownloadingList = new ArrayList<>();
    /**
     * Images in the order their downloads completed during the current round; the list is cleared
     * when a round ends or fails.
     */
    private ArrayList<SequenceModel> whileDownloadList = new ArrayList<>();
    private DashboardModel dashboardModel;
    private AmazonHelper amazonHelper;


    /**
     * User play state; play() flips it, and stepping or touching the seek bar clears it.
     */
    private boolean isPlaying = false;
    /**
     * Set on the IN_PROGRESS transfer state and cleared when a round ends or fails; it decides
     * which of the two loops the controls drive.
     */
    private boolean isDownloadInProgress = false;
    private boolean isZoomedAfterFirstImage = false;
    private boolean isFullScreenMode = false;
    /**
     * Each runnable reposts itself only while its flag is true, so clearing a flag ends that loop
     * after the current tick.
     */
    private boolean isWhileTimerStarted = false;
    private boolean isFinalHandlerStarted = false;

    /**
     * Completed downloads across all rounds of this activity; it is only ever incremented and
     * feeds the download percentage.
     */
    private int allFinishedDownloadCounter = 0;
    /**
     * Speed level 1 to 5, turned into a frame delay by getDurationFromSpeed; the default 3 gives
     * 300 ms.
     */
    private int speed = 3;
    private int zoom = 1;
    /**
     * Shared cursor. In the loops and the forward step it holds the count of frames shown, which
     * is the index of the next frame and equals the 1-based seek position; the backward step and
     * the seek bar set it to a 1-based position.
     */
    private int shownIndex = 0;
    /**
     * Position inside the current round's download list; preparingIndexes resets it to 0.
     */
    private int downloadIndex = 0;
    /**
     * Last seek bar value, whether set by the user or by code; the forward button resumes from it.
     */
    private int currentProgress = 0;

    private WeakHandler whileHandler = new WeakHandler();
    private WeakHandler finalHandler = new WeakHandler();
    /**
     * The pending restart posted by finalRunnable after the last frame, kept so stopFinalHandler
     * can cancel it.
     */
    private Runnable restartAfterPause;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_player_updated;
    }

    /**
     * Binds the views, reads the chart from the intent, clears the image cache and requests the
     * image list, which starts the whole download chain.
     */
    @Override
    protected void initUI() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.white));

        // The DashboardModel extra supplies the region, country and chart ids used by both service
        // calls, and the title text.
        dashboardModel = (DashboardModel) getIntent().getExtras().getSerializable("DashboardModel");


        AnalyticsHelper.addAnalyticsEvent("MapsHome", "MapVisited",
                dashboardModel.getCountryName() + "_" + dashboardModel.getNameAr());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        amazonHelper = new AmazonHelper();
        imagesLocalPath = getCacheDir().getPath() + "/maps/";

        title = findViewById(R.id.tb_title);
        appBarLyt = findViewById(R.id.app_bar_lyt);
        lytHours = findViewById(R.id.lyt_hours);
        lytBtns = findViewById(R.id.lyt_btns);
        lytControlls = findViewById(R.id.lyt_controls);
        root = findViewById(R.id.root);
        title = findViewById(R.id.tb_title);
        btn4Hours = findViewById(R.id.btn_4_hours);
        btn12Hours = findViewById(R.id.btn_12_hours);
        btn24Hours = findViewById(R.id.btn_24_hours);
        tvSpeed = findViewById(R.id.tv_speed);
        tvCount = findViewById(R.id.tv_count);
        tvTotal = findViewById(R.id.tv_total);
        line4Hours = findViewById(R.id.line_4_hours);
        line12Hours = findViewById(R.id.line_12_hours);
        line24Hours = findViewById(R.id.line_24_hours);
        btnBack = findViewById(R.id.iv_back);
        btnPlay = findViewById(R.id.btn_play);
        btnForward = findViewById(R.id.btn_forward);
        btnBackward = findViewById(R.id.btn_backward);
        ivSatImage = findViewById(R.id.image);
        seekBar = findViewById(R.id.seek_bar);
        progressBar = findViewById(R.id.progressBar);
        progressLyt = findViewById(R.id.lyt_progress);

        btnBack.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnBackward.setOnClickListener(this);
        btn4Hours.setOnClickListener(this);
        btn12Hours.setOnClickListener(this);
        btn24Hours.setOnClickListener(this);
        ivSatImage.setOnClickListener(this);
        ivSatImage.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnBackward.setOnClickListener(this);

        // Stepping stays off until a download round ends or fails.
        btnForward.setEnabled(false);
        btnBackward.setEnabled(false);

        title.setText(dashboardModel.getDashboardNameAr());
        seekBar.setOnMinMaxSeekBarChangeListener(this);
        seekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));


        // Clearing the cache first matters because preparingIndexes subtracts the number of files
        // in this folder from the count to download, so leftover files would shrink the download.
        deleteAllFiles();

        setSpeed();
        tvSpeed.setOnClickListener(this);
        setProgressValue(0);


        // Subscribers request 24 hours of images and others 4; validateImagesListSize then expects
        // exactly 96 or 16 entries.
        if (BusinessManager.isUserSubscribed()) {
            getImagesList(PLAYER_24_HOURS_MODE);
        } else {
            getImagesList(PLAYER_04_HOURS_MODE);
        }
        // The first round uses 4-hour mode whichever list was requested, so with 96 entries it
        // downloads indexes 80 to 95, the newest 16.
        selectedHours = PLAYER_04_HOURS_MODE;
    }


    /**
     * setMaxMin takes max first, then min, then a step of 1; the checked step exception is
     * rethrown unchecked.
     */
    private void setMinMaxSeekbarValue(int min, int max) {

        try {
            seekBar.setMaxMin(max, min, 1);
        } catch (MinMaxSeekBar.SeekBarStepException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * The ring and its label show the same whole-number percentage.
     */
    private void setProgressValue(int progress) {
        progressBar.setProgress(progress);
        progressBar.setText(progress + "");
    }

    private void setTotalImages(int max) {
        tvTotal.setText("" + max);
    }

    /**
     * Pads single digits to two characters: 5 shows "05" and 12 shows "12".
     */
    private void setCountValue(int progress) {
        if (progress <= 9) {
            tvCount.setText("0" + progress);
        } else {
            tvCount.setText("" + progress);
        }
    }

    /**
     * The seek range always starts at 1, matching the 1-based positions that onProgressChanged
     * converts to list indexes.
     */
    private void setSeekBarMaxValue(int max) {
        setMinMaxSeekbarValue(1, max);

    }

    private void setSeekBarValue(int value) {
        try {
            seekBar.setCurrentProgress(value);
        } catch (MinMaxSeekBar.SeekBarStepException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * The 4-hour button follows the flag, while 12 and 24 hours stay disabled for users who are
     * not subscribed. It is called with false when a round starts and with true when a round ends,
     * fails, or a service call reports through its second handler.
     */
    private void setHoursEnability(boolean isEnabled) {
        btn4Hours.setEnabled(isEnabled);
        if (BusinessManager.isUserSubscribed()) {
            btn12Hours.setEnabled(isEnabled);
            btn24Hours.setEnabled(isEnabled);
        } else {
            btn12Hours.setEnabled(false);
            btn24Hours.setEnabled(false);
        }
    }

    private void setSpeed() {
        tvSpeed.setText(speed + "X");
    }

    /**
     * Handles every control through one switch on the view id. Mode changes either replay images
     * already in the cache or start a new download round through preparingIndexes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Stepping forward stops the final loop and does nothing while a round is downloading.
            // If the cursor is inside the list, it jumps to the seek position first: at position 5
            // it shows entry 5, the sixth frame, and moves the bar to 6.
            case R.id.btn_forward:
                LoggerHelper.error("----------------------------");
                stopFinalHandler();
                if (!isDownloadInProgress) {
                    LoggerHelper.error("shownIndex before : " + shownIndex + " >> progress: " + currentProgress);
                    if (shownIndex < finalDownloadingList.size()) {
                        shownIndex = currentProgress;
                        forwardBtnPressed();
                    } else {
                        shownIndex = 0;
                        forwardBtnPressed();
                    }
                }
                break;
            // Stepping back from the first frame wraps around: with 16 frames and shownIndex 1, it
            // becomes 17, backwardBtnPressed drops it to 16 and shows entry 15, the last frame.
            case R.id.btn_backward:
                stopFinalHandler();
                if (!isDownloadInProgress) {
                    LoggerHelper.error("backward :" + shownIndex + "current Progress:" + currentProgress);
                    if (shownIndex == 1) {
                        shownIndex = finalDownloadingList.size() + 1;
                    }
                    backwardBtnPressed();
                }
                break;
            // A new 4-hour choice resets the counter and bar, then either starts a download if
            // nothing is downloaded yet or replays the last 16 entries already held. Unlike the 12
            // and 24 hour branches, it does not check the file count in the cache.
            case R.id.btn_4_hours:
                if (selectedHours != PLAYER_04_HOURS_MODE) {
                    selectedHours = PLAYER_04_HOURS_MODE;
                    setTotalImages(IMAGES_NO_IN_HOUR * PLAYER_04_HOURS_MODE);
                    setSeekBarValue(1);
                    setCountValue(0);
                    stopFinalHandler();
                    changeIndicatorColor();
                    if (finalDownloadingList.isEmpty()) {
                        preparingIndexes();
                    } else {
                        calculateStartIndex();
                        shownIndex = 0;
                        finalDownloadingList.clear();
                        finalDownloadingList.addAll(subsetListForDownload(calculateStartIndex(), allImagesList.size()));
                        setSeekBarMaxValue(selectedHours * IMAGES_NO_IN_HOUR);
                        isPlaying = true;
                        animateAfterDownloading();
                    }
                } else {
                    LoggerHelper.error("4 hours mode is already selected !");
                }

                break;
            // The 12-hour mode needs 48 files in the cache. With fewer, preparingIndexes downloads
            // the rest; otherwise the last 48 entries are replayed from disk.
            case R.id.btn_12_hours:
                if (selectedHours != PLAYER_12_HOURS_MODE) {
                    stopFinalHandler();
                    isWhileTimerStarted = false;
                    selectedHours = PLAYER_12_HOURS_MODE;
                    setTotalImages(IMAGES_NO_IN_HOUR * PLAYER_12_HOURS_MODE);
                    setSeekBarValue(1);
                    setCountValue(0);
                    changeIndicatorColor();
                    if (getFilesNumberInDirectory() < IMAGES_NO_IN_HOUR * selectedHours) {
                        preparingIndexes();
                    } else {
                        shownIndex = 0;

                        finalDownloadingList.clear();
                        finalDownloadingList.addAll(subsetListForDownload(calculateStartIndex(), allImagesList.size()));
                        setSeekBarMaxValue(selectedHours * IMAGES_NO_IN_HOUR);
                        isPlaying = true;
                        animateAfterDownloading();
                    }
                } else {
                    LoggerHelper.error("12 hours mode is already selected !");
                }

                break;
            // The 24-hour switch is ignored entirely while a download round is running, and it
            // needs all 96 files cached before it replays without downloading.
            case R.id.btn_24_hours:
                if (selectedHours != PLAYER_24_HOURS_MODE) {

                    if (!isDownloadInProgress) {
                        isWhileTimerStarted = false;
                        setSeekBarValue(1);
                        setCountValue(0);
                        selectedHours = PLAYER_24_HOURS_MODE;
                        setTotalImages(IMAGES_NO_IN_HOUR * PLAYER_24_HOURS_MODE);
                        stopFinalHandler();
                        changeIndicatorColor();
                        if (getFilesNumberInDirectory() < IMAGES_NO_IN_HOUR * selectedHours) {
                            preparingIndexes();
                        } else {
                            calculateStartIndex();
                            shownIndex = 0;
                            finalDownloadingList.clear();
                            finalDownloadingList.addAll(subsetListForDownload(calculateStartIndex(), allImagesList.size()));
                            setSeekBarMaxValue(selectedHours * IMAGES_NO_IN_HOUR);
                            isPlaying = true;
                            animateAfterDownloading();
                        }
                    }
                } else {
                    LoggerHelper.error("24 hours mode is already selected !");
                }

                break;
            case R.id.btn_play:
                play();
                break;
            case R.id.iv_back:
                finish();
                break;
            // A tap on the image toggles full-screen mode 100 ms later, hiding or showing the app
            // bar, hour bar and button bar. Each visibility change is animated by a transition on
            // the root layout.
            case R.id.image:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFullScreenMode = !isFullScreenMode;
                        if (isFullScreenMode) {
                            TransitionManager.beginDelayedTransition(root);
                            appBarLyt.setVisibility(View.GONE);
                            TransitionManager.beginDelayedTransition(root);
                            lytHours.setVisibility(View.GONE);
                            TransitionManager.beginDelayedTransition(root);
                            lytBtns.setVisibility(View.GONE);

                        } else {
                            TransitionManager.beginDelayedTransition(root);
                            appBarLyt.setVisibility(View.VISIBLE);
                            TransitionManager.beginDelayedTransition(root);
                            lytHours.setVisibility(View.VISIBLE);
                            TransitionManager.beginDelayedTransition(root);
                            lytBtns.setVisibility(View.VISIBLE);
                        }
                    }
                }, 100);
                break;
            case R.id.tv_speed:
                showSpeedDialog();
                break;
        }
    }

    /**
     * Loads the entry at the cursor, then increments it, so afterwards the cursor equals the
     * 1-based position shown on the bar and counter. Stepping always leaves playback paused.
     */
    private void forwardBtnPressed() {
        loadImagesFromFile(finalDownloadingList.get(shownIndex).getLocalImagePath());
        LoggerHelper.error("" + getFileNameFromUrl(finalDownloadingList.get(shownIndex).getImageUrl()));
        setSeekBarValue(++shownIndex);
        setCountValue(shownIndex);
        isPlaying = false;
        btnPlay.setImageResource(R.drawable.play);
    }

    /**
     * Decrements first and then loads the entry before the cursor: shownIndex 5 becomes 4 and
     * entry 3, the fourth frame, is shown.
     */
    private void backwardBtnPressed() {
        setCountValue(--shownIndex);
        setSeekBarValue(shownIndex);
        loadImagesFromFile(finalDownloadingList.get(shownIndex - 1).getLocalImagePath());
        LoggerHelper.error("shownIndex : " + shownIndex);
        isPlaying = false;
        btnPlay.setImageResource(R.drawable.play);

    }


    /**
     * Toggles playback. Pausing stops the loop that fits the download state. Resuming during a
     * download clears isWhileTimerStarted first, because animateWhileDownloading only starts the
     * loop when that flag is false.
     */
    private void play() {
        LoggerHelper.error("--------------------------------------------------------------- start play");
        LoggerHelper.error("is playing: " + isPlaying);
        if (isPlaying) {
            btnPlay.setImageResource(R.drawable.play);
            if (isDownloadInProgress) {
                stopWhileHandler();
            } else {
                stopFinalHandler();
            }
        } else {
            btnPlay.setImageResource(R.drawable.pause);
            if (isDownloadInProgress) {
                isWhileTimerStarted = false;
                animateWhileDownloading();
            } else {
                animateAfterDownloading();
            }
        }
        // The flag flips after the loops are started or stopped, so the branches above see the old
        // state.
        isPlaying = !isPlaying;
        LoggerHelper.error("--------------------------------------------------------------- end play");

    }


    @Override
    public void onProgressChanged(int progress, boolean isFromUser) {

        // User drags choose the frame to show. Both they and programmatic changes record the
        // position in currentProgress for the forward button. Seek values are 1-based, so image
        // progress - 1 is loaded.
        if (isFromUser) {
            if (isDownloadInProgress) {
                // During a download only positions already downloaded can be shown; a drag past
                // whileDownloadList.size() changes nothing.
                if (!whileDownloadList.isEmpty() && progress <= whileDownloadList.size()) {
                    shownIndex = progress;
                    currentProgress = progress;
                    LoggerHelper.error("Showing img :" + getFileNameFromUrl(whileDownloadList.get(shownIndex - 1).getImageUrl()));
                    loadImagesFromFile(whileDownloadList.get(shownIndex - 1).getLocalImagePath());
                    setCountValue(shownIndex);
                }

            } else {
                shownIndex = progress;
                currentProgress = progress;

                if (!finalDownloadingList.isEmpty()) {
                    LoggerHelper.error("Showing img :" + getFileNameFromUrl(finalDownloadingList.get(shownIndex - 1).getImageUrl()));
                    loadImagesFromFile(finalDownloadingList.get(shownIndex - 1).getLocalImagePath());
                    setCountValue(shownIndex);
                }
            }

        } else {
            // Changes made by the loops and step buttons only record the position, with no image
            // load.
            currentProgress = progress;

        }
    }

    /**
     * Touching the seek bar pauses whichever loop is active and resets the play icon, so the next
     * play press resumes from the dragged position.
     */
    @Override
    public void onStartTrackingTouch(int progress) {
        LoggerHelper.error(">>>>>>>>>>>>onStartTrackingTouch isPlaying: " + isPlaying);
        if (isDownloadInProgress) {
            stopWhileHandler();
        } else {
            stopFinalHandler();
        }
        btnPlay.setImageResource(R.drawable.play);
        if (isDownloadInProgress) {
            stopWhileHandler();
        } else {
            stopFinalHandler();
        }
        isPlaying = false;
    }

    @Override
    public void onStopTrackingTouch(int progress) {
        LoggerHelper.error(">>>>>>>>>>>>onStopTrackingTouch isPlaying: " + isPlaying);
    }

    /**
     * Clears all three underlines, then marks the one that matches selectedHours.
     */
    private void changeIndicatorColor() {
        line4Hours.setBackgroundColor(getResources().getColor(R.color.transparent));
        line12Hours.setBackgroundColor(getResources().getColor(R.color.transparent));
        line24Hours.setBackgroundColor(getResources().getColor(R.color.transparent));

        if (selectedHours == PLAYER_04_HOURS_MODE) {
            line4Hours.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        } else if (selectedHours == PLAYER_12_HOURS_MODE) {
            line12Hours.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        } else if (selectedHours == PLAYER_24_HOURS_MODE) {
            line24Hours.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Asks the service for the image list covering the given hours. The first handler reads a
     * ChartImagesModel from the message bundle and continues to prepareImagePaths; a null model or
     * list only shows a message. The second handler re-enables the hour buttons. Without a network
     * connection it only shows a message.
     */
    private void getImagesList(int hours) {

        if (NetworkHelper.isNetworkAvailable()) {
            progressLyt.setVisibility(View.VISIBLE);

            BusinessManager.getImagesWs(dashboardModel.getRegionId(), dashboardModel.getCountryId(), dashboardModel.getChartId(), hours + "", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    ChartImagesModel chartImagesModel = (ChartImagesModel) msg.getData().getSerializable("ChartImagesModel");
                    if (chartImagesModel != null && chartImagesModel.getSequencedImages() != null) {
                        allImagesList = chartImagesModel.getSequencedImages();
                        LoggerHelper.error("All Images size: " + allImagesList.size());
                        prepareImagePaths();
                    } else {
                        handleEmptyImagesList();
                    }
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    setHoursEnability(true);
                }
            });
        } else {
            SnackBarHelper.showInternetMessage(this);
        }

    }

    /**
     * Gives every entry a local path of the cache folder plus the file name URLUtil derives from
     * its URL, then checks the list size.
     */
    private void prepareImagePaths() {
        if (allImagesList == null || allImagesList.isEmpty()) {
            handleEmptyImagesList();
        } else {

            for (int i = 0; i < allImagesList.size(); i++) {
                allImagesList.get(i).setLocalImagePath(imagesLocalPath + getFileNameFromUrl(allImagesList.get(i).getImageUrl()));
                LoggerHelper.error(i + " >> fileName: " + getFileNameFromUrl(allImagesList.get(i).getImageUrl()));
            }
            validateImagesListSize();
        }

    }


    /**
     * Only an exact size continues: 96 entries for logged-in subscribers, 16 for everyone else.
     * Any other count shows the charts-not-available dialog and stops the chain. Every getImgIndex
     * must lie between 0 and size - 1, since it indexes downloadedList.
     */
    private void validateImagesListSize() {
        int size = 4 * IMAGES_NO_IN_HOUR;
        if (BusinessManager.isLoggedInUser() && BusinessManager.isUserSubscribed()) {
            size = 24 * IMAGES_NO_IN_HOUR;
        }
        if (allImagesList.size() == size) {
            downloadedList = new SequenceModel[size];
            preparingIndexes();
        } else {
            DialogHelper.showChartsNotAvailableDialog(this);
        }
    }


    private void handleEmptyImagesList() {
        SnackBarHelper.showMessage(root, "Images list is empty");
        LoggerHelper.error("Images list is empty");
    }


    /**
     * Downloads the part of the mode's tail not yet cached. On the first run with 96 entries and
     * an empty cache, 4-hour mode gives start 80, a 16-entry subset and a limit of 16. Switching
     * to 24 hours with those 16 files cached gives start 0, 96 entries and a limit of 80, so
     * subset positions 0 to 79 are fetched. This relies on the cached files being the newest
     * entries, at the end of the subset.
     */
    private void preparingIndexes() {
        downloadIndex = 0;
        int numberOfFilesInLocalDirectory = getFilesNumberInDirectory();
        int startIndex = calculateStartIndex();
        int lastIndex = allImagesList.size();
        ArrayList<SequenceModel> downloadingImagesList = new ArrayList<>(subsetListForDownload(startIndex, lastIndex));
        int limit = downloadingImagesList.size() - numberOfFilesInLocalDirectory;
        setHoursEnability(false);
        ivSatImage.setZoom(zoom);
        LoggerHelper.error("Download from :" + startIndex + " to : " + (startIndex + limit) + " ,, limit is :" + limit + " ::::" + downloadingImagesList);
        // Playback is switched on, so each completed image starts or feeds the while loop.
        isPlaying = true;
        getCredentialsAPI(downloadingImagesList, limit);

    }


    /**
     * Fetches temporary storage credentials for the chart. On success it sets the seek range and
     * total for the current mode and starts the chain at downloadIndex. The second handler
     * re-enables the hour buttons.
     */
    private void getCredentialsAPI(final ArrayList<SequenceModel> imagesList, final int imagesLimit) {

        if (NetworkHelper.isNetworkAvailable()) {
            BusinessManager.getCredentialsWs(dashboardModel.getRegionId(), dashboardModel.getCountryId(), dashboardModel.getChartId(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    CredentialsModel credentialsModel = (CredentialsModel) msg.getData().getSerializable("CredentialsModel");
                    setMinMaxSeekbarValue(1, selectedHours * IMAGES_NO_IN_HOUR);
                    setTotalImages(selectedHours * IMAGES_NO_IN_HOUR);
                    downloadSingleImage(credentialsModel, imagesList, imagesLimit);
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    setHoursEnability(true);
                }
            });
        } else {
            SnackBarHelper.showInternetToast(root);
        }
    }


    /**
     * Downloads the entry at downloadIndex only; the next call is made from the COMPLETED branch,
     * so images arrive one after another, never in parallel. The parent folder is created first
     * because the transfer writes straight into the file.
     */
    private void downloadSingleImage(final CredentialsModel credentialsModel, final ArrayList<SequenceModel> imagesList, final int imagesLimit) {
        btnForward.setEnabled(false);
        btnBackward.setEnabled(false);

        transfer = amazonHelper.getTransferUtility(this,
                credentialsModel.getAccessKeyId(),
                credentialsModel.getSecretAccessKey(),
                credentialsModel.getSessionToken());
        progressLyt.setVisibility(View.VISIBLE);
        final File file = new File(imagesList.get(downloadIndex).getLocalImagePath());
        Objects.requireNonNull(file.getParentFile()).mkdirs();
        // The listener goes in with the download, so it is registered before the transfer reports
        // its first state; one set afterwards can miss a quick COMPLETED and stall the round.
        TransferObserver observer = transfer.download(credentialsModel.getBucket(), imagesList.get(downloadIndex).getKey(), file, new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                switch (state) {
                    case IN_PROGRESS:
                        isDownloadInProgress = true;
                        break;
                    case COMPLETED:
                        // Once the activity is finishing, a completed transfer neither updates the
                        // views nor starts the next download.
                        if (!isFinishing()) {

                            seekBar.setEnabled(true);

                            // Each image is stored by its own index and finalDownloadingList is
                            // rebuilt from those slots, so it stays in sequence order while
                            // whileDownloadList keeps the order of completion.
                            int index = imagesList.get(downloadIndex).getImgIndex();
                            downloadedList[index] = imagesList.get(downloadIndex);
                            finalDownloadingList = copy(downloadedList);
                            whileDownloadList.add(imagesList.get(downloadIndex));
                            downloadIndex++;
                            allFinishedDownloadCounter++;

                            // Safe to call for every image: animateWhileDownloading starts the
                            // loop only when it is not already running.
                            if (isPlaying) {
                                animateWhileDownloading();
                            }
                            // The round ends when downloadIndex reaches the limit. It hides the
                            // progress ring after 1 s, stops the while loop, and, if playing,
                            // restarts the final loop from seek position 1 over the full set.
                            if (imagesLimit == downloadIndex) {
                                LoggerHelper.error("---- All images have been downloaded ----");
                                setHoursEnability(true);
                                isDownloadInProgress = false;
                                progressLyt.postDelayed(new Runnable() {
                                    public void run() {
                                        progressLyt.setVisibility(View.INVISIBLE);
                                    }
                                }, 1000);
                                stopWhileHandler();

                                whileDownloadList.clear();
                                if (isPlaying) {
                                    shownIndex = 0;
                                    setCountValue(seekBar.getSeekBarStepMin());
                                    setSeekBarValue(seekBar.getSeekBarStepMin());

                                    animateAfterDownloading();
                                }
                                btnForward.setEnabled(true);
                                btnBackward.setEnabled(true);
                            } else {
                                // Not finished yet: the same credentials and list are reused for
                                // the next entry.
                                downloadSingleImage(credentialsModel, imagesList, imagesLimit);
                            }
                        }
                        break;
                    // A failed image ends the chain, because the next download is only started
                    // from COMPLETED, so it also ends the round with the images fetched so far.
                    case FAILED:
                        SnackBarHelper.showMessage(root, "Failed to download ....");
                        setHoursEnability(true);
                        isDownloadInProgress = false;
                        stopWhileHandler();
                        whileDownloadList.clear();
                        if (isPlaying) {
                            animateAfterDownloading();
                        }
                        btnForward.setEnabled(true);
                        btnBackward.setEnabled(true);
                        break;
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Progress is measured against the whole list (96 images for subscribers, 16
                // otherwise) in every mode, and it counts the file now in flight. With 96 images and
                // 15 already finished: (15 + 1) / 96 × 100 ≈ 16.7, shown as 17.
                float progressPer = ((float) (allFinishedDownloadCounter + 1) / (float) allImagesList.size()) * 100f;
                int fullDownload = Math.round(progressPer);
                setProgressValue(fullDownload);
            }

            @Override
            public void onError(int id, Exception ex) {
                LoggerHelper.error("Download failed: " + ex.getMessage());
            }
        });

    }


    /**
     * Starts the while loop only if it is not already running, so repeated calls never stack extra
     * posts.
     */
    private void animateWhileDownloading() {
        LoggerHelper.error("animateWhileDownloading ..... " + isWhileTimerStarted);
        if (!isWhileTimerStarted) {
            startWhileHandler();
        }
    }

    /**
     * Builds a file name from the URL path alone, with no content-disposition header or MIME type.
     */
    private String getFileNameFromUrl(String url) {
        return URLUtil.guessFileName(url, null, null);
    }

    /**
     * endIndex is exclusive: (80, 96) yields the 16 entries at 80–95.
     */
    private ArrayList<SequenceModel> subsetListForDownload(int startIndex, int endIndex) {
        LoggerHelper.error("Subtract list from index = " + startIndex + " to index= " + endIndex);
        ArrayList<SequenceModel> downloadingImagesList = new ArrayList<>();
        // The subset holds the same objects as allImagesList, so the local paths set earlier carry
        // over.
        for (int i = startIndex; i < endIndex; i++) {
            downloadingImagesList.add(allImagesList.get(i));
        }
        return downloadingImagesList;
    }

    /**
     * Counts every entry in the cache folder, whatever its name, and creates the folder if it is
     * missing. It returns 0 when the folder cannot be created, is not a directory, or cannot be
     * listed.
     */
    private int getFilesNumberInDirectory() {
        File directory = new File(imagesLocalPath);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                LoggerHelper.error("::::: ERROR ::::: Cant do directory " + directory);
                return 0;
            }
        }
        if (!directory.isDirectory()) {
            LoggerHelper.error("::::: ERROR ::::: not a directory " + directory);
            return 0;
        }
        File[] files = directory.listFiles();
        int numberOfFile = 0;
        if (files != null) {
            numberOfFile = files.length;
        }
        return numberOfFile;
    }

    /**
     * Each mode starts its frames at the list size minus four per hour. With 96 entries: 4 hours
     * gives 80, 12 gives 48 and 24 gives 0; any other selectedHours leaves 0.
     */
    private int calculateStartIndex() {
        int startIndex = 0;
        switch (selectedHours) {
            case PLAYER_04_HOURS_MODE:
                startIndex = allImagesList.size() - IMAGES_NO_IN_HOUR * selectedHours;
                break;
            case PLAYER_12_HOURS_MODE:
                startIndex = allImagesList.size() - IMAGES_NO_IN_HOUR * selectedHours;
                break;
            case PLAYER_24_HOURS_MODE:
                startIndex = allImagesList.size() - IMAGES_NO_IN_HOUR * selectedHours;
                break;
        }
        LoggerHelper.error("show imgs from :" + startIndex + " to : " + allImagesList.size());
        return startIndex;
    }


    /**
     * Deletes only the top-level entries of the cache folder and ignores each delete result.
     */
    private void deleteAllFiles() {
        File directory = new File(imagesLocalPath);
        LoggerHelper.error(directory.getPath() + "");
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                int num = 0;
                for (File file : files) {
                    num++;
                    file.delete();
                    LoggerHelper.error("File has been deleted " + num + ", path: " + file.getPath());
                }
            }
        }
    }

    /**
     * Stops both loops and then drops the handlers. After that, stopWhileHandler and
     * stopFinalHandler skip their bodies, and the runnables no longer repost, because they check
     * for null.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopFinalHandler();
        stopWhileHandler();
        whileHandler = null;
        finalHandler = null;
        shownIndex = 0;
        downloadIndex = 0;
        currentProgress = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoggerHelper.error("onDestroy-----");
    }

    /**
     * Decodes the whole file into a bitmap on the calling thread. A missing file is only logged
     * and the previous frame stays visible. The first image shown applies the zoom once and
     * switches the play button to the pause icon.
     */
    private void loadImagesFromFile(String filePath) {
        if (!isFinishing()) {
            final File imgFile = new File(filePath);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
                ivSatImage.setImageBitmap(myBitmap);
                ivSatImage.invalidate();

                if (!isZoomedAfterFirstImage) {
                    ivSatImage.setZoom(zoom);
                    isZoomedAfterFirstImage = true;
                    btnPlay.setImageResource(R.drawable.pause);
                }
            } else {
                LoggerHelper.error("file :" + filePath + " does not exist !!!");
            }
        }
    }

    /**
     * Drops empty slots and keeps index order: with slots 80 to 95 filled, it returns 16 entries
     * ordered as 80 to 95.
     */
    private ArrayList<SequenceModel> copy(SequenceModel list[]) {
        ArrayList<SequenceModel> finalDownloadingList = new ArrayList<>();
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                finalDownloadingList.add(list[i]);
            }
        }
        return finalDownloadingList;
    }


    private void showSpeedDialog() {
        LoggerHelper.error("Show speed dialog");
        // Pauses whichever loop is active while the dialog is open. Both dialog handlers restart
        // the loop chosen by isWhileTimerStarted (the final loop only while playing); the second
        // keeps the old speed.
        if (isWhileTimerStarted) {
            stopWhileHandler();
        } else {
            stopFinalHandler();
        }
        DialogHelper.showSpeedDialog(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String speedStr = msg.getData().getString("SPEED");
                // Only the first character is parsed, so the speed string must begin with a digit,
                // or parseInt throws. Digits outside 1 to 5 give a delay of 0 in
                // getDurationFromSpeed.
                speed = Integer.parseInt("" + speedStr.charAt(0));

                AnalyticsHelper.addAnalyticsEvent("MapsHome", "Player_Speed",
                        speedStr);
                setSpeed();
                if (isWhileTimerStarted) {
                    startWhileHandler();
                } else if (isPlaying) {
                    startFinalHandler();
                }
            }
        }, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                setSpeed();
                if (isWhileTimerStarted) {
                    startWhileHandler();
                } else if (isPlaying) {
                    startFinalHandler();
                }
            }
        });
    }

    /**
     * Logs the file size in whole KB, which is integer division, along with the bitmap dimensions
     * and density.
     */
    private void getBitmapInfo(SequenceModel sequenceModel) {
        File file = new File(sequenceModel.getLocalImagePath());
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

        LoggerHelper.error("index: " + sequenceModel.getImgIndex() + ". Size: " + file.length() / 1024 + " KB." +
                " Dimen: " + bitmap.getWidth() + "X" + bitmap.getHeight() +
                ". Density: " + bitmap.getDensity());

    }


    /**
     * Plays the images downloaded so far, in completion order. Past the last available frame, a
     * tick only resets the cursor to 0, so the next tick starts over: with 3 images and shownIndex
     * 3, this tick resets and the next shows the first. It reposts only while a download is in
     * progress and the loop flag is set.
     */
    Runnable whileRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDownloadInProgress) {
                if (shownIndex < whileDownloadList.size()) {
                    loadImagesFromFile(whileDownloadList.get(shownIndex).getLocalImagePath());
                    shownIndex++;
                    setCountValue(shownIndex);
                    setSeekBarValue(shownIndex);
                } else {
                    shownIndex = 0;
                }

                if (isWhileTimerStarted && whileHandler != null) {
                    whileHandler.postDelayed(whileRunnable, getDurationFromSpeed(speed));
                }
            }
        }
    };


    /**
     * Playback loop over the complete set. After the last frame it stops itself, disables the
     * controls for PAUSE_TIME (2 s), then restarts unless stopFinalHandler cancels that first. The
     * next run wraps shownIndex back to 0.
     */
    Runnable finalRunnable = new Runnable() {
        @Override
        public void run() {
            // A cursor at or beyond the end, as after the pause restart, wraps to the first frame.
            if (shownIndex > finalDownloadingList.size() - 1) {
                shownIndex = 0;
            }

            if (!finalDownloadingList.isEmpty()) {
                loadImagesFromFile(finalDownloadingList.get(shownIndex).getLocalImagePath());
                shownIndex++;
                setCountValue(shownIndex);
                setSeekBarValue(shownIndex);
                // On the last frame, stopFinalHandler clears the loop flag, so the repost below is
                // skipped and only the delayed restart continues playback.
                if (shownIndex == finalDownloadingList.size()) {
                    LoggerHelper.error("Just wait " + PAUSE_TIME + " millisecond");
                    stopFinalHandler();
                    lytControlls.setEnabled(false);

                    lytControlls.postDelayed(restartAfterPause = new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      lytControlls.setEnabled(true);
                                                      animateAfterDownloading();
                                                  }
                                              }
                            , PAUSE_TIME);
                }
            }

            if (isFinalHandlerStarted && finalHandler != null) {
                finalHandler.postDelayed(finalRunnable, getDurationFromSpeed(speed));
            }
        }
    };


    /**
     * The flag is set before the first run; otherwise that run would not schedule the next tick.
     * The first frame is shown right away, on the caller's thread.
     */
    private void startWhileHandler() {
        LoggerHelper.error("************ startWhileHandler ************");
        isWhileTimerStarted = true;
        whileRunnable.run();
    }

    private void stopWhileHandler() {
        LoggerHelper.error("************ stopWhileHandler ************");
        if (whileHandler != null) {
            isWhileTimerStarted = false;
            whileHandler.removeCallbacks(whileRunnable);
        }
    }


    /**
     * Does nothing while a round is downloading. Otherwise it sets the flag and shows the first
     * frame at once.
     */
    private void startFinalHandler() {
        if (!isDownloadInProgress) {
            LoggerHelper.error("startFinalHandler...");
            isFinalHandlerStarted = true;
            finalRunnable.run();
        }
    }

    /**
     * Cancels both the next frame and any pending restart from the end pause, then re-enables the
     * controls that the pause disabled.
     */
    private void stopFinalHandler() {
        if (finalHandler != null) {
            isFinalHandlerStarted = false;
            LoggerHelper.error("stopFinalHandler");
            finalHandler.removeCallbacks(finalRunnable);
            lytControlls.removeCallbacks(restartAfterPause);
            lytControlls.setEnabled(true);
        }
    }


    /**
     * Used as the single entry point for starting the final loop.
     */
    private void animateAfterDownloading() {
        startFinalHandler();
    }

    /**
     * Delay between frames in milliseconds: level 1 gives 1000, 2 gives 500, 3 gives 300, 4 gives
     * 200 and 5 gives 100. Any other level gives 0, so the next frame is posted with no delay.
     */
    private int getDurationFromSpeed(int speed) {
        switch (speed) {
            case 1:
                return 1 * 1000; //1s
            case 2:
                return 1 * 500;  //.5s
            case 3:
                return 1 * 300; //.3s
            case 4:
                return 1 * 200; //.2s
            case 5:
                return 1 * 100; //.1s
            default:
                return 0;
        }
    }


}
