/*
 * Shows and hides overlay layouts that are found by id inside a given root view. These are the
 * no-internet and server-error panels, an empty-cards panel, a pull-to-refresh hint and a purchase
 * loading indicator. Every method does nothing when the root is null. Each of the two error panels
 * gets a retry listener that hides the panel and sends an empty message to the caller's Handler;
 * the message's what-code tells the caller which retry was pressed.
 */
package com.quavabex.maps.ui.customviews;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.quavabex.maps.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class LayoutHelper {

    /**
     * Message what-codes for the Handlers passed to the show methods.
     */
    public static final int NO_CARDS_HANDLER = 0x2;
    public static final int NO_INTERNET_CONNECTION_HANDLER = 0x1;
    public static final int SERVER_ERROR_HANDLER = 0x3;

    public static void showNoInternetConnection(View v, final Handler noInternetHandler) {
        if (v != null) {
            final View err_view = v.findViewById(R.id.lyt_no_internet);
            err_view.setVisibility(View.VISIBLE);
            // The retry button is searched for inside the no-internet panel, not in the whole
            // root.
            RelativeLayout btn_retry = (RelativeLayout) err_view.findViewById(R.id.btn_retry_no_internet);

            // Setting the listener replaces any earlier one, so repeated show calls still send one
            // message per click.
            btn_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    err_view.setVisibility(View.GONE);

                    noInternetHandler.sendEmptyMessage(LayoutHelper.NO_INTERNET_CONNECTION_HANDLER);
                }
            });
        }
    }

    public static void hideNoInternetConnection(View v) {
        if (v != null)
            v.findViewById(R.id.lyt_no_internet).setVisibility(View.GONE);
    }

    public static void showServerErrorLayout(View v, final Handler serverErrHandler) {
        if (v != null) {
            final View err_view = v.findViewById(R.id.lyt_server_error);
            err_view.setVisibility(View.VISIBLE);
            // Unlike the no-internet case, this button is looked up from the root view.
            final View btn_retry = v.findViewById(R.id.btn_retry);
            btn_retry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    err_view.setVisibility(View.GONE);

                    serverErrHandler.sendEmptyMessage(LayoutHelper.SERVER_ERROR_HANDLER);
                }
            });
        }
    }

    public static void hideServerErrorLayout(View v) {
        if (v != null)
            v.findViewById(R.id.lyt_server_error).setVisibility(View.GONE);
    }

    /**
     * Takes the visibility directly, so the same call both shows and hides the panel.
     */
    public static void showNoCardsLayout(View v, int visibility) {
        if (v != null)
            v.findViewById(R.id.lyt_no_cards).setVisibility(visibility);
    }

    public static void showHidePullToRefresh(Context context , View v, int visibility) {
        if (v != null) {
            View view = v.findViewById(R.id.pull_to_refresh_lyt);

            // The 1800 ms bounce-in animation plays for VISIBLE and INVISIBLE alike; only GONE
            // skips it.
            if(visibility != View.GONE )
                YoYo.with(Techniques.BounceInDown)
                        .duration(1800)
                        .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .playOn(view);

            view.setVisibility(visibility);
        }
    }

    public static void setLoadingPurchaseButton(View v, int visibility)
    {
        if (v != null) {
            // The caller's visibility value is applied as given, so this both shows and hides the
            // loading indicator.
            View view = v.findViewById(R.id.root_purchase_loading);
            view.setVisibility(visibility);
        }
    }
}
