/*
 * Hosts every screen in one container: a screen is named by an AdType, looked up in SCREENS and
 * created by class name. The screen is then given this activity as its PageRenderer and swapped in
 * with a fragment transaction. Pages call back through navigate, refreshTitle, refreshScreen and
 * showPage. Back-stack changes and each transaction end in updateCurrentScreen, which keeps the
 * action-bar title, the up arrow and the menu in step with the page in the container.
 */
package nan.mathstudio.step;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.EnumMap;
import java.util.Map;

import ads.AdHelper;
import ads.AdsManager;

import app.formula.ChartPaints;

import app.promo.AppConfig;
import app.promo.AppInitializer;

import app.prefs.UsageTracker;

import app.tracking.AnalyticsHelper;

import base.BaseFragment;

import favorites.CacheManager;

import i18n.Messages;

import main.common.mathlab.R;

import navigation.AdType;
import navigation.FragmentNavigationListener;
import navigation.FragmentType;
import navigation.NavigationAction;
import navigation.PageListener;
import navigation.PageRenderer;

/**
 * The app's activity: starts the app once, shows the start screen (AppConfig.startScreen), opens
 * the screens that the pages navigate to on a back stack, puts the current page's title in the
 * action bar, and offers search, settings and about in its menu.
 */
public class NewMainActivity extends AppCompatActivity implements FragmentNavigationListener, PageRenderer {
    private static final String TAG = "NewMainActivity";

    /**
     * The fragment class of each screen, by name: a screen whose class is not in the build is not
     * opened.
     */
    private static final Map<AdType, String> SCREENS = new EnumMap<AdType, String>(AdType.class);

    static {
        SCREENS.put(AdType.Dashboard, "app.dashboard.DashboardFragment");
        SCREENS.put(AdType.Geometry, "app.geometry.GeometryFragment");
        // CommonOptionFragment opens the same fragment class as Geometry. ImageRecognitionOptions
        // has no entry at all, so a request for it only logs a warning.
        SCREENS.put(AdType.CommonOptionFragment, "app.geometry.GeometryFragment");
        SCREENS.put(AdType.CoordinateSystem, "app.geometry2.GeometryFragment");
        SCREENS.put(AdType.Presentation, "app.parameter.PresentationFragment");
        SCREENS.put(AdType.Solution, "app.solution2.SolutionFragment");
        SCREENS.put(AdType.Formulas, "formulas.FormulasFragment");
        SCREENS.put(AdType.Search, "app.search.SearchFragment");
        SCREENS.put(AdType.Settings, "app.prefs.SettingsFragment");
        SCREENS.put(AdType.About, "app.about.AboutFragment");
        SCREENS.put(AdType.RewardedAd, "app.reward.RewardedAdFragment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before everything else here, since the later setup and the fragments restored by
        // super.onCreate may rely on it.
        AppInitializer.initialize(this, getAssets(), getResources(), new AppConfig());
        // The screens kept from before a theme change draw their figures in the new theme.
        ChartPaints.followTheme();
        AdsManager.init(this);
        AdHelper.setActivity(this);
        AdHelper.initAds(this);
        AdHelper.loadShowAdsFlag(this);
        AnalyticsHelper.init(this);
        UsageTracker.load(this);
        CacheManager.reload(this);
        // Every page renders through this activity, the ones the system restores too.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment fragment, Context context) {
                // The callback was registered as non-recursive, so only fragments of this
                // activity's own manager arrive here; child fragments that are pages get no
                // renderer this way.
                if (fragment instanceof PageListener) {
                    ((PageListener) fragment).setRenderer(NewMainActivity.this);
                }
            }
        }, false);
        // Comes after the callback is registered because this is where saved fragments are
        // recreated and attached; registering afterwards would leave restored pages without a
        // renderer.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_main_activity);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Also fires when the back button pops an entry, so the title and up arrow follow
                // the page that comes back.
                updateCurrentScreen();
            }
        });

        // A fresh start shows the start screen without a back-stack entry, so back then leaves the
        // activity. After a restore the fragments are already in place, and only the action bar is
        // brought up to date.
        if (savedInstanceState == null) {
            showScreen(AppConfig.startScreen, null, false);
        } else {
            updateCurrentScreen();
        }
    }

    /**
     * Creates the fragment of a screen, or returns null when its class is not in the build.
     */
    private Fragment createScreen(AdType type) {
        String className = SCREENS.get(type);
        if (className == null) {
            Log.w(TAG, "no screen for " + type);
            return null;
        }
        try {
            // Creates the fragment by reflection from its class name. The fragment factory throws
            // Fragment.InstantiationException when the class cannot be found or cannot be created.
            return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        } catch (Fragment.InstantiationException e) {
            Log.w(TAG, "screen " + className + " is not available", e);
            return null;
        }
    }

    private void showScreen(AdType type, NavigationAction action, boolean addToBackStack) {
        Fragment fragment = createScreen(type);
        if (fragment == null) {
            return;
        }
        // The renderer is set before the transaction as well as in the attach callback, so the
        // page has it whichever path it takes.
        if (fragment instanceof PageListener) {
            ((PageListener) fragment).setRenderer(this);
        }
        // The shown item is passed only with a navigation request; screens opened from the menu
        // get a null action and no item.
        if (fragment instanceof BaseFragment && action != null) {
            ((BaseFragment) fragment).setItem(action.getItem());
        }
        showFragment(fragment, addToBackStack);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        // replace removes the page in the container. With a back-stack entry, back brings that
        // page back; without one, it is gone.
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
        // commit() is asynchronous. Running the pending transactions first lets findFragmentById
        // in updateCurrentScreen see the new page, not the old one.
        getSupportFragmentManager().executePendingTransactions();
        updateCurrentScreen();
    }

    /**
     * The page shown now, or null.
     */
    public PageListener getCurrentPage() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof PageListener ? (PageListener) fragment : null;
    }

    /**
     * Shows the current page's title, and the back arrow over any screen but the first.
     */
    public void updateCurrentScreen() {
        ActionBar actionBar = getSupportActionBar();
        PageListener page = getCurrentPage();
        // Without an action bar there is nothing to update, even though the current page has
        // already been looked up.
        if (actionBar == null) {
            return;
        }
        if (page != null) {
            String title = page.getTitle();
            // A null or empty page title falls back to the app name.
            actionBar.setTitle(title == null || title.length() == 0 ? AppConfig.getAppName(this) : title);
        }
        // The up arrow shows when there is anything to go back to: for example, the start screen
        // with an empty back stack gets no arrow, while a preview page gets one even on an empty
        // stack.
        boolean back = getSupportFragmentManager().getBackStackEntryCount() > 0
                || (page != null && page.getFragmentType() == FragmentType.PreviewFragment);
        actionBar.setDisplayHomeAsUpEnabled(back);
        // Rebuilds the options menu, so its translated texts are taken again after each screen
        // change.
        invalidateOptionsMenu();
    }

    @Override
    public void navigate(NavigationAction action) {
        // Screens opened by a page always get a back-stack entry.
        showScreen(action.getType(), action, true);
    }

    @Override
    public void refreshTitle(PageListener page) {
        // A page that is no longer in the container may still ask for its title; that request is
        // ignored.
        if (page == getCurrentPage()) {
            updateCurrentScreen();
        }
    }

    @Override
    public void refreshScreen() {
        PageListener page = getCurrentPage();
        if (page != null) {
            page.refresh();
        }
        updateCurrentScreen();
    }

    @Override
    public void showPage(PageListener pageListener) {
        // Shows the page's own fragment directly, with no AdType lookup and always with a
        // back-stack entry.
        pageListener.setRenderer(this);
        showFragment(pageListener.getFragment(), true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The order values 1 to 3 fix the item order: search, settings, about.
        menu.add(Menu.NONE, R.id.menu_search, 1, Messages.translate("Szukaj"));
        menu.add(Menu.NONE, R.id.menu_settings, 2, Messages.translate("Ustawienia"));
        menu.add(Menu.NONE, R.id.menu_about, 3, Messages.translate("O programie"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts as back, popping the back stack, which then triggers
        // updateCurrentScreen through the listener.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_search) {
            showScreen(AdType.Search, null, true);
            return true;
        } else if (id == R.id.menu_settings) {
            showScreen(AdType.Settings, null, true);
            return true;
        } else if (id == R.id.menu_about) {
            showScreen(AdType.About, null, true);
            return true;
        }
        // Items not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
