/*
 * Wraps each subclass screen in a shared base layout that holds a toolbar and a content container.
 * onCreate installs that layout and captures the container. After that, both setContentView
 * overrides put subclass content inside the container instead of replacing the window content.
 * Subclasses adjust behavior through the isFullScreen and shouldShowToolbar hooks, which are read
 * during onCreate.
 */
package form.fibs.client.aty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import form.fibs.client.R;

public class BaseAty extends AppCompatActivity {
    private ViewGroup contentContainer;

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean shouldShowToolbar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.b_aty_base);
        // This must be set before any subclass calls setContentView, so subclasses should call it
        // only after super.onCreate.
        contentContainer = findViewById(R.id.content_container);

        setupToolbar();
    }

    private void setupToolbar() {
        if (isFullScreen()) {
            // keeps the window content out of screenshots and screen recordings
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // When the hook returns false, the toolbar is hidden and no action bar is registered.
        toolbar.setVisibility(shouldShowToolbar() ? View.VISIBLE : View.GONE);
        setSupportActionBar(shouldShowToolbar() ? toolbar : null);
        toolbar.setNavigationOnClickListener(this::onNavigateUp);
        // Insets are applied to the window's root content view, not to the toolbar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), BaseAty::applyWindowInsets);
    }

    private void onNavigateUp(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The cast assumes that the root content view's layout params support margins.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin = systemBarInsets.left;
        lp.bottomMargin = systemBarInsets.bottom;
        lp.rightMargin = systemBarInsets.right;
        lp.topMargin = systemBarInsets.top;
        view.setLayoutParams(lp);
        // Consuming the insets keeps child views from offsetting for the system bars a second
        // time.
        return WindowInsetsCompat.CONSUMED;
    }

    public void initData() {
    }

    @Override
    public void setContentView(int layoutResID) {
        // The container is passed as the parent, so the inflated layout is attached to it at once.
        LayoutInflater.from(this).inflate(layoutResID, contentContainer);
    }

    @Override
    public void setContentView(View content) {
        if (content != null) {
            contentContainer.addView(content);
        }
    }
}
