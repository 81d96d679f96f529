package page;

/**
 * A page that hosts content views and has its own app-bar handling, which content bringing its
 * own app bar (a CoordinatorLayout with an AppBarLayout) switches off.
 */
public interface PageHost {

    /** The host's own app-bar handling. */
    interface AppBarHelper {
        void setEnabled(boolean enabled);
    }

    AppBarHelper getAppBarHelper();
}
