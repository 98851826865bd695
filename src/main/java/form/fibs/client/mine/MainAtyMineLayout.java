/*
 * Profile page that, once inflated, finds its header, menu rows and logout button, sets each row's
 * label and routes every click through one handler that switches on the clicked view's id. The
 * account, loan, contact and about ids each open their own activity, and the logout id only logs.
 * The MineActionListener page-lifecycle callbacks are all empty, so pager lifecycle events change
 * nothing here.
 */
package form.fibs.client.mine;

import lifecycle.MineActionListener;

import logging.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import form.fibs.client.aty.AboutAty;
import form.fibs.client.aty.AccountInfoAty;
import form.fibs.client.aty.OfficialContactAty;
import form.fibs.client.loan.MyLoanAty;

public class MainAtyMineLayout extends LinearLayout implements MineActionListener {

    private MineInfoItemLayout itemProfile;
    private MineInfoItemLayout itemAccount;
    private MineInfoItemLayout itemLoan;
    private MineInfoItemLayout itemAbout;
    private TextView logoutButton;
    private LinearLayout headerLayout;

    public MainAtyMineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainAtyMineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up each child by resource id under rootView and gives all of them the same click
     * handler. findViewById returns null for an id the layout lacks, so every id used here must
     * exist in the inflated layout or the next call throws.
     */
    private void bindViews(View rootView) {

        headerLayout = rootView.findViewById(2131296577);
        headerLayout.setOnClickListener(this::onItemClick);

        itemProfile = rootView.findViewById(2131296309);
        // Row labels come from string resources, so they follow the device locale.
        itemProfile.setItemText(getResources().getString(2131755039));
        itemProfile.setOnClickListener(this::onItemClick);

        itemAccount = rootView.findViewById(2131296307);
        itemAccount.setItemText(getResources().getString(2131755038));
        itemAccount.setOnClickListener(this::onItemClick);

        itemLoan = rootView.findViewById(2131296502);
        itemLoan.setItemText(getResources().getString(2131755199));
        itemLoan.setOnClickListener(this::onItemClick);

        itemLoan = rootView.findViewById(2131296594);
        itemLoan.setItemText(getResources().getString(2131755203));
        itemLoan.setOnClickListener(this::onItemClick);

        itemAbout = rootView.findViewById(2131296270);
        itemAbout.setItemText(getResources().getString(2131755035));
        itemAbout.setOnClickListener(this::onItemClick);

        logoutButton = rootView.findViewById(2131296507);
        logoutButton.setOnClickListener(this::onItemClick);
    }

    /**
     * Dispatches on the clicked view's id. Each case label must equal the id that bindViews used
     * to look up that view, or the click falls through to default.
     */
    @SuppressLint("NonConstantResourceId")
    private void onItemClick(View view) {
        switch (view.getId()) {

            case 2131296307:
                // Activities are started from this view's context, which is the hosting activity's
                // context when the layout is inflated from an activity.
                Intent intent = new Intent(getContext(), AccountInfoAty.class);
                getContext().startActivity(intent);
                break;
            case 2131296502:
                Logger.debug("MainAtyMineLayout", "Click loan_info");
                Intent loanInfoIntent = new Intent(view.getContext(), MyLoanAty.class);
                getContext().startActivity(loanInfoIntent);
                break;
            case 2131296594:
                Intent contactUsIntent = new Intent(getContext(), OfficialContactAty.class);
                getContext().startActivity(contactUsIntent);
                break;
            case 2131296270:
                Intent aboutUsIntent = new Intent(getContext(), AboutAty.class);
                getContext().startActivity(aboutUsIntent);
                break;
            case 2131296507:
                Logger.debug("MainAtyMineLayout", "Click logout");
                break;
            // Ids without a case, including the header's and the profile row's, are ignored.
            default:
                break;
        }
    }

    /**
     * Children exist only after inflation finishes, so views are bound here rather than in the
     * constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews(this);
    }

    @Override
    public void onPageStart() {

    }

    @Override
    public void onPageStop() {

    }

    @Override
    public void onPageCreate() {

    }

    @Override
    public void onPagePause() {

    }

    @Override
    public void onPageResume() {

    }

    @Override
    public void onPageDestroy() {

    }
}
