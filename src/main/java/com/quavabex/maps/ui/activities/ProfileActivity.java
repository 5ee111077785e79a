/*
 * Shows the signed-in user's subscription dates and lets them resend the annual subscription's
 * receipt to the server. initUI fills the views from the launching intent's PURCHASE_DATE and
 * EXPIRE_DATE extras and builds the billing client. After a 500 ms delay it compares the expiry
 * date with today to choose the icon, the colors and whether the purchase layout shows. A tap on
 * the subscribe button connects to billing, finds the annual product in purchase history, consumes
 * it and sends its receipt through BusinessManager; new purchases reported to the client's
 * listener are acknowledged and sent the same way. After a receipt is sent, autoLogin signs in
 * again and reopens this activity with the fresh dates.
 */
package com.quavabex.maps.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.quavabex.maps.R;
import com.quavabex.maps.analytics.AnalyticsHelper;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.entities.UserRequest;
import com.quavabex.maps.entities.UserResponse;
import com.quavabex.maps.helpers.ActivityHelper;
import com.quavabex.maps.helpers.LoggerHelper;
import com.quavabex.maps.helpers.NetworkHelper;
import com.quavabex.maps.helpers.SharedPreferencesHelper;
import com.quavabex.maps.ui.customviews.LayoutHelper;
import com.quavabex.maps.ui.dialogs.DialogHelper;
import com.quavabex.maps.ui.dialogs.ProcessingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built in checkIabAvailability with the purchase listener; it is connected only when the
     * subscribe button is tapped, and its connection is ended in onDestroy.
     */
    private BillingClient billingClient;
    /**
     * Date parts of the intent extras, meaning the text before the first T; expireDate is what
     * getSubscriptionStatus parses as yyyy-MM-dd in GMT.
     */
    private String purchaseDate, expireDate;
    private TextView tvEndDate, tvTitle, tvEmail, tvSubDate;
    private ImageView btnBack, icon;
    private TextView btnSubscribe;
    private RelativeLayout lytPurchase, root;
    /**
     * Gates the subscribe tap; onBillingInitialized sets it to true, and nothing in this class
     * sets it back to false.
     */
    private boolean readyToPurchase = false;
    /**
     * Shared processing dialog, shown while a receipt is sent and dismissed by the send failure
     * handler or by either autoLogin handler.
     */
    private ProcessingDialog dialog;
    private boolean autoLoginExecuted = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void initUI() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        AnalyticsHelper.trackScreen("MapsSubscribed");
        LoggerHelper.error("");

        Bundle bundle = getIntent().getExtras();
        // Each extra is optional; keeping only the text before the first T turns a timestamp with
        // a time part into the bare date that is shown in the views and parsed later.
        if(bundle.containsKey("PURCHASE_DATE")) {
            purchaseDate=bundle.getString("PURCHASE_DATE").split("T")[0];
        }
        if(bundle.containsKey("EXPIRE_DATE")) {
            expireDate=bundle.getString("EXPIRE_DATE").split("T")[0];
        }
        root = (RelativeLayout) findViewById(R.id.root);
        tvTitle = (TextView) findViewById(R.id.tb_title);
        btnBack = (ImageView) findViewById(R.id.iv_back);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvSubDate = (TextView) findViewById(R.id.tv_date_sub);
        tvEndDate = (TextView) findViewById(R.id.tv_date_end);
        lytPurchase = (RelativeLayout) findViewById(R.id.lyt_purchase);
        icon = (ImageView) findViewById(R.id.icon);

        btnSubscribe = (TextView) findViewById(R.id.btn_subscribe);
        // The email comes from shared preferences under the user_email string resource key, and is
        // empty when unset.
        tvEmail.setText(SharedPreferencesHelper.getSharedPreferencesString(this, getString(R.string.user_email), ""));
        tvSubDate.setText(purchaseDate);
        tvEndDate.setText(expireDate);

        tvTitle.setText(getString(R.string.subscribe));

        btnBack.setOnClickListener(this);
        btnSubscribe.setOnClickListener(this);

        dialog = new ProcessingDialog(this);

        // checkIabAvailability only builds the client; onBillingInitialized then marks purchases
        // as allowed at once and schedules the status check 500 ms later.
        checkIabAvailability();
        onBillingInitialized();
        if (!readyToPurchase) {
            LayoutHelper.setLoadingPurchaseButton(root, View.VISIBLE);
            lytPurchase.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_subscribe) {
                Log.d("TAG", "list products :: btn_subscribe");
                AnalyticsHelper.addAnalyticsEvent("MapsSubscription", "Subscription_RenewBtnTapped", "Tapped");
                // Hides the purchase layout and shows the loading button while billing runs;
                // onBillingError or the consume success path restores them.
                LayoutHelper.setLoadingPurchaseButton(root, View.VISIBLE);
                lytPurchase.setVisibility(View.GONE);
                if (readyToPurchase) {
                        // A new connection is started on every tap, and the history query, the
                        // consume and the receipt send all happen inside its setup callback.
                        billingClient.startConnection(new BillingClientStateListener() {
                            @Override
                            public void onBillingSetupFinished(BillingResult billingResult) {
                                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                    // Look up the annual subscription in the purchase history and re-send its receipt
                                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (queryPurchaseResult, purchaseHistoryRecords) -> {
                                        // A null record list is treated like a failed query and
                                        // reported through onBillingError.
                                        if (queryPurchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecords != null) {
                                            boolean found = false;
                                            PurchaseHistoryRecord selectedPurchase = null;
                                            // Only the first record whose SKUs contain
                                            // annualsubproduct is used; with no match, nothing
                                            // further happens in this callback.
                                            for (PurchaseHistoryRecord record : purchaseHistoryRecords) {
                                                if (record.getSkus().contains("annualsubproduct")) {
                                                    selectedPurchase = record;
                                                    found = true;
                                                    break;
                                                }
                                            }

                                            if (found) {
                                                final PurchaseHistoryRecord finalRecord = selectedPurchase;
                                                // The chosen record's purchase token is consumed
                                                // before its receipt is resent.
                                                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(selectedPurchase.getPurchaseToken()).build(), (consumeResult, s) -> {
                                                    if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                        // The consume result is passed on as the billing
                                                        // result, so onPurchasesUpdated sees OK here and
                                                        // goes on to send the record's receipt;
                                                        // onBillingInitialized then re-runs the expiry
                                                        // check.
                                                        onPurchasesUpdated(consumeResult, finalRecord);
                                                        LayoutHelper.setLoadingPurchaseButton(root, View.INVISIBLE);
                                                        onBillingInitialized();
                                                    } else {
                                                        LoggerHelper.error("Error consuming purchase: " + consumeResult.getResponseCode());
                                                        onBillingError(consumeResult.getResponseCode());
                                                    }
                                                });
                                            }

                                        } else {
                                            onBillingError(queryPurchaseResult.getResponseCode());
                                            LoggerHelper.error("Error querying purchase history: " + queryPurchaseResult.getResponseCode());
                                        }
                                    });
                                } else {
                                    onBillingError(billingResult.getResponseCode());
                                    LoggerHelper.error("Billing setup products code: " + billingResult.getResponseCode());
                                }
                            }

                            @Override
                            public void onBillingServiceDisconnected() {
                                // A lost connection only hides the loading button.
                                LayoutHelper.setLoadingPurchaseButton(root, View.INVISIBLE);
                            }
                        });
                }
        } else if (id == R.id.iv_back) {
                // Same navigation as the system back press in onBackPressed.
                ActivityHelper.goToActivityWithClearTop(this, MainActivity.class, true);
        }
    }

    /**
     * Decides subscription state from the days left until expireDate and styles the icon and end
     * date to match, hiding the loading button either way. Today is rebuilt from the device
     * calendar as year-month-day text and parsed with the same GMT formatter, so both values fall
     * at midnight GMT and their difference is whole days. Example: 15 days left gives 1296000000
     * ms; divided by 86400000 that is 15, which is over 14, so the check icon shows and true is
     * returned. 14 days or fewer, including negative values after expiry, gives the not-subscribed
     * icon and false.
     */
    private boolean getSubscriptionStatus() throws ParseException {
        boolean isSubscribed=true;


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date expire = sdf.parse(expireDate);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero based, so one is added to match the month field of the pattern.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        builder.append("-");
        builder.append(month);
        builder.append("-");
        builder.append(day);
        Date log = sdf.parse(builder.toString());
        long diff = expire.getTime()
                - log.getTime();
        // 86400000 ms per day; the quotient is negative once the expiry date has passed.
        long days = diff / (1000 * 60 * 60 * 24);

        LoggerHelper.error("profile Days : "+days);
        if (days <= 14)
        {
            icon.setImageResource(R.drawable.not_sub);
            tvEndDate.setTextColor(getResources().getColor(R.color.color_snake_bar_error));
            LayoutHelper.setLoadingPurchaseButton(root, View.GONE);
            isSubscribed=false;

        } else
        {
            LayoutHelper.setLoadingPurchaseButton(root, View.GONE);
            icon.setImageResource(R.drawable.check_icon);
            tvEndDate.setTextColor(getResources().getColor(R.color.profile_date_color));
        }


        return isSubscribed;
    }

    /**
     * Creates the billing client; its purchase listener forwards every purchase of a successful,
     * non-null update to verifySubPurchase, and pending purchases are enabled before build.
     */
    private void checkIabAvailability() {
        billingClient = BillingClient.newBuilder(this)
                .setListener((billingResult, purchases) -> {
                    Log.d("TAG", "Purchase getResponseCode : " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            //This method is used to verify the purchases after the purchase is completed successfully
                            verifySubPurchase(purchase);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    /**
     * Acknowledges a purchase that is not yet acknowledged, then hands each of its products named
     * annualsubproduct, compared ignoring case, to onProductPurchased. An acknowledge failure goes
     * to onBillingError, and an already acknowledged purchase is left alone.
     */
    void verifySubPurchase(Purchase purchases) {
        Log.d("TAG", "Purchase isAcknowledged? : " + purchases.isAcknowledged());
        if (!purchases.isAcknowledged()) {
            AcknowledgePurchaseParams purchaseAckParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchases.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(purchaseAckParams, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (String sku : purchases.getProducts()) {
                        if (sku.equalsIgnoreCase("annualsubproduct")) {
                            Log.d("TAG", "Purchase is successful" + sku);
                            onProductPurchased(sku, purchases);

                        }
                    }
                } else {
                    onBillingError(billingResult.getResponseCode());
                }
            });
        }
    }

    /**
     * Stores a receipt string of product, purchase time, token and order id under RECEIPT_DETAILS
     * and sets the sync flag before sending, so the receipt stays recorded if the send fails or no
     * network is available. The purchase time is formatted in the device's default time zone. On
     * success the stored receipt is cleared, the flag is reset and autoLogin runs; on failure the
     * dialog closes and an error dialog shows unless the activity is finishing.
     */
    public void onProductPurchased(String productId, Purchase purchases) {
        dialog.show();
        BusinessManager.setSyncReceiptFlag(true);
        LoggerHelper.error("TransactionDetails: " + purchases.toString());
        Date convertedDate = new Date(purchases.getPurchaseTime());
        String convertedDateStr;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        convertedDateStr = sdf.format(convertedDate);

        // Fields are joined with commas in the order product, time, token, order id;
        // onPurchasesUpdated writes the same layout.
        String receiptDetails = "" + productId + "," + convertedDateStr + "," + purchases.getPurchaseToken() + "," + purchases.getOrderId();
        LoggerHelper.error("SubscribeAct : [onProductPurchased]: " + receiptDetails);
        SharedPreferencesHelper.putSharedPreferencesString(this, "RECEIPT_DETAILS", receiptDetails);

        if (NetworkHelper.isNetworkAvailable()) {

            BusinessManager.sendAndroidReceiptWs(this,productId,purchases.getPurchaseToken(),purchases.getOrderId(),convertedDateStr, new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    super.handleMessage(msg);
                    BusinessManager.setSyncReceiptFlag(false);
                    // Clearing the stored receipt after a confirmed send marks it as no longer
                    // pending.
                    SharedPreferencesHelper.putSharedPreferencesString(ProfileActivity.this, "RECEIPT_DETAILS", "");
                    autoLogin();

                }
            }, new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    super.handleMessage(msg);
                    dialog.dismiss();
                    if (!isFinishing())
                    DialogHelper.showErrorDialog(ProfileActivity.this, "", "Receipt not sent!");

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The client exists once initUI has run; ending the connection detaches it from the
        // billing service before the activity goes away.
        if (billingClient != null)
            billingClient.endConnection();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    // Function to extract orderId from a PurchaseHistoryRecord
    private String extractOrderId(PurchaseHistoryRecord purchaseHistoryRecord) {
        String developerPayload = purchaseHistoryRecord.getDeveloperPayload();
        try {
            JSONObject jsonObject = new JSONObject(developerPayload);
            return jsonObject.optString("orderId", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Function to format the purchase time into "yyyy-MM-dd HH:mm:ss"
    private String formatDate(Date purchaseTimeDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sdf.format(purchaseTimeDate);
    }
    /**
     * Sends the receipt of a purchase history record the same way onProductPurchased does for a
     * new purchase, using the record's first SKU and the order id from its payload. Any result
     * other than OK does nothing. Here a send failure only logs and dismisses the dialog, with no
     * error dialog shown.
     */
    public void onPurchasesUpdated(BillingResult billingResult, PurchaseHistoryRecord purchaseHistoryRecord) {
        // Check the response code
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            dialog.show();
            BusinessManager.setSyncReceiptFlag(true);
            LoggerHelper.error(purchaseHistoryRecord.toString());

            // Extract the purchase date as a formatted string
            String purchaseDate = formatDate(new Date(purchaseHistoryRecord.getPurchaseTime()));

            // Prepare the receipt details
            String receiptDetails = "" + purchaseHistoryRecord.getSkus().get(0) + "," + purchaseDate + "," + purchaseHistoryRecord.getPurchaseToken() + "," + extractOrderId(purchaseHistoryRecord);
            LoggerHelper.error("ProfileAct : [onProductPurchased]: " + receiptDetails);
            SharedPreferencesHelper.putSharedPreferencesString(this, "RECEIPT_DETAILS", receiptDetails);

            // Check for network availability
            if (NetworkHelper.isNetworkAvailable()) {
                // Send the receipt details to the server
                BusinessManager.sendAndroidReceiptWs(this, purchaseHistoryRecord.getSkus().get(0),
                        purchaseHistoryRecord.getPurchaseToken(), extractOrderId(purchaseHistoryRecord), purchaseDate, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                BusinessManager.setSyncReceiptFlag(false);
                                SharedPreferencesHelper.putSharedPreferencesString(ProfileActivity.this, "RECEIPT_DETAILS", "");
                                autoLogin();
                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                dialog.dismiss();
                                LoggerHelper.error("Receipt not sent!");
                            }
                        });
            }
        }
    }
    /**
     * Restores the purchase layout and hides the loading button, then maps the response code to a
     * message. USER_CANCELED, SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE and
     * DEVELOPER_ERROR have their own text, and every other code gets the generic purchase error.
     * The dialog is skipped while the activity is finishing, because it needs a live window.
     */
    public void onBillingError(int errorCode) {
        LayoutHelper.setLoadingPurchaseButton(root, View.INVISIBLE);
        lytPurchase.setVisibility(View.VISIBLE);
        if (!ProfileActivity.this.isFinishing()) {
            String error;
            switch (errorCode) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    error = getString(R.string.cancel_purchase);
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    error = getString(R.string.server_error);
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    error = getString(R.string.billing_api_not_supported);
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    error = getString(R.string.product_id_not_supported);
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    error = "application was not correctly signed ";
                    break;
                default:
                    error = getString(R.string.error_occured_while_purchase);
                    break;
            }
            DialogHelper.showErrorDialog(ProfileActivity.this, "", error);
        } else {
            LoggerHelper.error("There is an error but its null");
        }
    }

    /**
     * Marks purchases as allowed at once. After 500 ms it hides the loading button and shows the
     * purchase layout only when getSubscriptionStatus reports 14 days or fewer left. A
     * ParseException from an unparsable expiry date leaves the layout as it was.
     */
    public void onBillingInitialized() {
        LoggerHelper.error("onBillingInitialized .... ");
        readyToPurchase = true;
        // The delayed task runs on the looper of the calling thread, which is the main thread when
        // called from initUI.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LayoutHelper.setLoadingPurchaseButton(root, View.GONE);
                try {
                    if (getSubscriptionStatus()) {
                        lytPurchase.setVisibility(View.INVISIBLE);
                    } else {
                        lytPurchase.setVisibility(View.VISIBLE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }
    /**
     * Signs in again with the stored user's email and password, but only when the LOGGED_IN
     * preference is true and a network is available. On success, the response read from the
     * message's UserResponse entry supplies new purchase and expiry dates. These are put in a
     * fresh bundle to reopen this activity, so the screen reflects the renewed subscription. On
     * failure only the dialog is dismissed.
     */
    private void autoLogin(){
        if (SharedPreferencesHelper.getSharedPreferencesBoolean(this, "LOGGED_IN", false) && NetworkHelper.isNetworkAvailable()) {
            UserRequest userRequest = new UserRequest();
            userRequest.setEmail(BusinessManager.getUserInfo().getEmail());
            userRequest.setPassword(BusinessManager.getUserInfo().getPassword());
            BusinessManager.signInWs(userRequest, false, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    autoLoginExecuted = true;
                    dialog.dismiss();
                    Bundle bundle = msg.getData();
                    UserResponse userResponse = (UserResponse) bundle.getSerializable("UserResponse");
                    bundle=new Bundle();
                    bundle.putString("PURCHASE_DATE",userResponse.getPurchaseDate());
                    bundle.putString("EXPIRE_DATE",userResponse.getExpireDate());

                    ActivityHelper.goToActivity(ProfileActivity.this, ProfileActivity.class, true, bundle);
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    dialog.dismiss();
                    super.handleMessage(msg);
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
        // The default back handling runs first, then MainActivity is opened through
        // goToActivityWithClearTop, the same call the back icon uses.
        super.onBackPressed();
        ActivityHelper.goToActivityWithClearTop(this, MainActivity.class, true);
    }
}
