/*
 * Shows one loan device as a card: a title from the device model, the total owed on overdue
 * installments, a status line and one row per overdue installment. A parent calls updateViews with
 * a LoanCardData, and only data passing isAvailable is kept; the refresh and more buttons both
 * work on that kept object. The refresh button queries the device's installments again, stores the
 * answer into the same data object and redraws through updateViews. The more button sends the
 * installments as JSON to LoanDeviceInstalmentListAty. Rows are reused: surplus rows go into a
 * pool that is drained before any new row is inflated.
 */
package form.fibs.client.loan;

import json.GsonHelper;

import logging.Logger;

import network.NetworkUtils;

import app.secureprefs.NumberFormats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import form.fibs.client.loan.data.LoanCardData;
import form.fibs.client.sdk.net.FibsNetApi;
import form.fibs.client.sdk.net.NetObserver;
import form.fibs.client.sdk.net.data.LoanDeviceInstallment;
import form.fibs.client.sdk.net.data.LoanDeviceInstallmentResult;

import java.util.ArrayList;

/** @noinspection unused*/
public class LoanCardView extends LinearLayout {
    private ImageView refreshIcon;
    private TextView titleText;
    private LinearLayout installmentContainer;
    private TextView moneyText;
    private TextView statusText;
    private TextView hintText;

    /**
     * Stays null until updateViews accepts data, and refreshInstallment and openInstalmentList
     * return early while it is null. It is replaced only by data that passed isAvailable.
     */
    private LoanCardData cardData;
    /**
     * True while a refresh query is in flight; it is set before the query and cleared in both
     * callbacks, so taps during a request send no second query.
     */
    private boolean requesting = false;
    /**
     * Overdue entries from the last accepted data, in list order; row i of installmentContainer
     * shows entry i.
     */
    private ArrayList<LoanDeviceInstallment> overdueInstallments = new ArrayList<>();
    /**
     * Rows detached from installmentContainer, handed out again first-in first-out by
     * obtainItemLayout.
     */
    private ArrayList<LoanInstalmentItemLayout> recycledItems = new ArrayList<>();
    private TextView tipText;
    private TextView unitText;

    public LoanCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoanCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns a pooled row if there is one, otherwise inflates a new row with installmentContainer
     * as its layout parent but not attached, so the caller must add it.
     */
    private LoanInstalmentItemLayout obtainItemLayout() {
        if (!recycledItems.isEmpty()) return recycledItems.remove(0);
        return (LoanInstalmentItemLayout) LayoutInflater.from(getContext()).inflate(R.layout.loan_m8_layout_instalment_item, installmentContainer, false);
    }

    /** @noinspection CanBeFinal*/
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleText= findViewById(R.id.title_id);
        tipText= findViewById(R.id.tip_id);
        unitText= findViewById(R.id.unit_id);
        moneyText = findViewById(R.id.money_id);
        statusText= findViewById(R.id.status_id);
        hintText= findViewById(R.id.hint_id);
        installmentContainer= findViewById(R.id.installment_container_id);

        // Negative horizontal padding, the two spacing dimensions added together, widens the
        // content area past the container's own edges; with clip-to-padding off, rows stay visible
        // in that area.
        int padding = -getContext().getResources().getDimensionPixelOffset(R.dimen.brand_fibs_space10)
                - getContext().getResources().getDimensionPixelOffset(R.dimen.brand_fibs_space09);
        installmentContainer.setClipToPadding(false);
        installmentContainer.setPadding(padding, installmentContainer.getPaddingTop(), padding, installmentContainer.getPaddingBottom());

        refreshIcon= findViewById(R.id.refresh_id);

        refreshIcon.setOnClickListener(this::onRefreshClick);
        findViewById(R.id.more_id).setOnClickListener(this::onMoreClick);
    }

    private void onRefreshClick(View v) {
        refreshInstallment();
    }

    private void onMoreClick(View v) {
        openInstalmentList();
    }

    /**
     * Does nothing before data is bound; the JSON and title go under the same extra keys that
     * LoanDeviceInstalmentListAty reads back in its onCreate.
     */
    private void openInstalmentList() {
        Logger.debug("LoanCardView", "onMoreIconClick");
        if (cardData == null) return;
        Intent intent = new Intent(getContext(), LoanDeviceInstalmentListAty.class);
        String gsonStr = new GsonHelper().toJson(cardData.installment);
        intent.putExtra("aty_title", titleText.getText() + "");
        intent.putExtra("LoanDeviceInstallmentResult", gsonStr);
        getContext().startActivity(intent);
    }

    /**
     * Stops without bound data or device, and stops with a toast when there is no network, before
     * any animation or request starts.
     */
    private void refreshInstallment() {
        if (cardData == null || cardData.loanDevice == null) return;
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.main_no_network_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        // The icon animation is started before the in-flight check, so a tap during a request
        // restarts a stopped animation but still sends no second query.
        Drawable drawable = refreshIcon.getDrawable();
        if (drawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
            if (!animatedVectorDrawable.isRunning()) animatedVectorDrawable.start();
        }

        if (requesting) {
            Logger.debug("LoanCardView", "onRefreshIconClick mRequesting return");
            return;
        }
        requesting = true;
        Logger.debug("LoanCardView", "onRefreshIconClick queryLoanDeviceInstallment");
        // The observer needs the context to be an Activity, and the device id is sent as its
        // decimal string.
        FibsNetApi.queryInstallment(getContext(), cardData.loanDevice.id + "", new NetObserver<LoanDeviceInstallmentResult>((Activity) getContext()) {
            @Override
            public void onFailure(String errorMsg, Throwable throwable) {
                // A failure only clears the flag; the card keeps its previous content.
                requesting = false;
                Logger.error("LoanCardView", "onRefreshIconClick queryLoanDeviceInstallment onResultError msg=" + errorMsg, throwable);
            }

            @Override
            public void onSuccess(LoanDeviceInstallmentResult loanDeviceInstallmentResult) {
                requesting = false;
                Logger.debug("LoanCardView", "onRefreshIconClick queryLoanDeviceInstallment onNetResult isAvailable=" + (loanDeviceInstallmentResult != null && loanDeviceInstallmentResult.isAvailable()));
                // setInstallment changes the LoanCardData in place, and that is the object
                // MainAtyLoanLayout passed from its list, so the parent's list entry carries the
                // refreshed installments too; results failing isAvailable change nothing.
                if (loanDeviceInstallmentResult != null && loanDeviceInstallmentResult.isAvailable()) {
                    cardData.setInstallment(loanDeviceInstallmentResult);
                    updateViews(cardData);
                }
            }
        });
    }

    /** @noinspection deprecation*/
    protected void updateViews(LoanCardData cardData) {
        // Null or unavailable data is ignored and the previous content stays on screen.
        if (cardData == null || !cardData.isAvailable()) {
            Logger.info("LoanCardView", "updateViews loanCardData error return, loanCardData=" + cardData);
            return;
        }
        this.cardData = cardData;
        titleText.setText(getResources().getString(R.string.loan_product_formatter,
                TextUtils.isEmpty(this.cardData.loanDevice.model) ? "" : this.cardData.loanDevice.model));
        // This copy is the list that indexOf searches later, so row numbers count every entry,
        // valid or not.
        ArrayList<LoanDeviceInstallment> installment = new ArrayList<>(this.cardData.installment.content);
        Logger.debug("LoanCardView", "updateViews installment.size=" + installment.size());
        ArrayList<LoanDeviceInstallment> overdueList = new ArrayList<>();
        double money = 0.0d;
        // Null or unavailable entries are skipped; each overdue entry is collected and its next
        // payment added, so overdue amounts of 10.5 and 20 give a total of 30.5, shown through
        // formatTwoDecimals.
        for (int i = 0; i < installment.size(); i++) {
            LoanDeviceInstallment entry = installment.get(i);
            Logger.debug("LoanCardView", "updateViews i=" + i + " installment=" + new GsonHelper().toJson(entry));
            if (entry == null || !entry.isAvailable()) {
                Logger.warn("LoanCardView", "updateViews installment error, i=" + i + " installment=" + new GsonHelper().toJson(entry));
                continue;
            }
            if (entry.isOverDue()) {
                overdueList.add(entry);
                money = money + entry.getNextNeedPayMoney();
            }
        }
        // The field is replaced only after the loop, so it always holds exactly this call's
        // overdue entries.
        overdueInstallments.clear();
        overdueInstallments.addAll(overdueList);

        // With any overdue entry, the tip, unit and amount use the overdue colour; otherwise the
        // tip uses the neutral colour, the unit and amount the ok colour, and the amount shows
        // zero.
        boolean hasOverDue = !overdueInstallments.isEmpty();
        int okTextColor = getContext().getColor(R.color.brand_fibs_color02);
        int neutralTextColor = getContext().getColor(R.color.brand_fibs_color01);
        int overdueTextColor = getContext().getColor(R.color.brand_fibs_color04);
        String unitStr = "";
        // The currency unit comes from the first entry even when that entry is not overdue. An
        // empty list or a null first entry leaves the unit empty.
        if (installment.size() > 0 && installment.get(0) != null) unitStr = installment.get(0).getMoneyUnit();
        tipText.setText((hasOverDue ? getResources().getString(R.string.loan_amount_due) : ""));
        tipText.setTextColor(hasOverDue ? overdueTextColor : neutralTextColor);
        unitText.setText(unitStr);
        unitText.setTextColor(hasOverDue ? overdueTextColor : okTextColor);
        moneyText.setText(NumberFormats.formatTwoDecimals(hasOverDue ? money : 0.0d));
        moneyText.setTextColor(hasOverDue ? overdueTextColor : okTextColor);
        statusText.setText(hasOverDue ? R.string.loan_status_overdue : R.string.loan_status_current);
        hintText.setVisibility(!hasOverDue ? VISIBLE : GONE);
        hintText.setText(!hasOverDue ? "test" : "");

        // Detach surplus item views and keep them for reuse
        if (installmentContainer.getChildCount() > overdueInstallments.size()) {
            // Counting down means removing a child does not shift the indices still to visit;
            // children from index overdueInstallments.size() upward are detached and pooled.
            for (int i = installmentContainer.getChildCount(); i >= overdueInstallments.size(); i--) {
                View v = installmentContainer.getChildAt(i);
                installmentContainer.removeView(v);
                if (v instanceof LoanInstalmentItemLayout) recycledItems.add((LoanInstalmentItemLayout) v);
            }
        }
        // A row is added only while there are fewer children than overdue entries, taken from the
        // pool first; then row i is bound to entry i.
        for (int i = 0; i < overdueInstallments.size(); i++) {
            if (installmentContainer.getChildCount() < i + 1) {
                LoanInstalmentItemLayout item = obtainItemLayout();
                installmentContainer.addView(item);
            }
            View v = installmentContainer.getChildAt(i);
            // indexOf gives the entry's position in the full copied list, so with overdue entries
            // at positions 1 and 3 of 5 the rows are bound with indices 1 and 3 and size 5.
            if (v instanceof LoanInstalmentItemLayout) ((LoanInstalmentItemLayout) v).bindInstallment(installment.indexOf(overdueInstallments.get(i)), installment.size(), overdueInstallments.get(i));
        }
        // The row container is hidden when nothing is overdue.
        installmentContainer.setVisibility(overdueInstallments.isEmpty() ? GONE: VISIBLE);
    }
}
