/*
 * Lists every installment of one device in a single titled group. onCreate reads the JSON result
 * and the title that LoanCardView puts in the intent. It closes the screen when the JSON is
 * missing, unreadable or fails isAvailable. Otherwise it copies the entries into installments and
 * hands cardCallback to the CustomGroupCardContainer. The callback serves the group list, inflates
 * item rows and binds each row with its position in the whole list.
 */
package form.fibs.client.loan;

import json.GsonHelper;

import logging.Logger;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import form.fibs.client.aty.BaseAty;
import form.fibs.client.custom.CustomGroupCardContainer;
import form.fibs.client.sdk.net.data.LoanDeviceInstallment;
import form.fibs.client.sdk.net.data.LoanDeviceInstallmentResult;

import java.util.ArrayList;

public class LoanDeviceInstalmentListAty extends BaseAty {
    /**
     * The same list instance is the only group's content, so the group and bindView's indexOf see
     * the same entries.
     */
    private ArrayList<LoanDeviceInstallment> installments = new ArrayList<>();
    private ArrayList<Pair<String, ArrayList<LoanDeviceInstallment>>> groups = new ArrayList<>();
    /**
     * Returned as the view type for every item; nothing shown changes it from 1.
     */
    private int groupType = 1;
    private CustomGroupCardContainer.CardCallback<LoanDeviceInstallment> cardCallback = new CustomGroupCardContainer.CardCallback<LoanDeviceInstallment>() {
        @Override
        public ArrayList<Pair<String, ArrayList<LoanDeviceInstallment>>> getGroups() {
            return groups;
        }

        @Override
        public View createView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loan_m8_layout_instalment_item, parent, false);
            v.setOnClickListener(LoanDeviceInstalmentListAty.this::onItemClick);
            return v;
        }

        @Override
        public int getViewType(LoanDeviceInstallment item) {
            return groupType;
        }

        @Override
        public void bindView(View view, LoanDeviceInstallment item) {
            // The row number is the item's first position in installments found by indexOf, shown
            // against the full size.
            if (view instanceof LoanInstalmentItemLayout) ((LoanInstalmentItemLayout) view).bindInstallment(installments.indexOf(item), installments.size(), item);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_m4_aty_forward_offsets);
        String gsonStr = null;
        if (getIntent() != null) {
            gsonStr = getIntent().getStringExtra("LoanDeviceInstallmentResult");
            String title = getIntent().getStringExtra("aty_title");
            if (!TextUtils.isEmpty(title)) setTitle(title);
        }
        LoanDeviceInstallmentResult installmentResult = null;
        // A parse error is logged and leaves the result null, which the check below turns into
        // finish.
        try {
            if (!TextUtils.isEmpty(gsonStr)) installmentResult = new GsonHelper().fromJson(gsonStr, LoanDeviceInstallmentResult.class);
        } catch (Throwable e) {
            Logger.error("LoanDeviceInstalmentListAty", "onCreate fromJson error, gsonStr=" + gsonStr, e);
        }

        // The return after finish keeps the rest of onCreate from running on bad data.
        if (installmentResult == null || !installmentResult.isAvailable()) {
            finish();
            return;
        }

        installments.clear();
        installments.addAll(installmentResult.content);

        groups.clear();
        // The group is filled before the container receives the callback, so the first getGroups
        // call already sees the entries.
        groups.add(new Pair<>(getString(R.string.loan_forward_offsets), installments));
        CustomGroupCardContainer container = findViewById(R.id.gcc_container_id);
        container.setCardGroups(cardCallback);
    }

    private void onItemClick(View view) {
    }
}
