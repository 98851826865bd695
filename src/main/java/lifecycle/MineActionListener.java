package lifecycle;

/**
 * A page of the Main screen that follows the screen's lifecycle: MainAty calls each member from
 * its own callback of the same name.
 */
public interface MineActionListener {

    void onPageCreate();

    void onPageStart();

    void onPageResume();

    void onPagePause();

    void onPageStop();

    void onPageDestroy();
}
