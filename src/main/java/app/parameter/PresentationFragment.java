/*
 * Runs one calculator topic screen: a list of parameter rows supplied by a Presenter, plus an
 * optional graphic, optional category icons, an optional main-parameter list, an on-screen key
 * grid, a solution button, a first-run tutorial overlay and a banner ad. setItem must run before
 * the view and the options menu are built, because it takes the presenter and favorite status and
 * creates the adapters and presenter listeners that onCreateView then attaches. Key presses go
 * through onParameterAction, which moves the selection, resets values, hides the grid, opens a
 * solution or inserts a symbol into the presenter, and then refreshes the affected rows. The
 * selection lives in currentPosition and selectedMainIndex, both written by setSelection. Screen
 * margins are recomputed by updateLayoutHeights, mostly from delayed runnables on the main-thread
 * handler.
 */
package app.parameter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cell.ItemState;
import app.cell.Row;
import app.formula.ChartPaints;
import app.formula.DarkMode;
import app.formula.TokenType;
import app.formula.ValueType;
import app.keypad.CalculatorLayoutFactory;
import app.keypad.Key;
import app.keypad.KeyLayout;
import app.prefs.UsageTracker;
import app.promo.AppConfig;
import app.settings.Category;
import app.solution2.SolutionPage;
import app.solution2.SolverFactory;
import sumAlt.ListItem;
import app.tracking.AnalyticsHelper;

import ads.AdHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import formulas.FormulaItem;

import gesture.TapSwipeListener;

import geometry3.VariableTypeListener;

import java.util.ArrayList;
import java.util.List;

import keyboard.KeyboardAdapter;

import favorites.CacheManager;

import main.common.mathlab.R;

import nan.ApplicationBase.TutorialFrameLayout;

import sum.VariableEntry;
import sum.Presenter;
import sum.ResultListener;
import sum.VisualizationClickListener;

import search.Item;

import text.format.ItemSource;

import ads.AdsManager;

import i18n.Messages;

import base.BaseFragment;
import base.BaseItem;
import base.ViewHolderListener;

import navigation.AdType;
import navigation.Fragment2;
import navigation.MenuEntryFactory;

public class PresentationFragment extends BaseFragment
        implements MenuItem.OnMenuItemClickListener {

    /**
     * Sets the BaseFragment fields that pick the ad type and fragment type, and keeps this screen
     * off the back stack. setHasOptionsMenu makes the host call onCreateOptionsMenu, which adds
     * the favorite and formulas actions.
     */
    public PresentationFragment() {
        super();
        adType = AdType.Presentation;
        fragmentType = Fragment2.PreviewFragment;
        backStackEnabled = false;
        setHasOptionsMenu(true);
    }

    /**
     * Adapter position of the selected row in the regular parameter list, or -1 when nothing there
     * is selected. setSelection writes it together with selectedMainIndex, taking both values from
     * its two arguments.
     */
    private int currentPosition = -1;
    /**
     * Position of the selected row in the main-parameter list, or -1. It is only meaningful while
     * hasMainParameters() is true, because mainParameterAdapter exists only then.
     */
    private int selectedMainIndex = -1;
    /**
     * Set in onCreateView when the separator view is made visible; updateLayoutHeights adds one
     * scaled dp for it when computing the top margin.
     */
    private boolean hasSeparator = false;

    private ParameterListAdapter parameterAdapter;
    private SimpleParameterAdapter mainParameterAdapter;

    private LinearLayout mainParameters;
    private ImageView showHideParameters;
    TextView parametersLabel;

    private RecyclerView mainParameterList;
    private View separator;

    RecyclerView parameterList;

    LinearLayout parametersLayout;

    LinearLayout graphicLayout;
    NestedScrollView scrollView;
    private RecyclerView keyboardList;

    LinearLayout keyboardLayout;
    LinearLayout keyboardShowLayout;
    LinearLayout solutionLayout;

    Button solutionButton;
    TutorialFrameLayout tutorialFrame;
    RelativeLayout tutorialStub;

    private LinearLayout startTutorialLayout;
    private Button startButton;
    private Button noThanksButton;
    private TextView quickTutorialLabel;
    private Button endButton;
    ImageView closeTutorialImage;

    AdView adView;
    ImageView keyboardShow;
    ImageView zoomInOut;
    RelativeLayout topLayout;

    KeyboardAdapter keyboardAdapter;
    Presenter presenter;
    private Item favoriteInfo;

    /**
     * Main-looper handler that carries the delayed layout passes and the delayed graphic
     * insertion, so that their view changes run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    ViewStub tutorialStubView;
    /**
     * tutorialStep starts at 1 and is raised by advanceTutorial after each step. No branch handles
     * a value of 12 or more, so once the last step is past, further calls do nothing.
     */
    boolean tutorialShown = false;
    private int tutorialStep = 1;
    LinearLayout mainLayout;
    /**
     * False only for the GeometrySolver category. It selects the layout file, how rows are
     * scrolled into view (RecyclerView versus the outer NestedScrollView) and how margins are
     * applied.
     */
    boolean interactive = true;
    /**
     * Mirrors the last value passed to keyboardAdapter.setKeysEnabled, so setSelection calls that
     * method only when the read-only state actually changes.
     */
    boolean readOnlyMode = false;
    KeyLayout keyboardModel;
    boolean categoriesVisible = false;
    LinearLayout categoryLayout;
    /**
     * Currently highlighted category icon. Its tag is the VariableEntry whose group id filters
     * presenter.getRows. When it is null, callers pass a null group id.
     */
    ImageView selectedView = null;
    /**
     * Set in setItem from the formula's isReady flag. hasMainParameters returns it, and it decides
     * whether mainParameterAdapter is created and used.
     */
    private boolean mainParametersEnabled = false;
    private boolean solutionButtonEnabled = false;

    /**
     * The menu is cleared first so that repeated calls do not stack duplicate actions. The
     * favorite action always gets id 1 and the formulas action id 2; onMenuItemClick tells them
     * apart only by checking for id 1.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        MenuItem addToFavorites = menu.add(1, 1, 1, Messages.get("Ulubione"));
        // favoriteInfo comes from setItem, so the menu must not be built before an input item has
        // been set.
        boolean favorite = CacheManager.isFavorite(item.getId(), favoriteInfo.getId());
        if (favorite) {
            addToFavorites.setIcon(R.drawable.favorite_on);
        } else {
            addToFavorites.setIcon(R.drawable.favorite_off);
        }

        addToFavorites.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addToFavorites.setOnMenuItemClickListener(this);

        // When the presenter reports no formula, the menu holds only the favorite action.
        if (!presenter.isFormulaAvailable()) return;

        MenuItem formulas = menu.add(1, 2, 1, Messages.get("Wzory"));
        formulas.setIcon(R.drawable.formulas);
        formulas.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        formulas.setOnMenuItemClickListener(this);
    }

    /**
     * Builds the whole screen in a fixed order: it binds views, reserves graphic space, wires the
     * lists and solution button, builds the key grid, then sets up either the tutorial or an ad,
     * and finally sets the initial selection. It dereferences presenter and parameterAdapter
     * throughout, so setItem must already have run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // For example, the GeometrySolver category gives interactive == false and inflates
        // presentation_fragment, which has a NestedScrollView. Every other category inflates the
        // interactive layout.
        interactive = item.getId() != Category.GeometrySolver.ordinal();
        int layoutId = interactive ? R.layout.presentation_fragment_interactive : R.layout.presentation_fragment;
        View view = inflater.inflate(layoutId, null);

        zoomInOut = (ImageView) view.findViewById(R.id.zoom_in_out);
        keyboardShow = (ImageView) view.findViewById(R.id.keyboard_show);
        tutorialStubView = (ViewStub) view.findViewById(R.id.tutorial_stub);

        if (zoomInOut == null || presenter == null) {
            AdsManager.init(requireContext());
        }
        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);

        // The zoom button appears only when the presenter has a graphic view and reports that it
        // is zoomable; otherwise it is GONE.
        boolean zoomVisibility = presenter.getGraphicView() != null && presenter.isZoomable();
        zoomInOut.setVisibility(zoomVisibility ? View.VISIBLE : View.GONE);
        zoomInOut.setOnClickListener(v -> toggleGraphic(v));

        parametersLayout = (LinearLayout) view.findViewById(R.id.parameters_layout);

        // On the interactive coordinate-system screen the separator is shown and the whole
        // parameters header is hidden.
        if (interactive && item.getId() == Category.CoordinateSystem.ordinal()) {
            separator = view.findViewById(R.id.separatorRecycler);
            hasSeparator = true;
            separator.setVisibility(View.VISIBLE);
            parametersLayout.setVisibility(View.GONE);
        }
        mainParameters = (LinearLayout) view.findViewById(R.id.main_parameters);
        if (DarkMode.isEnabled()) {
            mainParameters.setBackgroundResource(R.color.colorRowNormalPresentationDark);
        } else {
            mainParameters.setBackgroundResource(R.color.colorRowNormalPresentation);
        }

        parametersLabel = (TextView) view.findViewById(R.id.parameters_label);
        showHideParameters = (ImageView) view.findViewById(R.id.show_hide_parameters);
        graphicLayout = (LinearLayout) view.findViewById(R.id.graphic_layout);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollview);
        keyboardLayout = (LinearLayout) view.findViewById(R.id.keyboard_layout);
        keyboardShowLayout = (LinearLayout) view.findViewById(R.id.keyboard_show_layout);
        keyboardShow = (ImageView) view.findViewById(R.id.keyboard_show);

        keyboardShow.setOnClickListener(this::showKeyboardList);

        categoryLayout = (LinearLayout) view.findViewById(R.id.category_layout);
        categoryLayout.setVisibility(presenter.hasCategories() ? View.VISIBLE : View.GONE);
        if (presenter.hasCategories()) {
            showCategories();
        }
        // While the graphic is not ready, its container is given a quarter of the screen height so
        // the space is held before showGraphic inserts the view. For example, a display 2000 px
        // tall reserves 500 px. The params class differs between the two layouts, matching each
        // layout's container.
        if (presenter.getGraphicView() != null) {
            if (!presenter.isGraphicReady()) {
                if (interactive) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) (ChartPaints.getDisplayMetrics().heightPixels / 4.0f)
                    );
                    graphicLayout.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) (ChartPaints.getDisplayMetrics().heightPixels / 4.0f)
                    );
                    graphicLayout.setLayoutParams(params);
                }
            }
        } else {
            // With no graphic at all, the container is removed from layout, and later height sums
            // measure it as zero.
            graphicLayout.setVisibility(View.GONE);
        }
        mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        parameterList = (RecyclerView) view.findViewById(R.id.parameter_list);
        // Rows change height as values are entered, so the list is not fixed-size. Nested
        // scrolling is off so that the outer scroll view drives scrolling in the non-interactive
        // layout. With no item animator, notifyItemChanged rebinds rows without a change
        // animation.
        parameterList.setHasFixedSize(false);
        parameterList.setNestedScrollingEnabled(false);

        final LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        parameterList.setLayoutManager(manager);
        parameterList.setItemAnimator(null);
        parameterList.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        parameterList.setAdapter(parameterAdapter);

        solutionLayout = (LinearLayout) view.findViewById(R.id.solution_layout);
        solutionButton = (Button) view.findViewById(R.id.solution_button);
        // Java precedence groups this as (interactive && presenter != null && extra != null && not
        // CoordinateSystem) || hasMainParameters(). Any screen with main parameters therefore gets
        // the button, even a non-interactive one.
        if (interactive && presenter != null && presenter.getExtra() != null && item.getId() != Category.CoordinateSystem.ordinal() || hasMainParameters()) {
            solutionLayout.setVisibility(View.VISIBLE);
            solutionButtonEnabled = true;
            solutionButton.setText(Messages.get("Pokaż rozwiązanie"));
            // A tap opens the solution for the first initial row, because -1 is mapped to that row
            // in openSolution. A swipe slides the button 1000 px right over 300 ms, then moves it
            // back and hides it. It stays hidden until updateSolutionButton finds a solution
            // again.
            solutionButton.setOnTouchListener(new TapSwipeListener(requireContext()) {
                @Override
                public void onTap() {
                    solutionButton.setPressed(true);
                    openSolution(-1);
                    solutionButton.setPressed(false);
                }

                @Override
                public void onSwipe() {
                    solutionButton.animate()
                            .xBy(1000.0f)
                            .setDuration(300)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    solutionButton.animate().xBy(-1000).start();
                                    solutionButton.setVisibility(View.GONE);
                                }
                            })
                            .start();

                }

            });
        }
        // Applies the initial visibility based on the formula's auto-calc flag. It returns
        // immediately when the button was not enabled above.
        updateSolutionButton();

        if (hasMainParameters()) {
            mainParameterList = (RecyclerView) view.findViewById(R.id.main_parameter_list);
            mainParameterList.setHasFixedSize(false);
            mainParameterList.setNestedScrollingEnabled(false);
            final LinearLayoutManager mainManager = new LinearLayoutManager(requireContext());
            mainParameterList.setLayoutManager(mainManager);
            mainParameterList.setItemAnimator(null);
            mainParameterList.setAdapter(mainParameterAdapter);
            // With main parameters but no other rows, the parameters header is hidden and both the
            // main list and its container are set to MATCH_PARENT so they fill the screen. The
            // dividers are added only when both lists have content.
            if (parameterAdapter.getItemCount() == 0) {
                parametersLayout.setVisibility(View.GONE);
                if (interactive) {
                    if (DarkMode.isEnabled()) {
                        topLayout.setBackgroundResource(R.color.colorRowNormalPresentationDark);
                    } else {
                        topLayout.setBackgroundResource(R.color.colorRowNormalPresentation);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                mainParameterList.setLayoutParams(params);
                mainParameters.setLayoutParams(params);
            } else {
                mainParameterList.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
            }
        }

        showGraphic();
        keyboardList = (RecyclerView) view.findViewById(R.id.keyboard_list);
        // hasRows tells the layout factory whether there are regular rows, alongside the formula's
        // constant settings.
        boolean hasRows = parameterAdapter.getItemCount() > 0;
        keyboardModel = new CalculatorLayoutFactory().createLayout(presenter.getFormula().allowsConstants(), presenter.getFormula().getConstantTypes(), hasRows);
        final KeyLayout layout = keyboardModel;
        // The grid shows row 1 of the KeyLayout, and onParameterAction reads labels from that same
        // row. A clicked adapter index therefore maps directly to a key label.
        keyboardAdapter = new KeyboardAdapter(layout.getRow(1));
        keyboardAdapter.setListener(new ViewHolderListener() {
            @Override
            public void onItemClick(int index, View view) {
                onParameterAction(index);
            }

            @Override
            public void onItemAction(int position, View view) {

            }

            @Override
            public void onItemLongClick(int index, View view) {
            }
        });
        // Seven columns: the key at adapter position n lands in column n % 7 and row n / 7. The
        // tutorial step positions depend on this arrangement.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 7);
        keyboardList.setLayoutManager(gridLayoutManager);
        keyboardList.setAdapter(keyboardAdapter);

        // The first margin computation waits 700 ms, so that the lists, keyboard and ad have been
        // laid out and can report measured heights.
        postLayout(700);

        // The tutorial is offered only when UsageTracker reports it pending and the screen is
        // GeometrySolver without main parameters. Otherwise a banner ad is requested, but only
        // when there is no graphic and the install-date check passes.
        boolean showTutorial = UsageTracker.isTutorialPending();
        boolean canShowTutorial = !mainParametersEnabled && item.getId() == Category.GeometrySolver.ordinal();

        if (showTutorial && canShowTutorial) {
            setupTutorial();
        } else if (presenter.getGraphicView() == null && AppConfig.isInstalledBeforeCutoff(requireContext())) {
            adView = (AdView) view.findViewById(R.id.ad_view);
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                // Once the ad loads it becomes visible, and margins are recomputed after 100 ms so
                // that its height is included in the top margin.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                        postLayout(100);
                    }
                });
            }
        }

        // With main parameters, the secondary list starts hidden, the header icon toggles it, the
        // selection starts at main row 0 and the key grid is highlighted. Without them, regular
        // row 0 is selected. These fields are assigned directly rather than through setSelection,
        // so presenter.selectRow is not called here.
        if (hasMainParameters()) {
            parametersLabel.setText(Messages.get("Dodatkowe opcje").toUpperCase());
            parameterList.setVisibility(View.GONE);
            showHideParameters.setOnClickListener(v -> toggleKeyboard());
            selectedMainIndex = 0;
            keyboardAdapter.setHighlighted(true);

        } else {
            parametersLabel.setText(Messages.get("Parametry").toUpperCase());
            showHideParameters.setVisibility(View.GONE);
            currentPosition = 0;
            updateKeyboard();
        }

        return view;
    }

    /**
     * Inflates the tutorial overlay from the ViewStub. A ViewStub replaces itself when inflated,
     * so this can succeed only once per created view. It then wires the intro buttons and shows
     * the overlay.
     */
    private void setupTutorial() {
        View tutorialView = tutorialStubView.inflate();
        closeTutorialImage = (ImageView) tutorialView.findViewById(R.id.close_tutorial_image);
        tutorialStub = (RelativeLayout) tutorialView.findViewById(R.id.tutorial_stub);
        tutorialFrame = (TutorialFrameLayout) tutorialView.findViewById(R.id.tutorial_frame_layout);
        // A touch inside the frame's hit area advances the tutorial and returns false, so the same
        // touch also reaches the views underneath (for example, the highlighted key). Touches
        // elsewhere are consumed by returning true.
        tutorialFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (tutorialFrame.hitTest(event)) {
                    advanceTutorial();
                    return false;
                }
                return true;
            }
        });
        startTutorialLayout = (LinearLayout) tutorialView.findViewById(R.id.start_tutorial_layout);
        quickTutorialLabel = (TextView) tutorialView.findViewById(R.id.quick_tutorial_label);
        startButton = (Button) tutorialView.findViewById(R.id.start_button);
        noThanksButton = (Button) tutorialView.findViewById(R.id.no_thanks_button);
        endButton = (Button) tutorialView.findViewById(R.id.end_button);

        quickTutorialLabel.setText(Messages.get("Szybki tutorial") + "?");
        startButton.setText(Messages.get("Tak, pokaż"));
        noThanksButton.setText(Messages.get("Nie, dziękuję"));
        endButton.setText(Messages.get("Zakończ tutorial"));

        // The intro's decline button, the close icon and the end button all call hideTutorial, so
        // any of them finishes the tutorial.
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTutorial();
            }
        });
        closeTutorialImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTutorial();
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTutorial();
            }
        });

        // Start hides the intro panel, shows the close icon and immediately runs step 1.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTutorialLayout.setVisibility(View.GONE);
                closeTutorialImage.setVisibility(View.VISIBLE);
                advanceTutorial();
            }
        });
        getTutorialController().show();
        tutorialShown = true;
    }

    // Each step highlights a key on the keyboard grid and a hint over the parameter list.
    private void advanceTutorial() {
        // Each highlight is the centre of a key. X is a grid child's left edge plus half the width
        // of child 8; Y is keyboardLayout's top plus a child's Y plus half of child 8's height.
        // For example, 1200 + 300 + 101/2 gives 1550, because the half is an integer division.
        // getChildAt indexes the laid-out children, so every index used must be on screen.
        if (tutorialStep == 1) {
            float positionY = keyboardLayout.getY() + keyboardList.getChildAt(25).getY() + keyboardList.getChildAt(8).getHeight() / 2;
            float positionX = keyboardList.getChildAt(7).getX() + keyboardList.getChildAt(8).getWidth() / 2;
            tutorialFrame.setHighlight(positionX, positionY, Messages.get("Kliknij tutaj"));
            tutorialStep++;

            // The hint rectangle starts 12 scaled dp from the left at the list top plus the
            // graphic height. Its width is the first row's width minus 24 scaled dp, and its
            // height is that row's height. The last argument tells the frame whether the graphic
            // occupies no height.
            float hintY = parameterList.getY() + graphicLayout.getHeight();
            float hintX = ChartPaints.scale(12);
            tutorialFrame.setHint(hintX, hintY, parameterList.getChildAt(0).getWidth() - ChartPaints.scale(24), parameterList.getChildAt(0).getHeight(), Messages.get("Wybrany parametr"), graphicLayout.getHeight() == 0);

        } else if (tutorialStep == 2) {
            float positionY = keyboardLayout.getY() + keyboardList.getChildAt(25).getY() + keyboardList.getChildAt(8).getHeight() / 2;
            float positionX = keyboardList.getChildAt(10).getX() + keyboardList.getChildAt(8).getWidth() / 2;
            tutorialFrame.setHighlight(positionX, positionY, null);
            tutorialStep++;

            float hintY = parameterList.getY() + graphicLayout.getHeight();
            float hintX = ChartPaints.scale(12);
            // Unlike steps 1 and 3, this step enlarges the hint height by 9 scaled dp.
            tutorialFrame.setHint(hintX, hintY, parameterList.getChildAt(0).getWidth() - ChartPaints.scale(24), parameterList.getChildAt(0).getHeight() + ChartPaints.scale(9), null, graphicLayout.getHeight() == 0);

        } else if (tutorialStep == 3) {
            float positionY = keyboardLayout.getY() + keyboardList.getChildAt(24).getY() + keyboardList.getChildAt(8).getHeight() / 2;
            float positionX = keyboardList.getChildAt(13).getX() + keyboardList.getChildAt(8).getWidth() / 2;
            tutorialFrame.setHighlight(positionX, positionY, null);
            tutorialStep++;

            float hintY = parameterList.getY() + graphicLayout.getHeight();
            float hintX = ChartPaints.scale(12);
            tutorialFrame.setHint(hintX, hintY, parameterList.getChildAt(0).getWidth() - ChartPaints.scale(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight() == 0);

        } else if (tutorialStep == 4) {
            float positionY = keyboardLayout.getY() + keyboardList.getChildAt(8).getY() + keyboardList.getChildAt(8).getHeight() / 2;
            float positionX = keyboardList.getChildAt(12).getX() + keyboardList.getChildAt(8).getWidth() / 2;
            tutorialFrame.setHighlight(positionX, positionY, null);
            // Steps 4 and 5 rebind row 0 and request a layout before reading the row's size for
            // the hint.
            parameterAdapter.notifyItemChanged(0);
            parameterList.forceLayout();

            float hintY = parameterList.getY() + graphicLayout.getHeight();
            float hintX = ChartPaints.scale(12);
            tutorialFrame.setHint(hintX, hintY, parameterList.getChildAt(0).getWidth() - ChartPaints.scale(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight() == 0);

            tutorialStep++;
        } else if (tutorialStep == 5) {
            float positionY = keyboardLayout.getY() + keyboardList.getChildAt(33).getY() + keyboardList.getChildAt(8).getHeight() / 2;
            float positionX = keyboardList.getChildAt(7).getX() + keyboardList.getChildAt(8).getWidth() / 2;
            tutorialFrame.setHighlight(positionX, positionY, null);
            parameterAdapter.notifyItemChanged(0);
            parameterList.forceLayout();

            float hintY = parameterList.getY() + graphicLayout.getHeight();
            float hintX = ChartPaints.scale(12);
            tutorialFrame.setHint(hintX, hintY, parameterList.getChildAt(0).getWidth() - ChartPaints.scale(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight() == 0);

            tutorialStep++;
        } else if (tutorialStep == 6) {
            float positionY = keyboardLayout.getY() + keyboardList.getChildAt(24).getY() + keyboardList.getChildAt(8).getHeight() / 2;
            float positionX = keyboardList.getChildAt(11).getX() + keyboardList.getChildAt(8).getWidth() / 2;
            tutorialFrame.setHighlight(positionX, positionY, null);
            tutorialStep++;

            float hintY = parameterList.getY() + graphicLayout.getHeight();
            float hintX = ChartPaints.scale(12);
            // This step pads the hint height by 15 scaled dp, more than step 2 does.
            tutorialFrame.setHint(hintX, hintY, parameterList.getChildAt(0).getWidth() - ChartPaints.scale(24), parameterList.getChildAt(0).getHeight() + ChartPaints.scale(15), null, graphicLayout.getHeight() == 0);

        } else if (tutorialStep == 7) {
            float positionY = keyboardLayout.getY() + keyboardList.getChildAt(24).getY() + keyboardList.getChildAt(8).getHeight() / 2;
            float positionX = keyboardList.getChildAt(13).getX() + keyboardList.getChildAt(8).getWidth() / 2;
            tutorialFrame.setHighlight(positionX, positionY, null);
            tutorialStep++;

            float hintY = parameterList.getY() + graphicLayout.getHeight();
            float hintX = ChartPaints.scale(12);
            tutorialFrame.setHint(hintX, hintY, parameterList.getChildAt(0).getWidth() - ChartPaints.scale(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight() == 0);

        } else if (tutorialStep == 8) {
            float positionY = keyboardLayout.getY() + keyboardList.getChildAt(15).getY() + keyboardList.getChildAt(8).getHeight() / 2;
            float positionX = keyboardList.getChildAt(10).getX() + keyboardList.getChildAt(8).getWidth() / 2;
            tutorialFrame.setHighlight(positionX, positionY, null);
            tutorialStep++;

            float hintY = parameterList.getY() + graphicLayout.getHeight();
            float hintX = ChartPaints.scale(12);
            tutorialFrame.setHint(hintX, hintY, parameterList.getChildAt(0).getWidth() - ChartPaints.scale(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight() == 0);

        } else if (tutorialStep == 9) {
            float positionY = keyboardLayout.getY() + keyboardList.getChildAt(24).getY() + keyboardList.getChildAt(8).getHeight() / 2;
            float positionX = keyboardList.getChildAt(13).getX() + keyboardList.getChildAt(8).getWidth() / 2;
            tutorialFrame.setHighlight(positionX, positionY, null);
            tutorialStep++;

            float hintY = parameterList.getY() + graphicLayout.getHeight();
            float hintX = ChartPaints.scale(12);
            tutorialFrame.setHint(hintX, hintY, parameterList.getChildAt(0).getWidth() - ChartPaints.scale(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight() == 0);

        } else if (tutorialStep == 10) {
            // Step 10 removes the key highlight and places a hint box just below the first row,
            // sized by the second row's height. The text depends on whether row 1 of all rows is
            // already Calculated.
            tutorialFrame.clearHighlight();
            tutorialStep++;

            float hintY = parameterList.getY() + graphicLayout.getHeight() + parameterList.getChildAt(0).getHeight();
            float hintX = ChartPaints.scale(12);
            String otherParameterHint = Messages.get("Wybierz inny parametr");
            List<Row> rows = presenter.getRows(null);
            String hint = rows.get(1).getState() == ItemState.Calculated ? Messages.get("Kliknij aby pokazać rozwiązanie") : otherParameterHint;

            tutorialFrame.setHintBox(hintX, hintY, parameterList.getChildAt(0).getWidth() - ChartPaints.scale(24), parameterList.getChildAt(1).getHeight(),
                    hint, graphicLayout.getHeight() == 0, true);

        } else if (tutorialStep == 11) {
            // Step 11 ends the tutorial when row 1 is Calculated. Otherwise it shows a hint to
            // keep filling values, reveals the end button and moves to step 12, where
            // advanceTutorial stops responding.
            List<Row> rows = presenter.getRows(null);
            if (rows.get(1).getState() == ItemState.Calculated) {
                hideTutorial();
            } else {
                tutorialStep++;
                String continueHint = Messages.get("Uzupełniaj dalej wartości");
                float hintY = parameterList.getY() + graphicLayout.getHeight() + parameterList.getChildAt(0).getHeight();
                float hintX = ChartPaints.scale(12);
                tutorialFrame.setHintBox(hintX, hintY, parameterList.getChildAt(0).getWidth() - ChartPaints.scale(24), parameterList.getChildAt(1).getHeight(), continueHint, graphicLayout.getHeight() == 0, false);
                endButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
    }

    @Override
    public void setItem(BaseItem item) {
        super.setItem(item);
        if (item instanceof ParameterItem) {
            ParameterItem parameterItem = (ParameterItem) item;
            title = parameterItem.getTitle();
            this.presenter = parameterItem.getPresenter();
            this.favoriteInfo = parameterItem.getStatus();
            if (presenter != null && presenter.getFormula() != null) {
                // mainParametersEnabled changes only when both presenter and formula are non-null;
                // otherwise it keeps its previous value, which starts as false.
                mainParametersEnabled = presenter.getFormula().isReady();
            }
        }

        ArrayList<Row> rows = presenter.getRows(null);
        // The regular list starts with presenter.getRows(null), the same rows that
        // onParameterClick and indexOfMainParameter index into.
        parameterAdapter = new ParameterListAdapter(rows);

        if (hasMainParameters()) {
            mainParameterAdapter = new SimpleParameterAdapter(presenter.getMainRows());
            mainParameterAdapter.setAnimateOnBind(true);
            // In the main list, a tap moves the selection there, and a long press opens the
            // solution for the first initial row.
            mainParameterAdapter.setListener(new ViewHolderListener() {
                @Override
                public void onItemClick(int index, View view) {
                    selectMainParameter(index);

                }

                @Override
                public void onItemAction(int position, View view) {

                }

                @Override
                public void onItemLongClick(int index, View view) {
                    openSolution(-1);
                }
            });
        }

        parameterAdapter.setAnimateOnBind(presenter.isAnimated());
        // In the regular list, a tap selects the row and, if the presenter is then Calculated,
        // opens its solution. A long press goes through onParameterClick, which opens the solution
        // directly for Mixed rows.
        parameterAdapter.setListener(new ViewHolderListener() {
            @Override
            public void onItemClick(int index, View view) {
                selectParameterAndShow(index);
            }

            @Override
            public void onItemAction(int position, View view) {

            }

            @Override
            public void onItemLongClick(int index, View view) {
                onParameterClick(index);
            }
        });
        // New results rebind the whole regular list; cleared results rebind the main list. Both
        // then re-evaluate the solution button.
        presenter.setResultListener(new ResultListener() {
            @Override
            public void onResultsUpdated(List rows) {
                parameterAdapter.notifyDataSetChanged();
                updateSolutionButton();
            }

            @Override
            public void onResultsCleared() {
                if (hasMainParameters()) mainParameterAdapter.notifyDataSetChanged();
                updateSolutionButton();
            }
        });
        // A tap on the visualization opens the solution at the given index. A variable-type change
        // scrolls to the matching row.
        presenter.setOnVisualizationClickListener(new VisualizationClickListener() {
            @Override
            public void onVisualizationClick(int index) {
                openSolution(index);
            }
        });
        presenter.setPresentationVariableTypeChangeListener(new VariableTypeListener() {
            @Override
            public void onVariableTypeChanged(int index) {
                scrollToParameter(index);
            }
        });
    }

    /**
     * Maps a row's own index to its list position; an unknown index falls back to position 0. It
     * then selects that position in the regular list and scrolls the RecyclerView to it.
     */
    private void scrollToParameter(int rowIndex) {
        int position = indexOfMainParameter(rowIndex);
        setSelection(position, -1);
        parameterList.scrollToPosition(position);
    }

    /**
     * Adds an icon only for entries that report themselves visible. Each icon is inserted at
     * position 0, so presenter order A, B, C appears on screen as C, B, A.
     */
    private void showCategories() {
        categoriesVisible = true;
        categoryLayout.setVisibility(View.VISIBLE);
        for (VariableEntry c : presenter.getCategories()) {
            if (c.isVisible()) addCategoryIcon(c);
        }
    }

    /**
     * A ready graphic is added at once. Otherwise it is added after 300 ms at zero alpha and faded
     * in over 200 ms, which matches the space reserved in onCreateView.
     */
    private void showGraphic() {
        if (presenter.getGraphicView() != null) {
            if (presenter.isGraphicReady()) {
                addGraphic();
            } else {
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        presenter.getGraphicView().setAlpha(0.0f);
                        addGraphic();
                        presenter.getGraphicView().animate().alpha(1.0f).setDuration(200).start();
                    }
                };
                handler.postDelayed(action, 300);
            }
        }
    }

    /**
     * Back on this screen the graphic still sits in the layout of the view destroyed when the
     * screen was left (or where an earlier pass put it): it leaves that layout first.
     */
    private void addGraphic() {
        View graphic = presenter.getGraphicView();
        if (graphic.getParent() != null) {
            ((ViewGroup) graphic.getParent()).removeView(graphic);
        }
        // Index 0 places the graphic before the container's other children, and toggleGraphic
        // looks for it at child 0.
        graphicLayout.addView(graphic, 0);
    }

    /**
     * Tapping the already selected icon does nothing. Otherwise the new icon is tinted with the
     * accent colour (the dark variant when license status is true), the previous icon is reset,
     * and the list switches to that group's rows. If the group is not expanded and has rows, row 0
     * is selected while the main selection is kept.
     */
    private void onCategorySelected(View view) {
        ImageView v = (ImageView) view;
        if (v == selectedView) {
            return;
        }
        int color = AppConfig.getLicenseStatus() ? ContextCompat.getColor(requireContext(), R.color.colorAccentDark) : ContextCompat.getColor(requireContext(), R.color.colorAccent);
        v.setColorFilter(color);
        if (AppConfig.getLicenseStatus()) {
            int iconTextColor = ContextCompat.getColor(requireContext(), R.color.textColorDark);
            selectedView.setColorFilter(iconTextColor);
        } else selectedView.setColorFilter(null);
        selectedView = v;

        VariableEntry tag = (VariableEntry) v.getTag();
        parameterAdapter.setItems(presenter.getRows(tag.getGroupId()));
        if (!presenter.isGroupExpanded(tag.getGroupId()) && presenter.getRows(tag.getGroupId()).size() > 0) {
            setSelection(0, selectedMainIndex);
        }
    }

    /**
     * Rows in the Mixed state open their solution immediately; every other state just selects the
     * row, as a tap does.
     */
    private void onParameterClick(int position) {
        List<Row> rows = presenter.getRows(null);
        Row selected = rows.get(position);
        if (selected.getState() != ItemState.Mixed) {
            selectParameterAndShow(position);
        } else {
            Row parent = selected;
            openSolutionFor(parent);
        }
    }

    /**
     * Ignores index -1, a missing key row and out-of-range indices. It then uses the key's label
     * as a command name: an empty label does nothing, a few labels drive navigation and resets,
     * and every other label is inserted as a symbol.
     */
    private void onParameterAction(int index) {
        if (keyboardModel.getRow(1) == null) return;
        if (keyboardModel.getRow(1).size() < index) return;
        if (index == -1) return;

        String code = ((Key) keyboardModel.getRow(1).get(index)).getLabel();

        // The group id of the highlighted category bounds "down" navigation; null means
        // presenter.getRows(null).
        Integer graphicId = selectedView != null ? ((VariableEntry) selectedView.getTag()).getGroupId() : null;
        if (code.equals("")) {
            return;
        }
        // "show_solution" opens the solution and returns before the chain below, so it is never
        // inserted as a symbol.
        if (code.equals("show_solution")) {
            openSolutionFor(presenter.getSolutionRow());
            return;
        }
        if (code.equals("hide")) {
            // Hides the key grid and shows its reopen button, then recomputes margins at once so
            // the list reclaims the freed space.
            keyboardShowLayout.setVisibility(View.VISIBLE);
            keyboardList.setVisibility(View.GONE);
            updateLayoutHeights();

        } else if (code.equals("down")) {
            // Moves to the next row only when one exists. For example, with 5 rows, position 3
            // goes to 4, and position 4 stays put. With main parameters it also expands a
            // collapsed secondary list. In the non-interactive layout it scrolls the outer view
            // only when the row's child view exists.
            if (currentPosition < presenter.getRows(graphicId).size() - 1) {
                setSelection(currentPosition + 1, -1);
                if (currentPosition != -1) {
                    if (hasMainParameters() && !keyboardVisible) toggleKeyboard();
                    if (interactive) {
                        parameterList.scrollToPosition(currentPosition);
                    } else {
                        if (parameterList.getChildAt(currentPosition) != null) {
                            float off = parameterList.getChildAt(currentPosition).getY();
                            float positionY = parameterList.getY() + off;
                            scrollView.smoothScrollTo(0, (int) positionY);
                        }
                    }
                }
            }
        } else if (code.equals("up")) {
            // Moves to the previous row. At row 0 with main parameters, the interactive layout
            // just scrolls to the top, while the other layout moves the selection to main row 0
            // and scrolls up. When currentPosition is -1 nothing happens.
            if (currentPosition > 0) {
                setSelection(currentPosition - 1, -1);
                if (interactive) {
                    parameterList.scrollToPosition(currentPosition);
                } else {
                    float off = parameterList.getChildAt(currentPosition).getY();
                    float positionY = parameterList.getY() + off;
                    scrollView.smoothScrollTo(0, (int) positionY);
                }
            } else {
                if (currentPosition == 0)
                    if (hasMainParameters()) {
                        if (interactive) {
                            parameterList.scrollToPosition(0);
                        } else {
                            setSelection(-1, 0);
                            scrollView.smoothScrollTo(0, 0);
                        }
                    }
            }
        } else if (code.equals("deleteAll")) {
            // Resets every value in the presenter and rebinds both lists. The selection returns to
            // main row 0 when there are main parameters, otherwise to regular row 0, and the view
            // scrolls to the top.
            hideSolutionButton();
            presenter.resetAll();
            parameterAdapter.notifyDataSetChanged();
            if (hasMainParameters()) {
                mainParameterAdapter.notifyDataSetChanged();
                setSelection(-1, 0);
            } else {
                setSelection(0, -1);
            }
            if (interactive) {
                parameterList.scrollToPosition(0);
            } else {
                scrollView.smoothScrollTo(0, 0);
            }
        } else {
            hideSolutionButton();
            // Inserts the label into the presenter's selected row and rebinds that row. In the
            // main list it rebinds only the selected main row, or all of them when none is
            // selected.
            presenter.insertSymbol(code);
            parameterAdapter.notifyItemChanged(currentPosition);
            if (hasMainParameters()) {
                if (selectedMainIndex != -1) {
                    mainParameterAdapter.notifyItemChanged(selectedMainIndex);
                } else {
                    mainParameterAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void selectMainParameter(int position) {
        setSelection(-1, position);

    }

    /**
     * Selects the row, then opens the solution page only if the presenter reports the Calculated
     * state afterwards.
     */
    private void selectParameterAndShow(int rowIndex) {
        setSelection(rowIndex, -1);
        if (presenter.getState() == ItemState.Calculated) {
            Row row = presenter.getSolutionRow();
            openSolutionFor(row);
        }
    }

    /**
     * -1 is replaced by the getIndex() of the first initial row when the presenter has any;
     * otherwise -1 is passed on. The solver always receives -1 as its graphic index here, unlike
     * openSolutionFor.
     */
    private void openSolution(int graphicIndex) {
        AnalyticsHelper.logSelectContent("fragments", "ROZWIAZANIE-GLOWNE");

        int rowIndex = graphicIndex;
        if (rowIndex == -1) {
            if (presenter != null && presenter.getInitialRows() != null && presenter.getInitialRows().size() > 0) {
                rowIndex = presenter.getInitialRows().get(0).getIndex();
            }
        }
        ListItem solver = SolverFactory.createSolver(item.getId(), -1, presenter.getFormula(), requireContext(), rowIndex, presenter.getAllRows());
        SolutionPage page = new SolutionPage(item.getId(), "", solver);
        navigate(MenuEntryFactory.create(AdType.Solution, page));
    }

    private void openSolutionFor(Row row) {

        // Navigation happens only while the presenter reports isAnimated; otherwise the call does
        // nothing. The graphic index is -1 when there is no graphic. An interstitial may be shown
        // first, but only when the install-date check passes.
        if (presenter.isAnimated()) {
            int index = presenter.getGraphicView() == null ? -1 : presenter.getGraphicIndex();
            ListItem solver = SolverFactory.createSolver(item.getId(), index, presenter.getFormula(), requireContext(), row.getIndex(), presenter.getAllRows());
            SolutionPage page = new SolutionPage(item.getId(), "", solver);

            if (AppConfig.isInstalledBeforeCutoff(requireContext())) {
                AdHelper.showInterstitialIfDue();
            }
            AnalyticsHelper.logSelectContent("fragments", "ROZWIAZANIE-PARAMETRY");
            navigate(MenuEntryFactory.create(AdType.Solution, page));//open solution page
        }
    }

    /**
     * Picks which keys to highlight from the solution row's attachment type: x, y and = for a
     * Function; ? for a read-only 2D point or vector. Any other case passes false and null.
     */
    private void updateKeyboard() {
        boolean enabled = false;
        ArrayList<TokenType> tokens = null;
        if (presenter.getSolutionRow().getAttachment() == ValueType.Function) {
            tokens = new ArrayList<>();
            tokens.add(TokenType.VariableX);
            tokens.add(TokenType.VariableY);
            tokens.add(TokenType.SignEqual);
            enabled = true;
        } else if (presenter.getSolutionRow().getAttachment() == ValueType.TwoDimensionalPoint || presenter.getSolutionRow().getAttachment() == ValueType.Vector) {
            if (presenter.getSolutionRow().isReadOnly()) {
                tokens = new ArrayList<>();
                tokens.add(TokenType.QuestionMark);
                enabled = true;
            }
        }
        keyboardAdapter.setHighlightedKeys(enabled, tokens);
    }

    /**
     * In the non-interactive layout a false graphicExpanded means the graphic is showing. This
     * branch hides the graphic when the flag is false and shows it (with the zoom-out icon) when
     * it is true, then flips the flag. The interactive layout only flips the flag and recomputes
     * margins.
     */
    private void toggleGraphic(View view) {
        if (interactive) {
            graphicExpanded = !graphicExpanded;
            updateLayoutHeights();
        } else {
            if (graphicExpanded) {
                graphicLayout.setVisibility(View.VISIBLE);
                graphicLayout.getChildAt(0).setVisibility(View.VISIBLE);
                zoomInOut.setImageResource(R.drawable.zoom_out);

            } else {
                graphicLayout.setVisibility(View.GONE);
                graphicLayout.getChildAt(0).setVisibility(View.GONE);
            }
            graphicExpanded = !graphicExpanded;
        }
    }

    /**
     * Keyboard measured height minus the solution bar's measured height; the list or scroll view
     * keeps this much clear at the bottom.
     */
    private int bottomMargin;
    boolean graphicExpanded = false;

    private void updateLayoutHeights() {
        // measure(0, 0) passes an UNSPECIFIED spec in both directions, so the reading is each
        // view's natural size rather than a size constrained by its parent. For example, a
        // keyboard of 600 px with a solution bar of 120 px gives a bottom margin of 480.
        keyboardLayout.measure(0, 0);
        bottomMargin = keyboardLayout.getMeasuredHeight() - solutionLayout.getMeasuredHeight();

        int adHeight = 0;
        if (adView != null) {
            adView.measure(0, 0);
            adHeight = adView.getMeasuredHeight();
        }
        int graphicHeight = 0;
        if (!interactive && !graphicExpanded) {
            graphicLayout.measure(0, 0);
            // While the graphic is shown in the non-interactive layout, its height, a 1dp separator
            // if present and the parameters header push the list down.
            graphicHeight += graphicLayout.getMeasuredHeight() + (hasSeparator ? ChartPaints.scale(1) : 0) + parametersLayout.getMeasuredHeight();
        }
        // The main-parameter height comes from the last layout pass; this method does not measure
        // that view again.
        int mainParametersHeight = hasMainParameters() ? mainParameters.getMeasuredHeight() : 0;

        // The top margin is only applied in the non-interactive layout, for example 150 (ad) + 500
        // (graphic and header) + 0 = 650 px.
        final int topMargin = adHeight + graphicHeight + mainParametersHeight;

        if (interactive) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            params.setMargins(0, 0, 0, bottomMargin);
            // In the interactive layout the list fills the area under the separator and keeps only
            // the bottom margin.
            params.addRule(RelativeLayout.BELOW, R.id.separatorRecycler);
            parameterList.setLayoutParams(params);

        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            params.setMargins(0, topMargin, 0, bottomMargin);
            scrollView.setLayoutParams(params);
        }
    }

    private void scheduleLayout() {
        postLayout(300);
    }

    /**
     * Each call posts its own runnable and none is cancelled, so several pending calls each run
     * updateLayoutHeights in turn.
     */
    private void postLayout(int delay) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                updateLayoutHeights();
            }
        };
        handler.postDelayed(action, delay);
    }

    // mainPosition == -1 selects from the current group's rows, otherwise from the main rows
    private void setSelection(int position, int mainPosition) {
        // Reads the group of the highlighted category; null when there are no category icons.
        VariableEntry groupTag = selectedView != null ? (VariableEntry) selectedView.getTag() : null;
        Integer graphicId = selectedView != null ? groupTag.getGroupId() : null;

        // An out-of-range position is caught and ignored, so the presenter keeps its previous row.
        // The field updates and rebinds below still run with the requested values.
        try {
            List<Row> rows = mainPosition == -1 ? presenter.getRows(graphicId) : presenter.getMainRows();
            Row selectedRow = rows.get(mainPosition == -1 ? position : mainPosition);
            presenter.selectRow(selectedRow);

        } catch (IndexOutOfBoundsException e) {
        }

        // Rebinds the previously selected rows first and then the newly selected ones, so their
        // highlight moves in both lists.
        if (currentPosition != -1) {
            parameterAdapter.notifyItemChanged(currentPosition);
        }
        if (hasMainParameters() && selectedMainIndex != -1) {
            mainParameterAdapter.notifyItemChanged(selectedMainIndex);
        }
        if (position != -1) {
            parameterAdapter.notifyItemChanged(position);
        }
        if (hasMainParameters() && mainPosition != -1) {
            mainParameterAdapter.notifyItemChanged(mainPosition);
        }

        currentPosition = position;
        selectedMainIndex = mainPosition;

        // Java precedence groups this as (Calculated and the solution row not movable) or
        // ReadOnly. Keys are disabled in that case and re-enabled as soon as it no longer holds.
        if (presenter.getState() == ItemState.Calculated && !presenter.getSolutionRow().isMovable() || presenter.getState() == ItemState.ReadOnly) {
            if (!readOnlyMode) {
                readOnlyMode = true;
                keyboardAdapter.setKeysEnabled(false);
            }
        } else {
            if (readOnlyMode) {
                readOnlyMode = false;
                keyboardAdapter.setKeysEnabled(true);
            }
        }

        // With main parameters the grid is highlighted only while a main row is selected;
        // otherwise the highlighted keys follow the solution row's type.
        if (hasMainParameters()) {
            keyboardAdapter.setHighlighted(selectedMainIndex != -1);
        } else {
            updateKeyboard();
        }
    }

    /**
     * Tracks whether the secondary parameter list is shown. It starts false, matching the list
     * being hidden in onCreateView.
     */
    private boolean keyboardVisible;

    private void toggleKeyboard() {
        // Both lines read the value before it is flipped: a hidden list is shown with the
        // keyboard_up icon, and a shown list is hidden with keyboard_down.
        parameterList.setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
        showHideParameters.setImageResource(keyboardVisible ? R.drawable.keyboard_down : R.drawable.keyboard_up);
        keyboardVisible = !keyboardVisible;
    }

    /**
     * Restores the key grid and recomputes margins after 300 ms, once the grid has been laid out
     * again.
     */
    private void showKeyboardList(View view) {
        keyboardList.setVisibility(View.VISIBLE);
        keyboardShowLayout.setVisibility(View.GONE);
        scheduleLayout();
    }

    private TutorialFrameLayout getTutorialController() {
        return tutorialFrame;
    }

    /**
     * Hides the overlay and records through UsageTracker that the tutorial was shown.
     */
    private void hideTutorial() {
        tutorialStub.setVisibility(View.GONE);
        getTutorialController().hide();
        UsageTracker.markTutorialShown(requireContext());
    }

    private boolean hasMainParameters() {
        return mainParametersEnabled;
    }

    private void updateSolutionButton() {
        if (!solutionButtonEnabled) return;
        // Only the formula's auto-calc flag decides whether a solution is available. The button
        // fades in over 200 ms when it appears; when it disappears it is set GONE at once.
        boolean hasSolution = presenter != null && presenter.getFormula() != null && presenter.getFormula().isAutoCalc();

        if (hasSolution && solutionButton.getVisibility() == View.GONE) {
            solutionButton.setAlpha(0.0f);
            solutionButton.animate().alpha(1.0f).setDuration(200).start();
            solutionButton.setVisibility(View.VISIBLE);

        } else if (!hasSolution && solutionButton.getVisibility() == View.VISIBLE) {
            solutionButton.animate().alpha(0.0f).setDuration(200).start();
            solutionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each icon gets 8 dp of padding and the theme's selectable background. The icon whose entry
     * has a null group id starts as selectedView with the accent tint; others get the dark text
     * tint only when license status is true.
     */
    private void addCategoryIcon(VariableEntry categoryIcon) {
        final ImageView iconView = new ImageView(requireContext());
        iconView.setImageResource(categoryIcon.getIconRes());
        iconView.setTag(categoryIcon);

        TypedValue outValue = new TypedValue();
        requireContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, requireContext().getResources().getDisplayMetrics());
        iconView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        iconView.setBackgroundResource(outValue.resourceId);
        iconView.setClickable(true);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCategorySelected(view);
            }
        });
        if (categoryIcon.getGroupId() == null) {
            selectedView = iconView;
            iconView.setColorFilter(AppConfig.getLicenseStatus() ? ContextCompat.getColor(requireContext(), R.color.colorAccentDark) : ContextCompat.getColor(requireContext(), R.color.colorAccent));
        } else if (AppConfig.getLicenseStatus()) {
            iconView.setColorFilter(ContextCompat.getColor(requireContext(), R.color.textColorDark));
        }
        categoryLayout.addView(iconView, 0);
    }

    /**
     * Returns the list position of the first row whose getIndex() matches, or 0 when none does.
     * For example, with row indexes [3, 5, 9], input 5 gives 1 and input 7 gives 0.
     */
    private int indexOfMainParameter(int mainParameterRowIndex) {
        List<Row> mainParameters = presenter.getRows(null);
        for (Row row : mainParameters) {
            if (row.getIndex() == mainParameterRowIndex) {
                return presenter.getRows(null).indexOf(row);
            }
        }
        return 0;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Id 1 toggles the favorite stored in CacheManager, swaps the icon and shows a toast. Any
        // other id opens the formulas page, possibly after an interstitial. Returning false leaves
        // the host free to handle the click as well.
        if (item.getItemId() == 1) {
            boolean isFavorite = CacheManager.isFavorite(this.item.getId(), favoriteInfo.getId());
            if (isFavorite) {
                CacheManager.removeFavorite(this.item.getId(), favoriteInfo.getId(), requireContext());
                item.setIcon(R.drawable.favorite_off);
                Toast.makeText(requireContext(), Messages.get("Usunięto z ulubionych"), Toast.LENGTH_SHORT).show();
            } else {
                CacheManager.addFavorite(this.item.getId(), favoriteInfo.getId(), requireContext());
                item.setIcon(R.drawable.favorite_on);
                Toast.makeText(requireContext(), Messages.get("Dodano do ulubionych"), Toast.LENGTH_SHORT).show();
            }
        } else {
            //open formulas
            ItemSource source = formulas.SolverFactory.create(this.item.getId(), presenter.getFormula());
            FormulaItem info = new FormulaItem(this.item.getId(), "", source);
            if (AppConfig.isInstalledBeforeCutoff(requireContext())) {
                AdHelper.showInterstitialIfDue();
            }
            navigate(MenuEntryFactory.create(AdType.Formulas, info));
        }
        return false;
    }

    /**
     * Called before every edit, so a changed value hides the button until updateSolutionButton
     * shows it again. It does nothing when the button was never enabled.
     */
    private void hideSolutionButton() {
        if (!solutionButtonEnabled) return;
        if (solutionButton.getVisibility() == View.VISIBLE) {
            solutionButton.animate().alpha(0).setDuration(200);
            solutionButton.setVisibility(View.GONE);
        }
    }
}
