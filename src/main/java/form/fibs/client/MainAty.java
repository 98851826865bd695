/*
 * Main screen that hosts a tab layout bound to a view pager and passes each activity lifecycle
 * callback on to every non-null page listener the pager exposes. onCreate inflates the layout,
 * links the tabs to the pager and then announces page creation. Each later callback calls super
 * first, logs, and then forwards the matching page event, such as onPageResume or onPageStop.
 */
package form.fibs.client;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;

import form.fibs.client.aty.BaseAty;
import form.fibs.client.main.MainTabLayout;
import form.fibs.client.main.MainViewPager;
import lifecycle.MineActionListener;
import logging.Logger;

public class MainAty extends BaseAty {

    private int selectedIndex = -1;

    public MainTabLayout tabLayout;
    public MainViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("MainAty", "onCreate");
        setContentView(R.layout.main_aty_main);

        tabLayout = findViewById(R.id.main_tab_layout_id);
        viewPager = findViewById(R.id.main_view_pager_id);
        // The tabs are linked to the pager first, and setupTabs is called only after that link
        // exists.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setupTabs();

        // Pages are notified only once the layout and tab binding are in place. Null entries are
        // skipped here and in every later relay.
        for (MineActionListener ls : viewPager.getCustomViewList()) {
            if (ls != null) ls.onPageCreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_aty_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The help item is handled here and consumed by returning true. Any other item falls
        // through to the superclass.
        if (id == R.id.main_aty_menu_help) {
            Toast.makeText(this, "main_aty_menu_help click", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("MainAty", "onDestroy");

        // viewPager is assigned in onCreate, so this relay depends on onCreate having run. Because
        // super.onDestroy runs first, pages hear of destruction after the activity itself.
        for (MineActionListener ls : viewPager.getCustomViewList()) {
            if (ls != null) ls.onPageDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("MainAty", "onPause");

        for (MineActionListener ls : viewPager.getCustomViewList()) {
            if (ls != null) ls.onPagePause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("MainAty", "onResume");

        for (MineActionListener ls : viewPager.getCustomViewList()) {
            if (ls != null) ls.onPageResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("MainAty", "onStart");

        for (MineActionListener ls : viewPager.getCustomViewList()) {
            if (ls != null) ls.onPageStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("MainAty", "onStop");

        for (MineActionListener ls : viewPager.getCustomViewList()) {
            if (ls != null) ls.onPageStop();
        }
    }

}
