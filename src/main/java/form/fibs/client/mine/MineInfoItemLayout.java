/*
 * Menu row built from an icon, a label and a message text. The children are looked up only in
 * onFinishInflate, so every setter needs inflation to have finished; before that the fields are
 * null and the setters throw.
 */
package form.fibs.client.mine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MineInfoItemLayout extends RelativeLayout {

    private ImageView icon;
    private TextView itemText;
    private TextView messageText;

    public MineInfoItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineInfoItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Ids are searched within this row only, so several rows in one screen each find their own
        // children.
        icon = findViewById(2131296542);
        itemText = findViewById(2131296544);
        messageText = findViewById(2131296543);
    }

    public void setImg(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setItemText(String text) {
        itemText.setText(text);
    }

    /**
     * Showing the message also hides another child of the row by id, so the row switches from that
     * view to the message text. Nothing in this class switches it back.
     */
    public void setMessageText(String text) {
        messageText.setText(text);

        messageText.setVisibility(VISIBLE);
        findViewById(2131296541).setVisibility(GONE);
    }

}
