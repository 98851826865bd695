/*
 * Empty-state panel that plays a Lottie animation above a title and subtitle, with presets for a
 * network error and for empty content. The child views are looked up in onFinishInflate, so the
 * show methods must only run after inflation. The last animation path shown is remembered so
 * callers can ask whether the network-error preset is on screen.
 */
package form.fibs.client.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import form.fibs.client.R;

public class CustomEmptyInfoLayout extends LinearLayout {

    private String animationPath;
    private long lastToastTime = 0;
    private LottieAnimationView animationView;
    private TextView titleView, subtitleView;

    public CustomEmptyInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEmptyInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Records the path before loading it, because isNetworkError later compares against this
     * stored value.
     */
    private void showAnimation(String path) {
        animationPath = path;
        animationView.setVisibility(VISIBLE);
        animationView.setAnimation(path);
    }

    public boolean isNetworkError() {
        return "drawable/net_work_error.json".equals(animationPath);
    }

    public void showInfo(String animationPath, String title, String subtitle) {
        showAnimation(animationPath);
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    // Shows the network error toast at most once every two seconds
    public void showThrottledToast(Context context) {
        long cur = System.currentTimeMillis();
        // Strictly more than 2000 ms must pass: after a toast at 1000, a call at 3000 is skipped
        // and one at 3001 shows. lastToastTime starts at 0, so the first call always shows;
        // Math.abs also lets a call through if the clock moved back by over two seconds.
        if (Math.abs(cur - lastToastTime) > 2000) {
            Toast.makeText(context, R.string.net_work_error_bad_network, Toast.LENGTH_SHORT).show();
            lastToastTime = cur;
        }
    }

    public void showNetworkError() {
        showInfo("drawable/net_work_error.json", getResources().getString(R.string.net_work_error_bad_network), "");
    }

    public void showEmpty() {
        showInfo("drawable/there_empty.json", getResources().getString(R.string.there_empty), "");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        animationView = findViewById(R.id.animation_view_empty_info);
        titleView = findViewById(R.id.tv_empty_info_title);
        subtitleView = findViewById(R.id.tv_empty_info_subtitle);
    }
}
