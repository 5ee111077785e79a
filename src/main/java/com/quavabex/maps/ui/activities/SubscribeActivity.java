/*
 * Shows the subscription pages and runs the one-time purchase of the configured product. A tap
 * connects the billing client, queries the product and launches the store flow. Results come back
 * to the listener set in initUI, which acknowledges each purchase and then uploads its receipt.
 * The receipt is saved in preferences before the upload and cleared once the server accepts it;
 * the user is then signed in again and the profile opens with the new dates. Each billing failure
 * goes through onBillingError, which shows the purchase button again and a message.
 */
package com.quavabex.maps.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.quavabex.maps.R;
import com.quavabex.maps.analytics.AnalyticsHelper;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.entities.UserRequest;
import com.quavabex.maps.entities.UserResponse;
import com.quavabex.maps.helpers.ActivityHelper;
import com.quavabex.maps.helpers.LoggerHelper;
import com.quavabex.maps.helpers.NetworkHelper;
import com.quavabex.maps.helpers.SharedPreferencesHelper;
import com.quavabex.maps.helpers.inappBilling.Configuration;
import com.quavabex.maps.ui.customviews.LayoutHelper;
import com.quavabex.maps.ui.dialogs.DialogHelper;
import com.quavabex.maps.ui.dialogs.ProcessingDialog;
import com.quavabex.maps.ui.fragments.SubscribePagerFragment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Subscription offer: pages in a pager and a subscribe button. A guest is sent to sign in first;
 * a signed-in user starts the billing purchase of Configuration.PRODUCT_ID. A purchase that
 * arrives is sent as a receipt the same way as in ProfileActivity.
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The page count comes from this array. subscription_pages must have at least as many strings,
     * or getItem reads past its end.
     */
    private static final int[] PAGE_IMAGES = {R.drawable.subscription_page_1, R.drawable.subscription_page_2, R.drawable.subscription_page_3};
    private BillingClient billingClient;
    /**
     * lytPurchase is hidden while a purchase runs and shown again on an error or a disconnect.
     * root is where LayoutHelper switches the loading indicator.
     */
    private RelativeLayout lytPurchase, root;
    private ProcessingDialog dialog;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_subscribe;
    }

    @Override
    protected void initUI() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        AnalyticsHelper.trackScreen("MapsSubscription");

        root = (RelativeLayout) findViewById(R.id.root);
        lytPurchase = (RelativeLayout) findViewById(R.id.lyt_purchase);
        ((TextView) findViewById(R.id.tb_title)).setText(getString(R.string.subscribe));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_subscribe).setOnClickListener(this);

        // Read once, so that getItem pairs the image at index i with pages[i].
        final String[] pages = getResources().getStringArray(R.array.subscription_pages);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return SubscribePagerFragment.newInstance(PAGE_IMAGES[position], pages[position]);
            }

            @Override
            public int getCount() {
                return PAGE_IMAGES.length;
            }
        });

        dialog = new ProcessingDialog(this);
        // Purchase results arrive here; each purchase in an OK result is acknowledged and uploaded.
        billingClient = BillingClient.newBuilder(this)
                .setListener((billingResult, purchases) -> {
                    // A null list with an OK code counts as an error, as does any other code. This
                    // includes USER_CANCELED, which onBillingError turns into the cancel message.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            verifySubPurchase(purchase);
                        }
                    } else {
                        onBillingError(billingResult.getResponseCode());
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_subscribe) {
            AnalyticsHelper.addAnalyticsEvent("MapsSubscription", "Subscription_SubscribeBtnTapped", "Tapped");
            // Guests are sent to LoginActivity with SKIP_VISIBILITY set to false, and no billing
            // connection is made.
            if (!BusinessManager.isLoggedInUser()) {
                Bundle bun = new Bundle();
                bun.putBoolean("SKIP_VISIBILITY", false);
                ActivityHelper.goToActivity(this, LoginActivity.class, false, bun);
                return;
            }
            // The button is replaced by the loading indicator until setup fails, the connection
            // drops or the flow reports an error.
            LayoutHelper.setLoadingPurchaseButton(root, View.VISIBLE);
            lytPurchase.setVisibility(View.GONE);
            // Each tap starts a new connection, and launchPurchase runs only after setup reports
            // OK.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        launchPurchase();
                    } else {
                        LoggerHelper.error("Billing setup products code: " + billingResult.getResponseCode());
                        onBillingError(billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped connection only shows the button again, with no message; the next
                    // tap connects again.
                    LayoutHelper.setLoadingPurchaseButton(root, View.INVISIBLE);
                    lytPurchase.setVisibility(View.VISIBLE);
                }
            });
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    private void launchPurchase() {
        // The product is queried as INAPP, a one-time product, so the store does not renew it.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(Configuration.PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (result, productDetailsList) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onBillingError(result.getResponseCode());
            } else if (productDetailsList.isEmpty()) {
                // An OK result with no details means the store does not know the product id, so it
                // is reported as ITEM_UNAVAILABLE.
                onBillingError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            } else {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetailsList.get(0))
                                .build()))
                        .build();
                // Only the first product returned is offered. Success is not reported here but
                // through the listener set in initUI.
                BillingResult flowResult = billingClient.launchBillingFlow(this, flowParams);
                if (flowResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // A flow that cannot start reports its code here; a code with no case of its
                    // own gets the generic purchase message.
                    onBillingError(flowResult.getResponseCode());
                }
            }
        });
    }

    void verifySubPurchase(Purchase purchase) {
        // The store refunds a purchase that is not acknowledged within a few days, so
        // acknowledging comes before the upload.
        if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only products that match PRODUCT_ID, ignoring case, are uploaded. A purchase
                    // of any other product is acknowledged but not sent.
                    for (String sku : purchase.getProducts()) {
                        if (sku.equalsIgnoreCase(Configuration.PRODUCT_ID)) {
                            onProductPurchased(sku, purchase);
                        }
                    }
                } else {
                    onBillingError(billingResult.getResponseCode());
                }
            });
        }
    }

    public void onProductPurchased(String productId, Purchase purchase) {
        // The dialog stays up across both the upload and the sign-in that follows it, and
        // whichever step ends that chain dismisses it.
        dialog.show();
        // The flag and RECEIPT_DETAILS stay set until the server accepts the receipt; MainActivity
        // and signOut send it again otherwise.
        BusinessManager.setSyncReceiptFlag(true);
        // getPurchaseTime is in milliseconds since the epoch. It is formatted in the device time
        // zone, with Locale.US so the digits stay Latin in any language.
        String purchaseDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(purchase.getPurchaseTime()));
        // The parts are joined by commas in the order product, date, token, order id. Any reader
        // that splits this text depends on that order.
        String receiptDetails = productId + "," + purchaseDate + "," + purchase.getPurchaseToken() + "," + purchase.getOrderId();
        LoggerHelper.error("SubscribeAct : [onProductPurchased]: " + receiptDetails);
        SharedPreferencesHelper.putSharedPreferencesString(this, "RECEIPT_DETAILS", receiptDetails);

        // When offline, the receipt stays saved with the flag set and only the dialog closes,
        // which leaves the upload to the later resend.
        if (NetworkHelper.isNetworkAvailable()) {
            BusinessManager.sendAndroidReceiptWs(this, productId, purchase.getPurchaseToken(), purchase.getOrderId(), purchaseDate, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // An empty string means no receipt is pending, and the flag and this value are
                    // reset together.
                    BusinessManager.setSyncReceiptFlag(false);
                    SharedPreferencesHelper.putSharedPreferencesString(SubscribeActivity.this, "RECEIPT_DETAILS", "");
                    // The sign-in runs before the dialog closes, so the dialog is dismissed only
                    // by autoLogin's handlers.
                    autoLogin();
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    dialog.dismiss();
                    // Skipped while the activity is finishing, so no dialog opens over a closing
                    // screen; the saved receipt still waits for a resend.
                    if (!isFinishing())
                        DialogHelper.showErrorDialog(SubscribeActivity.this, "", getString(R.string.subscription_receipt_not_sent));
                }
            });
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Signs in again to fetch the new purchase and expiry dates, then opens the profile with them.
     */
    private void autoLogin() {
        UserRequest userRequest = new UserRequest();
        // The credentials come from the stored user info, which is present because only a
        // signed-in user can reach a purchase.
        userRequest.setEmail(BusinessManager.getUserInfo().getEmail());
        userRequest.setPassword(BusinessManager.getUserInfo().getPassword());
        BusinessManager.signInWs(userRequest, false, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dialog.dismiss();
                // The success handler expects a UserResponse under this key. Its purchase and
                // expire dates are passed to the profile as PURCHASE_DATE and EXPIRE_DATE.
                UserResponse userResponse = (UserResponse) msg.getData().getSerializable("UserResponse");
                Bundle bundle = new Bundle();
                bundle.putString("PURCHASE_DATE", userResponse.getPurchaseDate());
                bundle.putString("EXPIRE_DATE", userResponse.getExpireDate());
                ActivityHelper.goToActivity(SubscribeActivity.this, ProfileActivity.class, true, bundle);
            }
        }, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A failed sign-in only closes the dialog. The receipt has already been accepted,
                // and the user stays on this screen.
                dialog.dismiss();
            }
        });
    }

    /**
     * The same texts as ProfileActivity.onBillingError; the purchase button shows again.
     */
    public void onBillingError(int errorCode) {
        LayoutHelper.setLoadingPurchaseButton(root, View.INVISIBLE);
        lytPurchase.setVisibility(View.VISIBLE);
        // The button is shown again before this check, so it comes back even when no dialog can be
        // shown.
        if (isFinishing()) {
            return;
        }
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
            // Any other code, such as ITEM_ALREADY_OWNED or ERROR, gets the generic purchase
            // message.
            default:
                error = getString(R.string.error_occured_while_purchase);
                break;
        }
        DialogHelper.showErrorDialog(this, "", error);
    }

    @Override
    public void onDestroy() {
        // Ending the connection on destroy releases the billing service. The client is null only
        // if initUI never ran.
        if (billingClient != null)
            billingClient.endConnection();
        super.onDestroy();
    }
}
