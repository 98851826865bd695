/*
 * Tests the loan card on the Main screen's Loan tab and the installment list it opens, with alice
 * logged in against TestBackend's data. Before each test, setUp starts the backend, resets process
 * state and logs alice in, and openLoanTab waits until both cards exist before a card is used. Two
 * further tests build a card by hand and open the list screen from a bare intent. They cover a
 * card with no data, a null installment entry, and extras that are missing, unreadable or empty.
 */
package form.fibs.client.loan;

import static form.fibs.client.loan.LoanTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import form.fibs.client.MainAty;
import form.fibs.client.aty.AboutAty;
import form.fibs.client.loan.data.LoanCardData;
import form.fibs.client.sdk.net.data.LoanDevice;
import form.fibs.client.sdk.net.data.LoanDeviceInstallmentResult;
import form.fibs.client.sdk.net.TestBackend;

import host.RobolectricHost;

import json.GsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanCardTest {

    @Before
    public void setUp() throws Exception {
        // The order matters. The backend must run before anything calls it. newProcess then drops
        // the cached login and the listeners left by earlier tests. Only after that does logIn put
        // alice in place, so the tab can load her two devices.
        TestBackend.start();
        TestBackend.newProcess();
        TestBackend.logIn("alice");
    }

    @Test
    public void refreshQueriesTheDeviceAgainAndRedraws() {
        MainAty main = LoanTabTest.openLoanTab(2).get();
        // Card 0 is Nova 11, the device with overdue installments, as LoanTabTest asserts.
        View card = ((ViewGroup) main.findViewById(R.id.card_container_id)).getChildAt(0);
        TextView money = card.findViewById(R.id.money_id);
        // The amount is overwritten so the test can tell whether a refresh redrew it.
        money.setText("stale");

        // With no network the refresh is refused before any query: a toast shows, and the stale
        // text stays.
        RobolectricHost.setNetwork(-1);
        card.findViewById(R.id.refresh_id).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals("stale", money.getText().toString());

        RobolectricHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
        card.findViewById(R.id.refresh_id).performClick();
        // 925.50 is Nova 11's overdue sum in TestBackend: installment 2 owes 500 + 25.50 fee =
        // 525.50, and installment 3 owes 500 − 100 paid = 400.00. The poll allows up to 10 000 ms.
        assertTrue(RobolectricHost.idleUntil(() -> "925.50".equals(money.getText().toString()), 10_000));
    }

    @Test
    public void moreOpensTheInstallmentListWithNumberedRows() {
        MainAty main = LoanTabTest.openLoanTab(2).get();
        View card = ((ViewGroup) main.findViewById(R.id.card_container_id)).getChildAt(0);
        card.findViewById(R.id.more_id).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, and the list screen is
        // then opened from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoanDeviceInstalmentListAty.class.getName(), intent.getComponent().getClassName());

        LoanDeviceInstalmentListAty list = RobolectricHost.<LoanDeviceInstalmentListAty>open(intent).get();
        assertEquals("Device: Nova 11", list.getTitle().toString());
        RecyclerView rows = list.findViewById(R.id.gcc_container_id);
        // the group's title, its head, the four installments and its foot
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals("Installments", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        // Position 2 is the first installment, after the title at 0 and the head at 1. Position 5
        // is the last of the four.
        View firstRow = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Installment 1 of 4", text(firstRow, R.id.index_id));
        assertEquals("Installment 4 of 4", text(rows.findViewHolderForAdapterPosition(5).itemView, R.id.index_id));
    }

    @Test
    public void moreBeforeAnyDataAndANullFirstInstallment() {
        // Any activity can host the inflated card. Nothing has been loaded into it yet, so More
        // must start no screen.
        Activity activity = Robolectric.buildActivity(AboutAty.class).setup().get();
        LoanCardView card = (LoanCardView) LayoutInflater.from(activity).inflate(R.layout.loan_m4_layout_card_item, null);
        card.findViewById(R.id.more_id).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        LoanDevice device = new LoanDevice();
        device.id = 11;
        device.model = "Nova 11";
        // The null first entry must not break the card: the money shows the second entry's
        // payMoney of 500. Rows are numbered by list position, null included, so the only row
        // reads 2 of 2.
        LoanDeviceInstallmentResult result = new GsonHelper().fromJson("{\"result\":0,\"content\":[null,"
                + "{\"id\":2,\"payMoney\":500,\"moneyUnit\":\"$\",\"overdue\":1}]}", LoanDeviceInstallmentResult.class);
        card.updateViews(new LoanCardData(device, result));
        assertEquals("500.00", text(card, R.id.money_id));
        assertEquals("Installment 2 of 2", text(((ViewGroup) card.findViewById(R.id.installment_container_id)).getChildAt(0), R.id.index_id));
    }

    @Test
    public void listScreenClosesOnMissingOrBadData() {
        // Each of three intents must make the screen finish during setup: one with no extra, one
        // with JSON cut off after the opening bracket, and one whose content list is empty.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), LoanDeviceInstalmentListAty.class);
        assertTrue(Robolectric.buildActivity(LoanDeviceInstalmentListAty.class, missing).setup().get().isFinishing());

        Intent bad = new Intent(missing).putExtra("LoanDeviceInstallmentResult", "{\"result\":0,\"content\":[");
        assertTrue(Robolectric.buildActivity(LoanDeviceInstalmentListAty.class, bad).setup().get().isFinishing());

        Intent empty = new Intent(missing).putExtra("LoanDeviceInstallmentResult", "{\"result\":0,\"content\":[]}");
        assertTrue(Robolectric.buildActivity(LoanDeviceInstalmentListAty.class, empty).setup().get().isFinishing());
    }
}
