/*
 * Hosts the main maps screen: a toolbar with an options popup, a right-side drawer menu and a
 * fragment container that first shows the dashboard. On creation it checks for app updates,
 * silently signs a stored user back in, builds the popup and the drawer lists, and then tries to
 * resend any receipt from a past purchase, either from the copy kept in shared preferences or by
 * querying Google Play Billing. Drawer and popup clicks open other activities, stack fragments or
 * start sign-out. A purchase receipt is stored with a sync flag set before it is sent, and both
 * are cleared only when the server call succeeds, so a failed send can be retried on a later
 * launch.
 */
package com.quavabex.maps.ui.activities;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quavabex.maps.R;
import com.quavabex.maps.analytics.AnalyticsHelper;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.business.MapsApplication;
import com.quavabex.maps.entities.DrawerModel;
import com.quavabex.maps.entities.EnforceUpdateModel;
import com.quavabex.maps.entities.UserRequest;
import com.quavabex.maps.entities.UserResponse;
import com.quavabex.maps.helpers.APPConstants;
import com.quavabex.maps.helpers.ActivityHelper;
import com.quavabex.maps.helpers.LoggerHelper;
import com.quavabex.maps.helpers.NetworkHelper;
import com.quavabex.maps.helpers.SharedPreferencesHelper;
import com.quavabex.maps.helpers.SnackBarHelper;
import com.quavabex.maps.ui.adapters.MenuDrawerAdapter;
import com.quavabex.maps.ui.dialogs.DialogHelper;
import com.quavabex.maps.ui.fragments.DashboardFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    //region ("Properties")
    public DrawerLayout mDrawerLayout;
    /**
     * Toggles the drawer; its click is handled in onClick under the menu id.
     */
    private ImageView btnMenu;
    private final boolean menuItemsShown = true;
    /**
     * Running angle used by rotate so that each call continues from where the previous half-turn
     * ended.
     */
    private int mCurrRotation = 0;
    private TextView title;
    /**
     * Main drawer list; it must be assigned by setupDrawerItems before onClick can close the
     * drawer, because that branch dereferences it.
     */
    private ListView listView;
    /**
     * Drawer list that holds only the sign-out entry; onClick hides it whenever it closes the
     * drawer.
     */
    private ListView signOutListView;
    private ImageView btnOptions;
    /**
     * Single-entry options menu anchored to the toolbar and shown by the options button.
     */
    private ListPopupWindow listPopupWindow;
    /**
     * Reassigned by both checkSubscription and syncReceiptFromGooglePlay; syncPurchases uses
     * whichever client was built last.
     */
    private BillingClient billingClient;

    //endregion
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the drawer lists and popup must exist before the click
        // listeners at the end are attached, since onClick uses listView, signOutListView and
        // listPopupWindow directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AnalyticsHelper.trackScreen("MapsHome");
        mDrawerLayout = findViewById(R.id.drawer_layout);
        btnMenu = findViewById(R.id.menu);
        title = findViewById(R.id.tb_title);
        btnOptions = findViewById(R.id.iv_white_options);
        listPopupWindow = new ListPopupWindow(this);
        // Both network calls start before the UI is built and finish later through Handler
        // callbacks.
        checkForUpdates();
        autoLogin();
        initPopupMenu(listPopupWindow, toolbar);
        setupDrawerItems();
        loadHomeFragment();

        // syncReceipt resends a receipt kept locally, and syncReceiptFromGooglePlay asks the
        // billing client for purchases; a thrown exception is only printed and does not stop the
        // screen from loading.
        try {
             syncReceipt();
            syncReceiptFromGooglePlay();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The options button leads to rearranging cards, so it is shown only when there are cards and network
        try {
            if (!BusinessManager.getInstance().getDashboardManager().getAll().isEmpty() && NetworkHelper.isNetworkAvailable()) {
                btnOptions.setVisibility(View.VISIBLE);
            } else {
                btnOptions.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        btnOptions.setOnClickListener(this);
        btnMenu.setOnClickListener(this);

    }


    /**
     * Builds a one-entry popup whose only item opens card rearranging; its clicks go to this
     * activity's onItemClick.
     */
    private void initPopupMenu(ListPopupWindow window, View anchor) {
        ArrayList<String> data = new ArrayList<>();
        data.add(getString(R.string.re_arrange_cards));
        window.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_custom_menu, data));
        window.setAnchorView(anchor);
        // Width is in pixels, so the popup's physical size changes with screen density.
        window.setWidth(400);
        // A modal popup takes focus and is dismissed by touches outside it.
        window.setModal(true);
        window.setOnItemClickListener(this);
    }


    /**
     * Skipped when offline; otherwise the web-service result arrives on the Handler with an
     * EnforceUpdateModel under the "EnforceUpdateModel" key, and the application object decides
     * whether to show an update dialog for it.
     */
    public void checkForUpdates() {
        if (NetworkHelper.isNetworkAvailable()) {
            BusinessManager.checkForUpdatesWs(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    EnforceUpdateModel enforceUpdateModel = (EnforceUpdateModel) msg.getData().getSerializable("EnforceUpdateModel");
                    MapsApplication.getAppInstance().showUpdateDialog(MainActivity.this, enforceUpdateModel);
                }
            });
        }
    }



    //region ("OnClick Listener")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu:
                // Closing also resets the two lists to the main menu showing and the sign-out list
                // hidden, so the drawer always reopens on the main menu.
                if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                    mDrawerLayout.closeDrawer(Gravity.END);
                    listView.setVisibility(View.VISIBLE);
                    signOutListView.setVisibility(View.INVISIBLE);
                } else {
                    mDrawerLayout.openDrawer(Gravity.END);
                }
                break;
            case R.id.iv_white_options:
                listPopupWindow.show();
                break;
        }
    }
    //endregion

    //region ("private  methods")
    private void loadHomeFragment() {
        Bundle bundle = new Bundle();
        String[] menu_items = getResources().getStringArray(R.array.menu_items);
        bundle.putString("TITLE", menu_items[0]);
        DashboardFragment dashboardFragment = new DashboardFragment();
        dashboardFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, dashboardFragment).commit();
    }


    /**
     * Builds the drawer rows from two parallel resource arrays, labels and icons, matched by
     * index; a missing icon gives resource id 0.
     */
    private void loadMenuItems() {
        ArrayList<DrawerModel> data = new ArrayList<>();
        final String[] menu_items = getResources().getStringArray(R.array.menu_items);
        TypedArray images = getResources().obtainTypedArray(R.array.menu_images);
        for (int i = 0; i < menu_items.length; i++) {
            if (BusinessManager.isLoggedInUser()) {
                // For a signed-in user the fourth label becomes the logout text; the same array is
                // captured by the click listener, so the fragment title reads the changed label
                // too.
                if (i == 3) {
                    menu_items[i] = getString(R.string.logout);
                }
            }
            data.add(new DrawerModel(menu_items[i], images.getResourceId(i, 0)));
        }
        // TypedArray must be recycled once the resource ids have been read.
        images.recycle();
        listView = findViewById(R.id.lst_menu_items);
        MenuDrawerAdapter adapter = new MenuDrawerAdapter(data, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                Fragment fragment = null;
                bundle.putString("TITLE", menu_items[position]);
                // Only position 0 produces a fragment; positions 1 to 3 start activities or
                // dialogs, leave fragment null and so reach the else branch below.
                switch (position) {
                    case 0:
                        bundle.putString("FRAGMENT_NAME", "DashboardFragment");
                        fragment = new DashboardFragment();
                        break;
                    case 1:
                        ActivityHelper.goToActivityWithClearTop(MainActivity.this, AboutActivity.class, false);
                        break;
                    case 2:
                        if (BusinessManager.isLoggedInUser()) {
                            // checkSubscription
                            checkSubscription();
                        } else {
                            ActivityHelper.goToActivityWithClearTop(MainActivity.this, SubscribeActivity.class, false);
                        }

                        break;

                    // For a signed-in user this entry confirms logout; otherwise it opens login
                    // with SKIP_VISIBILITY set to false.
                    case 3:
                        if (BusinessManager.isLoggedInUser()) {
                            DialogHelper.showLogoutDialog(MainActivity.this, "", getString(R.string.logout_message), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    try {
                                        // A ParseException from sign-out is only printed, and the
                                        // user is still sent to login with the back stack cleared.
                                        BusinessManager.signOut(MainActivity.this);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    AnalyticsHelper.addAnalyticsEvent("MapsHome", "Android_Menu_Logout", "Tapped");
                                    ActivityHelper.goToActivityWithClearTop(MainActivity.this, LoginActivity.class, true);
                                }
                            }, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                }
                            });
                        } else {
                            Bundle bun = new Bundle();
                            bun.putBoolean("SKIP_VISIBILITY", false);
                            ActivityHelper.goToActivity(MainActivity.this, LoginActivity.class, false, bun);
                        }
                        break;

                }
                if (fragment != null) {
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The current fragment is hidden rather than replaced and the new one is put
                    // on the back stack, so Back pops it and shows the hidden one again.
                    transaction.hide(getSupportFragmentManager().findFragmentById(R.id.container));
                    transaction.add(R.id.container, fragment, bundle.getString("FRAGMENT_NAME"));
                    transaction.addToBackStack(bundle.getString("FRAGMENT_NAME"));
                    transaction.commit();
                } else {
                    LoggerHelper.error("Error in creating fragment");
                }
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }

            }
        });
    }


    /**
     * Same row-building scheme as loadMenuItems, using the sign-out arrays; only position 0 has an
     * action.
     */
    private void loadSignOutMenuItems() {
        ArrayList<DrawerModel> data = new ArrayList<>();
        final String[] menu_items = getResources().getStringArray(R.array.menu_items_sign_out);
        TypedArray images = getResources().obtainTypedArray(R.array.menu_images_sign_out);
        for (int i = 0; i < menu_items.length; i++) {
            data.add(new DrawerModel(menu_items[i], images.getResourceId(i, 0)));
        }
        images.recycle();
        signOutListView = findViewById(R.id.lst_sign_out);
        MenuDrawerAdapter adapter = new MenuDrawerAdapter(data, this);
        signOutListView.setAdapter(adapter);
        signOutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    //signOut menuItem
                    DialogHelper.showConfirmationDialog(MainActivity.this, "", getString(R.string.logout_message), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            try {
                                BusinessManager.signOut(MainActivity.this);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            AnalyticsHelper.addAnalyticsEvent("MapsHome", "Android_Menu_Logout", "Tapped");
                            ActivityHelper.goToActivityWithClearTop(MainActivity.this, LoginActivity.class, true);
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    });
                }
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
            }
        });
    }


    /**
     * The stored email defaults to an empty string; INVISIBLE hides the email row for guests while
     * keeping its space in the layout.
     */
    private void setupDrawerItems() {
        RelativeLayout emailLyt = findViewById(R.id.lyt_email);
        TextView tvEmail = findViewById(R.id.spinner);
        String email = SharedPreferencesHelper.getSharedPreferencesString(this, getString(R.string.user_email), "");
        tvEmail.setText(email);
        if (!BusinessManager.isLoggedInUser()) {
            emailLyt.setVisibility(View.INVISIBLE);
        }
        loadMenuItems();
        loadSignOutMenuItems();
    }

    /**
     * Reached only for a signed-in user from menu position 2; a purchase date on the user record
     * means the server already knows about a purchase.
     */
    private void checkSubscription() {
        UserResponse userInfo = BusinessManager.getUserInfo();
        if (userInfo.getPurchaseDate() != null && !userInfo.getPurchaseDate().isEmpty()) {
            String expireDateFormated = userInfo.getExpireDate();
            // Only the text before the first "T" reaches isSubscriptionExpired; a string without
            // "T" is passed whole. The expiry date must be non-null whenever a purchase date is
            // present.
            String[] spliter = expireDateFormated.split("T");
            // Expired users go to SubscribeActivity and active ones to ProfileActivity; both get
            // the raw purchase and expiry strings.
            if (BusinessManager.isSubscriptionExpired(spliter[0])) {

                Bundle bun = new Bundle();
                bun.putString("PURCHASE_DATE", userInfo.getPurchaseDate());
                bun.putString("EXPIRE_DATE", userInfo.getExpireDate());
                ActivityHelper.goToActivity(this, SubscribeActivity.class, false, bun);

            } else {
                //go to profile Activity
                Bundle bun = new Bundle();
                bun.putString("PURCHASE_DATE", userInfo.getPurchaseDate());
                bun.putString("EXPIRE_DATE", userInfo.getExpireDate());
                ActivityHelper.goToActivity(this, ProfileActivity.class, false, bun);
            }

        } else {
// Create the billing client


            // Establish connection to billing client
            billingClient = BillingClient.newBuilder(this)
                    .setListener(purchaseUpdateListener)
                    .enablePendingPurchases()
                    .build();
            // With no purchase on record the billing service is connected first, since purchases
            // can be queried only after setup reports OK.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The billing client is ready, query purchases here.
                        billingClient.queryPurchasesAsync(
                                BillingClient.ProductType.INAPP,
                                (billingResult1, list) -> {
                                    LoggerHelper.error("Billing query failed with response code: " + billingResult1.getResponseCode());
                                    // OK leads to the subscribe screen; ITEM_ALREADY_OWNED and any
                                    // other code show an error snackbar, the last one with the
                                    // numeric code appended.
                                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        ActivityHelper.goToActivity(MainActivity.this, SubscribeActivity.class, false);
                                    } else if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                        SnackBarHelper.showErrorMessage(MainActivity.this, "خطأ: حساب Google Play مشترك في حساب آخر.");
                                    } else {
                                        SnackBarHelper.showErrorMessage(MainActivity.this, "خطأ: Google Play غير جاهز لإجراء عمليات الشراء."+billingResult1.getResponseCode());
                                    }
                                }
                        );

                    } else {
                        // Handle error
                        SnackBarHelper.showErrorMessage(MainActivity.this, "خطأ: Google Play غير جاهز لإجراء عمليات الشراء.");
                        LoggerHelper.error("Billing setup failed with response code: " + billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped connection is only logged; there is no reconnect here.
                    LoggerHelper.error("Billing query failed with response code: ");
                }
            });


        }

    }

//endregion

    //region ("Super)

    public void onProductPurchased(String productId, Purchase transactionDetails) {
        // The flag is set before anything is sent, so if the send fails or there is no network,
        // syncReceipt retries on the next onCreate using the stored RECEIPT_DETAILS.
        BusinessManager.setSyncReceiptFlag(true);
        LoggerHelper.error("TransactionDetails: " + transactionDetails.toString());
        try {
            SimpleDateFormat originalFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);
            Date date = originalFormat.parse(transactionDetails.getPurchaseTime() + "");

            // Create new SimpleDateFormat for desired format
            SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            // Format the parsed date to desired format
            String formattedDate = desiredFormat.format(date);
            // Stored as four comma-separated fields, product id, date, token and order id, which
            // is the order syncReceipt reads back by index.
            String receiptDetails = productId + "," + formattedDate + "," + transactionDetails.getPurchaseToken() + "," + transactionDetails.getOrderId();
            LoggerHelper.error("SubscribeAct : [onProductPurchased]: " + receiptDetails);
            SharedPreferencesHelper.putSharedPreferencesString(this, "RECEIPT_DETAILS", receiptDetails);
            if (NetworkHelper.isNetworkAvailable()) {
                // Success clears the flag and the stored receipt and then signs in again so user
                // data is refreshed; with no network only the stored copy remains.
                BusinessManager.sendAndroidReceiptWs(this, productId, transactionDetails.getPurchaseToken(), transactionDetails.getOrderId(), formattedDate, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        BusinessManager.setSyncReceiptFlag(false);
                        SharedPreferencesHelper.putSharedPreferencesString(MainActivity.this, "RECEIPT_DETAILS", "");
                        autoLogin();
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The error dialog is skipped while the activity is finishing.
                        if (!isFinishing())
                            DialogHelper.showErrorDialog(MainActivity.this, "", "Receipt not sent!");
                    }
                });
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region ("Private Methods")

    private void rotate(View view) {
        // Example: from 0 it animates 0 to 180; the next call animates 180 to 360; then 360 % 360
        // is 0, so it goes 0 to 180 again.
        int startAngle = mCurrRotation % 360;
        int endAngle = mCurrRotation = startAngle + 180;
        // find the anchor point (that point in the view that should remain fixed during the transformation)
        // for rotation this is the center of the view
        float px = view.getWidth() / 2;
        // Integer division happens before the float conversion, so odd sizes lose half a pixel.
        float py = view.getHeight() / 2;
        RotateAnimation rotate = new RotateAnimation(startAngle, endAngle, px, py);
        rotate.setDuration(300);
        // fillAfter keeps the view at the final angle once the animation ends.
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }

    /**
     * Writes to the toolbar's title TextView rather than the activity's own title.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed first so the popup does not stay open over the next screen.
        listPopupWindow.dismiss();
        switch (position) {
            case 0:
                //rearrange cards
                ActivityHelper.goToActivityWithClearTop(MainActivity.this, RearrangeCardsActivity.class, false);
                break;
        }
    }

    //endregion
    private void syncReceipt() throws JSONException, ParseException {

        // Runs only when signed in, the sync flag is set and the network is up; otherwise the
        // stored receipt waits for a later launch.
        if (BusinessManager.isLoggedInUser()) {
            if (BusinessManager.getSyncReceiptFlag()) {
                if (NetworkHelper.isNetworkAvailable()) {
                    String transaction = SharedPreferencesHelper.getSharedPreferencesString(MainActivity.this, "RECEIPT_DETAILS", "");
                    LoggerHelper.error("MainAct: transaction :" + transaction);
                    // An empty stored value splits into one empty field, so the length check skips
                    // sending; for a full receipt, indexes 1 to 3 are the date, token and order id
                    // written by onProductPurchased.
                    String[] parts = transaction.split(",");
                    if (parts != null && parts.length>1) {
                        String purchaseDate = parts[1];
                        LoggerHelper.error("new formated :" + purchaseDate);
                        // The product id is fixed here instead of being read from field 0 of the
                        // stored string.
                        BusinessManager.sendAndroidReceiptWs(MainActivity.this, "annualsubproduct", parts[2], parts[3], purchaseDate, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // Success clears both the flag and the stored receipt so the same
                                // receipt is not sent again; failure leaves them both for a retry.
                                BusinessManager.setSyncReceiptFlag(false);
                                SharedPreferencesHelper.putSharedPreferencesString(MainActivity.this, "RECEIPT_DETAILS", "");
                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                            }
                        });
                    }

                }

            }

        }

    }

    /**
     * Shared by every BillingClient this activity builds, so purchase updates from any of them go
     * through handlePurchases.
     */
    private final PurchasesUpdatedListener purchaseUpdateListener = (billingResult, purchases) -> {
        handlePurchases(billingResult, purchases);
    };

    /**
     * Ignores non-OK results and null lists; for each purchase, every product id equal to
     * "annualsubproduct" triggers one receipt upload with the purchase time formatted by
     * formatDate.
     */
    private void handlePurchases(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getSkus()) {
                    if (sku.equals("annualsubproduct")) {
                        // Purchase subscribed
                        BusinessManager.sendAndroidReceiptWs(this, "annualsubproduct", purchase.getPurchaseToken(), purchase.getOrderId(), formatDate(purchase.getPurchaseTime()), new Handler(message -> {
                            // Same cleanup as the other send paths; returning true tells the
                            // Handler the message was handled.
                            BusinessManager.setSyncReceiptFlag(false);
                            SharedPreferencesHelper.putSharedPreferencesString(this, "RECEIPT_DETAILS", "");
                            return true;
                        }), new Handler(message -> true));
                    }
                }
            }
        } else {
            LoggerHelper.error("Billing query failed with response code: " + billingResult.getResponseCode());
        }
    }
    //region (BillingClient)

    private void syncReceiptFromGooglePlay() {
        // A fresh client is built on each call, and purchases are queried only if it already
        // reports ready.
        if (BusinessManager.isLoggedInUser()) {
            // Initialize BillingClient
            billingClient = BillingClient.newBuilder(this)
                    .setListener(purchaseUpdateListener)
                    .enablePendingPurchases()
                    .build();

            if (billingClient.isReady())
                syncPurchases();


        }

    }


    /**
     * Queries in-app purchases and passes only OK results on to handlePurchases.
     */
    private void syncPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchaseList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                handlePurchases(billingResult, purchaseList);
            }
        });
    }
    /**
     * The purchase time is in epoch milliseconds and is written in the device's default time zone.
     */
    private String formatDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp));
    }
    //end region

    private void autoLogin() {
        // Re-signs in with the stored email and password when online; both result Handlers ignore
        // the outcome.
        if (BusinessManager.isLoggedInUser()) {
            if (NetworkHelper.isNetworkAvailable()) {
                UserRequest userRequest = new UserRequest();
                userRequest.setEmail(BusinessManager.getUserInfo().getEmail());
                userRequest.setPassword(BusinessManager.getUserInfo().getPassword());
                BusinessManager.signInWs(userRequest, false, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                    }
                });
            }
        }

    }


    //endregion

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is cleared after the default back handling so a launch dialog can be shown
        // again on a later visit.
        APPConstants.isLaunchDialogShown = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Lets other classes change the options button, for example its visibility.
     */
    public ImageView getOptionsBtn() {
        return btnOptions;
    }
}
