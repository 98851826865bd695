/*
 * Shows the user's loan devices as a column of LoanCardView cards, or an empty state when there
 * are none. Loading runs in two stages: requestLoanDevices fetches the device list and keeps the
 * valid devices in pendingDevices. queryNextDeviceLoanInfo then fetches their installments one
 * device at a time, appending a LoanCardData for each valid answer. The requesting flag covers
 * both stages, so a new load is ignored until the current one ends. onPageCreate and onPageDestroy
 * add and remove the login listener, and updateViews matches the card views to cardDataList,
 * reusing detached cards.
 */
package form.fibs.client.loan;

import logging.Logger;

import lifecycle.MineActionListener;

import network.NetworkUtils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import form.fibs.client.custom.CustomEmptyInfoLayout;
import form.fibs.client.loan.data.LoanCardData;
import form.fibs.client.sdk.net.FibsNetApi;
import form.fibs.client.sdk.net.NetObserver;
import form.fibs.client.sdk.net.UserLoginHelper;
import form.fibs.client.sdk.net.data.LoanDevice;
import form.fibs.client.sdk.net.data.LoanDeviceInstallmentResult;
import form.fibs.client.sdk.net.data.LoanDeviceListResult;

import java.util.ArrayList;

public class MainAtyLoanLayout extends FrameLayout implements MineActionListener {
    /**
     * Filled by the installment chain and cleared when each load starts; each entry becomes one
     * card, in the same order.
     */
    private ArrayList<LoanCardData> cardDataList = new ArrayList<>();
    /**
     * Cards detached from cardContainer, handed out again first-in first-out by obtainCardView.
     */
    private ArrayList<LoanCardView> recycledCards = new ArrayList<>();

    private CustomEmptyInfoLayout emptyInfoLayout;
    private LinearLayout cardContainer;
    private LinearLayout emptyContainer;

    /**
     * Set when a load starts and cleared only when it ends: on an empty device list, on a
     * device-list failure, or when the chain runs out of devices.
     */
    private boolean requesting = false;
    private ArrayList<LoanDevice> pendingDevices = new ArrayList<>();
    /**
     * Reloads and redraws on a login state change; during a running load the reload is skipped but
     * the redraw still happens.
     */
    private UserLoginHelper.LoginListener loginCallback = new UserLoginHelper.LoginListener() {
        @Override
        public void onLoginStateChanged() {
            Logger.debug("MainAtyLoanLayout", "UserLoginStatusCallback onUserLoginSuccess");
            requestLoanDevices();
            updateViews();
        }
    };

    public MainAtyLoanLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainAtyLoanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns a pooled card if there is one, otherwise inflates a new card with cardContainer as
     * its layout parent but not attached, so the caller must add it.
     */
    private LoanCardView obtainCardView() {
        if (!recycledCards.isEmpty()) return recycledCards.remove(0);
        return (LoanCardView) LayoutInflater.from(getContext()).inflate(R.layout.loan_m4_layout_card_item, cardContainer, false);
    }

    /** @noinspection CanBeFinal*/
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cardContainer = findViewById(R.id.card_container_id);
        emptyContainer = findViewById(R.id.empty_container_id);
        emptyInfoLayout = findViewById(R.id.custom_empty_info_layout_id);
        emptyInfoLayout.setOnClickListener(this::onEmptyInfoClick);

        // Draws the empty state as soon as the views exist, before any load has run; updateViews
        // depends on the three container fields set above.
        updateViews();
    }

    private void onEmptyInfoClick(View v) {
        retryLoad();
    }

    @Override
    public void onPageStart() {
    }

    @Override
    public void onPageCreate() {
        Logger.debug("MainAtyLoanLayout", "onPageCreate");
        // This listener is removed in onPageDestroy, so the two calls must stay paired.
        UserLoginHelper.addListener(loginCallback);
        requestLoanDevices();
    }

    @Override
    public void onPageResume() {
    }

    @Override
    public void onPagePause() {
    }

    @Override
    public void onPageStop() {
    }

    @Override
    public void onPageDestroy() {
        Logger.debug("MainAtyLoanLayout", "onPageDestroy");
        UserLoginHelper.removeListener(loginCallback);
    }

    /**
     * A tap acts only while the empty layout shows the network error: with the network back it
     * reloads, otherwise it shows a throttled toast.
     */
    private void retryLoad() {
        Logger.debug("MainAtyLoanLayout", "onCustomEmptyInfoLayoutClick");
        if (emptyInfoLayout.isNetworkError()) {
            if (NetworkUtils.isNetworkAvailable(getContext())) requestLoanDevices();
            else emptyInfoLayout.showThrottledToast(getContext());
        }
    }

    // Queries the installments of the pending devices one after another
    private void queryNextDeviceLoanInfo() {
        // An empty queue ends the chain: the flag is cleared and the cards collected so far are
        // drawn.
        if (pendingDevices.isEmpty()) {
            requesting = false;
            updateViews();
            return;
        }

        // Devices are taken in list order, and both callbacks move on to the next one, so a
        // failing device only loses its own card: three devices whose second query fails give two
        // cards.
        LoanDevice device = pendingDevices.remove(0);
        FibsNetApi.queryInstallment(getContext(), device.id + "", new NetObserver<LoanDeviceInstallmentResult>((Activity) getContext()) {
            @Override
            public void onFailure(String errorMsg, Throwable throwable) {
                Logger.error("MainAtyLoanLayout", "queryLoanDeviceLoanInfoIfNeed onResultError id=" + device.id + " msg=" + errorMsg, throwable);
                queryNextDeviceLoanInfo();
            }

            @Override
            public void onSuccess(LoanDeviceInstallmentResult loanDeviceInstallmentResult) {
                Logger.debug("MainAtyLoanLayout", "queryLoanDeviceLoanInfoIfNeed onNetResult id=" + device.id);
                // Results failing isAvailable are dropped the same way as failures.
                if (loanDeviceInstallmentResult != null && loanDeviceInstallmentResult.isAvailable()) {
                    cardDataList.add(new LoanCardData(device, loanDeviceInstallmentResult));
                }
                queryNextDeviceLoanInfo();
            }
        });
    }

    private void requestLoanDevices() {
        // Without network it returns before cardDataList is cleared, so the redraw keeps any old
        // cards and shows the network error only when there are none.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.main_no_network_toast, Toast.LENGTH_SHORT).show();
            updateViews();
            return;
        }

        if (requesting) {
            Logger.info("MainAtyLoanLayout", "requestNetData mRequesting return");
            return;
        }
        requesting = true;
        // A new load replaces the cards of the previous one, also when it fails.
        cardDataList.clear();

        requestNetDataInner();
    }

    private void requestNetDataInner() {
        // The observer needs the context to be an Activity.
        FibsNetApi.queryDevice(getContext(), new NetObserver<LoanDeviceListResult>((Activity) getContext()) {
            @Override
            public void onFailure(String errorMsg, Throwable throwable) {
                // A device-list failure ends the load with the list already cleared, so the empty
                // state is drawn.
                Logger.error("MainAtyLoanLayout", "requestNetData queryLoanDeviceList onResultError msg=" + errorMsg, throwable);
                requesting = false;
                updateViews();
            }

            @Override
            public void onSuccess(LoanDeviceListResult loanDeviceListResult) {
                Logger.debug("MainAtyLoanLayout", "requestNetData queryLoanDeviceList onNetResult=" + loanDeviceListResult);
                ArrayList<LoanDevice> list = new ArrayList<>();
                // Only non-null devices that pass isAvailable are queued; an unavailable result
                // yields no devices.
                if (loanDeviceListResult != null && loanDeviceListResult.isAvailable()) {
                    for (LoanDevice device : loanDeviceListResult.content) {
                        if (device != null && device.isAvailable()) list.add(device);
                    }
                }

                // With no usable device the load ends here; otherwise the pending queue is
                // replaced and the chain starts.
                if (list.isEmpty()) requesting = false;
                else {
                    pendingDevices.clear();
                    pendingDevices.addAll(list);
                    queryNextDeviceLoanInfo();
                }
                // While the chain runs, cardDataList may still be empty here, so this redraw can
                // show the empty state until the chain ends.
                updateViews();
            }
        });
    }

    private void updateViews() {
        Logger.debug("MainAtyLoanLayout", "updateViews size=" + cardDataList.size());
        // The empty state is chosen by priority: no network first, then not logged in, then plain
        // empty.
        if (cardDataList.isEmpty()) {
            cardContainer.setVisibility(GONE);
            emptyContainer.setVisibility(VISIBLE);
            if (!NetworkUtils.isNetworkAvailable(getContext())) emptyInfoLayout.showNetworkError();
            else if (!UserLoginHelper.isLoggedIn(getContext())) {
                emptyInfoLayout.showInfo("drawable/there_empty.json", getContext().getString(R.string.c08_aty_settings_logout_please), "");
            } else {
                emptyInfoLayout.showEmpty();
            }
        } else {
            cardContainer.setVisibility(VISIBLE);
            emptyContainer.setVisibility(GONE);
        }
        // Detach surplus card views and keep them for reuse
        if (cardContainer.getChildCount() > cardDataList.size()) {
            // Counting down means removing a child does not shift the indices still to visit;
            // children from index cardDataList.size() upward are detached and pooled.
            for (int i = cardContainer.getChildCount(); i >= cardDataList.size(); i--) {
                View v = cardContainer.getChildAt(i);
                cardContainer.removeView(v);
                if (v instanceof LoanCardView) recycledCards.add((LoanCardView) v);
            }
        }

        // Missing cards come from the pool first, then card i is given cardDataList.get(i); the
        // card keeps that object, so its own refresh updates this list's entry.
        for (int i = 0; i < cardDataList.size(); i++) {
            if (cardContainer.getChildCount() < i + 1) {
                LoanCardView card = obtainCardView();
                cardContainer.addView(card);
            }
            View v = cardContainer.getChildAt(i);
            if (v instanceof LoanCardView) {
                ((LoanCardView) v).updateViews(cardDataList.get(i));
            }
        }
    }

}
