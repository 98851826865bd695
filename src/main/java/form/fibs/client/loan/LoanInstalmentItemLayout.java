/*
 * Shows one installment row: its number out of the total, the next amount due with its unit, the
 * statement date, and how many days past that date it is. LoanCardView and
 * LoanDeviceInstalmentListAty both inflate it and call bindInstallment once onFinishInflate has
 * found the text views.
 */
package form.fibs.client.loan;

import app.secureprefs.NumberFormats;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import form.fibs.client.sdk.net.data.LoanDeviceInstallment;

import java.text.SimpleDateFormat;

public class LoanInstalmentItemLayout extends ConstraintLayout {
    private TextView indexText;
    private TextView dateText;
    private TextView overdueText;
    private TextView amountText;

    public LoanInstalmentItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoanInstalmentItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** @noinspection CanBeFinal*/
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indexText= findViewById(R.id.index_id);
        dateText= findViewById(R.id.date_id);
        overdueText= findViewById(R.id.overdue_id);
        amountText= findViewById(R.id.amount_id);
    }

    public void bindInstallment(int index, int allSize, LoanDeviceInstallment item) {
        // Null or unavailable items are ignored, so a reused row keeps the text of its previous
        // binding.
        if (item == null || !item.isAvailable()) return;
        setTag(item);
        // The index arrives zero-based and is shown plus one, so index 1 of 5 passes 2 and 5 to
        // the formatter; an index of -1 from a failed indexOf shows 0.
        String indexStr = getContext().getString(R.string.loan_instalment_index_formatter, (index+1), allSize);
        indexText.setText(indexStr);

        String moneyStr = item.getMoneyUnit() + NumberFormats.formatTwoDecimals(item.getNextNeedPayMoney());
        amountText.setText(moneyStr);

        // The date pattern comes from a string resource and is applied with the default locale.
        String dateStr = getContext().getString(R.string.loan_instalment_date_label) +
                new SimpleDateFormat(getResources().getString(R.string.loan_format_date)).format(item.getStatementDateLong());
        dateText.setText(dateStr);

        // Days since the statement date, rounded up: 2.5 days gives 3 and the overdue text with 3,
        // while anything up to one day, or a date still ahead, gives the due-today text.
        int overdueDays = (int) Math.ceil((System.currentTimeMillis() - item.getStatementDateLong()) * 1.0f / DateUtils.DAY_IN_MILLIS);
        String overdueLabel = overdueDays <= 1
                ? getContext().getString(R.string.loan_instalment_due_today)
                : getContext().getString(R.string.loan_instalment_overdue_formatter, overdueDays);
        overdueText.setText(overdueLabel);
    }
}
