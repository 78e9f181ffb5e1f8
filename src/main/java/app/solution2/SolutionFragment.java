/*
 * Shows one computed solution: a figure view from the model, a list of formula rows, an optional
 * strip of parameter options, an overlay with a tapped formula's details, ads and a delayed rating
 * prompt. setItem must run before onCreateView, because it takes the ListItem model from a
 * SolutionPage and builds the adapters that onCreateView attaches. Tapping an option, or a
 * variable type change reported by the model, goes through selectParameter or onFormulaSelected
 * into showFormulas, which refills the formula list, and applyFormula, which updates the model.
 * Delayed work is posted to a main-thread Handler.
 */
package app.solution2;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cell.Row;
import app.formula.ChartPaints;
import app.formula.DarkMode;
import app.formula.FontStyle;
import app.prefs.UsageTracker;
import app.promo.AppConfig;

import ads.AdHelper;

import base.BaseFragment;
import base.BaseItem;
import base.ViewHolderListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import formulas.FormulaItem;
import formulas.SolverFactory;

import i18n.Messages;

import java.util.List;

import geometry3.VariableTypeListener;

import main.common.mathlab.R;

import navigation.AdType;
import navigation.Fragment2;
import navigation.MenuEntryFactory;

import sumAlt.ListItem;

import text.format.ItemSource;

public class SolutionFragment extends BaseFragment implements  MenuItem.OnMenuItemClickListener {

    /**
     * Configures the base fragment with the solution ad type, the preview fragment type, no back
     * stack and a translated title; setHasOptionsMenu makes the system call onCreateOptionsMenu.
     */
    public SolutionFragment() {
        adType = AdType.Solution;


        fragmentType = Fragment2.PreviewFragment;
        backStackEnabled = false;
        title = Messages.translate("Rozwiązanie");
        setHasOptionsMenu(true);
    }





    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so no entries from earlier screens remain, and the menu stays empty when
        // the model has no formulas.
        menu.clear();

        if (!model.hasFormulas()) return;

        // Group 1, item id 2, order 1; onMenuItemClick acts on any id other than 1, so this entry
        // is handled.
        MenuItem mi = menu.add(1, 2, 1, Messages.translate("Wzory"));
        mi.setIcon(R.drawable.formulas);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        mi.setOnMenuItemClickListener(this);


    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Skips only an item with id 1; the formulas entry added above has id 2 and passes.
        if (item.getItemId() != 1) {

            // Builds the formulas page from this item's id and the model's formula key, shows an
            // interstitial for installs before the cutoff, then navigates to the page.
            ItemSource source = SolverFactory.create(this.item.getId(), model.getFormulaKey());
            FormulaItem page = new FormulaItem(this.item.getId(), "", source);

            if (AppConfig.isInstalledBeforeCutoff(getContext())) {
                AdHelper.showInterstitialIfDue();
            }
            navigate(MenuEntryFactory.create(AdType.Formulas, page));
        }
        // Returning false leaves the click marked as not consumed.
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so no container supplies layout params to the root.
        View rootView = inflater.inflate(R.layout.solution_fragment, null);

        UsageTracker.registerVisit(getContext());

        // Only schedules the prompt; the dialog appears three seconds later if it is still wanted.
        showRatingDialog();

        final RelativeLayout.LayoutParams rlp;

        parametersLayout = (LinearLayout) rootView.findViewById(R.id.parameters_layout);
        formulaDetailStub = (ViewStub) rootView.findViewById(R.id.formula_detail_stub);
        // Reset for each new view because the new layout brings a new, not yet inflated ViewStub.
        detailInflated = false;
        graphicLayout = (LinearLayout) rootView.findViewById(R.id.graphic_layout);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollview);

        zoomButton = (ImageView) rootView.findViewById(R.id.zoom_in_out);

        if (model.getGraphicView() != null) {

            float scaleFactor = model.getGraphicScale();

            // Figure height is the screen height divided by the model's scale factor: 1920 px with
            // a scale of 2 gives a 960 px area. toggleZoom restores this same height.
            rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ChartPaints.getDisplayMetrics().heightPixels / scaleFactor));
            graphicLayout.setLayoutParams(rlp);


            zoomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    toggleZoom();
                }
            });

            // The click listener is still set, but a figure that is not zoomable hides the button.
            if (!model.isZoomable()) {
                zoomButton.setVisibility(View.GONE);
            }

        } else {
            // With no figure, both the graphic area and its zoom button are removed from the
            // layout.
            graphicLayout.setVisibility(View.GONE);
            zoomButton.setVisibility(View.GONE);

        }


        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
        parameterList = (RecyclerView) rootView.findViewById(R.id.parameter_list);
        parameterList.setHasFixedSize(false);
        // Nested scrolling is off so the list moves with the enclosing NestedScrollView instead of
        // scrolling on its own.
        parameterList.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        parameterList.setLayoutManager(linearLayoutManager);

        // No item animator, so replacing the rows in showFormulas swaps them without change
        // animations.
        parameterList.setItemAnimator(null);

        parameterList.setAdapter(formulaAdapter);


        // Banner ads load only for installs before the cutoff, and the ad view is made visible
        // only once an ad has loaded.
        if (AppConfig.isInstalledBeforeCutoff(getContext())) {

            adView = (AdView) rootView.findViewById(R.id.ad_view);

            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        parameterOptionList = (RecyclerView) rootView.findViewById(R.id.parameter_option_list);

        // The option strip is shown only with at least two options; with none or one there is
        // nothing to choose, so it is hidden.
        if (optionAdapter != null && optionAdapter.getItemCount() > 1) {

            LinearLayoutManager lm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            parameterOptionList.setLayoutManager(lm);
            parameterOptionList.setAdapter(optionAdapter);

            // Scrolls so the option preselected in setItem is on screen.
            parameterOptionList.scrollToPosition(optionAdapter.getSelectedPosition());

        } else parameterOptionList.setVisibility(View.GONE);


        // Called after graphicLayout has been found, because the delayed runnable adds the figure
        // into it.
        animateGraphicIn();

        return rootView;
    }

    @Override
    public void setItem(BaseItem item) {
        super.setItem(item);

        // The model is replaced only for a SolutionPage; any other item keeps the current model,
        // which the lines below use.
        if (item instanceof SolutionPage) {

            model = ((SolutionPage) item).getModel();
        }

        // A new formula adapter for each item, whose row taps open the detail overlay for
        // collapsible rows.
        formulaAdapter = new SolutionLogAdapter(model.getFormulaRows());

        formulaAdapter.setListener(new ViewHolderListener() {
            @Override
            public void onItemClick(int position, View view) {
                showFormulaDetailAt(position);
            }

            @Override
            public void onItemLongClick(int position, View view) {

            }

            @Override
            public void onItemSecondaryClick(int position, View view) {

            }
        });

        List rows = model.getOptionRows();

        // Without option rows, optionAdapter is not created here, and onCreateView hides the
        // option strip when it is null.
        if (rows != null){

            optionAdapter = new ParameterOptionAdapter(rows);

            // Preselects the option whose row index equals the model's selected index and falls
            // back to position 0: with rows indexed 4, 7 and 9 and a selected index of 7, position
            // 1 is chosen.
            int selectedPosition = 0;
            for (int i = 0; i < rows.size(); i++) {
                Row row = (Row) rows.get(i);
                if (row.getIndex() == model.getSelectedIndex())
                {selectedPosition = i;
                    break;
                }
            }

            optionAdapter.setSelectedPosition(selectedPosition);

            optionAdapter.setListener(new ViewHolderListener() {
                @Override
                public void onItemClick(int position, View view) {
                    selectParameter(position);
                }

                @Override
                public void onItemLongClick(int position, View view) {

                }

                @Override
                public void onItemSecondaryClick(int position, View view) {

                }
            });
        }

        // A variable type change reported by the model follows the same selection path as a tapped
        // option.
        model.setPresentationVariableTypeChangeListener(new VariableTypeListener() {
            @Override
            public void onVariableTypeChanged(int index) {

                onFormulaSelected(index);
            }
        });
    }
    /**
     * Animates the graphic into view
     */
    private void animateGraphicIn() {
        // Nothing to animate when the model has no figure.
        if (model.getGraphicView() != null) {

            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Made transparent before it is attached, so it fades in from invisible.
                    model.getGraphicView().setAlpha(0.0f);
                    // Back on this page the figure still sits in the layout of the view left.
                    if (model.getGraphicView().getParent() != null) {
                        ((ViewGroup) model.getGraphicView().getParent()).removeView(model.getGraphicView());
                    }
                    // Inserted at index 0, before the layout's other children. A view can have
                    // only one parent, so the removal above must come first or addView throws
                    // IllegalStateException.
                    graphicLayout.addView(model.getGraphicView(), 0);
                    // Fades to full opacity over 200 ms.
                    model.getGraphicView().animate().alpha(1.0f).setDuration(200).start();
                }
            };

            // Runs 300 ms later on the main-thread handler, after the new view has been returned
            // and attached.
            handler.postDelayed(r, 300);

        }
    }
    /**
     * Zooms in and out the zoomlayout
     */
    private void toggleZoom() {



        // Both states span the full width; only the height and the parameters' visibility change.
        int width = RelativeLayout.LayoutParams.MATCH_PARENT;

        // Hidden parameters mean the figure is currently zoomed in, so this branch zooms back out
        // to the height set in onCreateView and shows the zoom-out icon.
        if (parametersLayout.getVisibility() == View.GONE) {

            RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(width, (int) (ChartPaints.getDisplayMetrics().heightPixels / model.getGraphicScale()));
            graphicLayout.setLayoutParams(alp);

            parametersLayout.setVisibility(View.VISIBLE);

            zoomButton.setImageResource(R.drawable.zoom_out);

        } else {

            // Otherwise it zooms in: the parameters go away and the figure fills its parent, with
            // a close icon to return.
            parametersLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            graphicLayout.setLayoutParams(blp);
            zoomButton.setImageResource(R.drawable.close);
        }
    }
    /**
     * Shows a rating dialog.
     */
    private void showRatingDialog() {

        // UsageTracker decides whether to prompt; when it says no, nothing is scheduled.
        if (!UsageTracker.shouldAskForRating())
            return;

        final Runnable r;


        r = new Runnable() {
            @Override
            public void run() {

                // The fragment may have been detached during the three-second delay, which leaves
                // no context to build a dialog with.
                if (getContext() == null) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                CharSequence message;


                // In dark mode the message is wrapped in an HTML font tag with a fixed colour;
                // otherwise the plain translated text is used.
                if (DarkMode.isEnabled()) {

                    message = Html.fromHtml("<font color='" + "#FFCC80" + "'>" + Messages.translate("Jeśli podoba Ci się nasza aplikacja, pomóż nam oceniając ją. To zajmie tylko kilka sekund!") + "</font>");
                } else {
                    message = Messages.translate("Jeśli podoba Ci się nasza aplikacja, pomóż nam oceniając ją. To zajmie tylko kilka sekund!");
                }


                builder.setTitle(Messages.translate("Ocena"))
                        .setMessage(message)
                        .setPositiveButton(Messages.translate("OCEŃ!"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (getContext() != null) {
                                    // The rating is recorded before the store is opened.
                                    UsageTracker.setRated(getContext());

                                    Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());

                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                    // These flags keep the store screen out of the history stack
                                    // and open it as a separate task.
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    // The market scheme needs a store app. Without one,
                                    // ActivityNotFoundException is thrown and the web page of the
                                    // listing is opened instead.
                                    try {
                                        getContext().startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                                    }
                                }
                            }
                        })
                        .setNegativeButton(Messages.translate("PÓŹNIEJ"), null)
                        .show();
            }
        };

        // Runs three seconds after onCreateView, on the main thread.
        handler.postDelayed(r, 3000);
    }
    /**
     * Returns the position of the option row with the given index
     * or -1 if not found.
     */
    private int findFormulaIndex(int formulaIndex) {

        // Searches the option rows linearly by their index value. The result is a position in that
        // list, which is what selectParameter expects, or -1 when no row matches.
        for (Object o : model.getOptionRows()) {
            Row row = (Row) o;
            if (row.getIndex() == formulaIndex)
                return model.getOptionRows().indexOf(row);

        }
        return -1;
    }
    /**
     * Makes layout view inflation. Sets click events.
     */
    private void inflateFormulaDetail() {


        // A ViewStub can be inflated only once, because inflating removes it from its parent;
        // detailInflated blocks a second call.
        View view = formulaDetailStub.inflate();

        formulaDetailView = (RelativeLayout) view.findViewById(R.id.formula_detail_view);

        detailExpression = (ExpressionPresentationView) view.findViewById(R.id.detail_expression);

        detailDescription = (TextView) view.findViewById(R.id.detail_description);
        detailDescription.setText(Messages.translate("Wzór"));

        detailParameterLabel = (TextView) view.findViewById(R.id.detail_parameter_label);
        detailParameterLabel.setText(Messages.translate("Parametry"));

        detailParameterList = (RecyclerView) view.findViewById(R.id.detail_parameter_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        detailParameterList.setLayoutManager(linearLayoutManager);

        detailParameterList.setItemAnimator(null);

        // A tap anywhere on the overlay hides it; showFormulaDetail shows it again.
        formulaDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                formulaDetailView.setVisibility(View.GONE);

            }
        });

        detailInflated = true;
    }
    /**
     * Updates view on parameter selection.
     *
     * @param position: position of function row
     *                  adapter position
     */
    private void selectParameter(int position) {

        // The order is needed: mark the option, refill the formula list for its row index, then
        // update the model, so the list and the model use the same index.
        optionAdapter.setSelectedPosition(position);

        // Converts the adapter position into the row's own index, which is what the model and the
        // formula lookups use.
        int formulaIndex = ((Row) optionAdapter.getItems().get(position)).getIndex();

        showFormulas(formulaIndex);

        applyFormula(formulaIndex);
    }
    /**
     * Applies formulas basing on parameter selected from:
     * - parameter options adapter,
     * - parameter switcher.
     */
    private void applyFormula(int formulaIndex) {
        model.selectFormula(formulaIndex);
    }
    /**
     * Populates formula adapter data by given formulas.
     *
     * @param formulaIndex: parameter index (function row ID)
     */
    private void showFormulas(int formulaIndex) {

        List rows = model.getFormulasFor(formulaIndex);

        formulaAdapter.setItems(rows);
    }

    private void onFormulaSelected(int functionIndex) {

        int index = findFormulaIndex(functionIndex);

        // An index with no matching option row is still shown and applied, but with no option
        // highlighted; otherwise it takes the same path as a tapped option.
        if (index == -1) {

            clearSelectedParameter();
            showFormulas(functionIndex);
            applyFormula(functionIndex);
        } else {

            selectParameter(index);

            parameterList.scrollToPosition(index);
        }
    }
    /**
     * Handles formula expand action.
     */
    private void showFormulaDetailAt(int position) {
        try {
            final Row row = (Row) formulaAdapter.getItems().get(position);

            // Only collapsible rows open the detail overlay; taps on other rows do nothing.
            if (row.isCollapsible())
                showFormulaDetail(row);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }
    /**
     * Populates formula detail view by formula labels and children functionrows.
     */
    private void showFormulaDetail(final Row row) {

        // The overlay is inflated on first use only.
        if (!detailInflated)
            inflateFormulaDetail();

        formulaDetailView.setVisibility(View.VISIBLE);
        detailParameterList.setAdapter(formulaAdapter);

        // The formula is drawn in bold from the row's labels. The parameter list is built from the
        // row's children, which ParameterListAdapter binds as StyledLabel items.
        detailExpression.setExpression(row.getLabels(), FontStyle.NormalBold);

        ParameterListAdapter adapter = new ParameterListAdapter(row.getChildren());

        detailParameterList.setAdapter(adapter);
    }



    /**
     * Removes parameter selection from parameter options adapter view.
     */
    private void clearSelectedParameter() {

        // -1 leaves no option position selected.
        optionAdapter.setSelectedPosition(-1);
    }

     /**
      * Parameter area that toggleZoom hides and shows.
      */
     LinearLayout parametersLayout;
     NestedScrollView scrollView;
     /**
      * Formula rows list, backed by formulaAdapter.
      */
     RecyclerView parameterList;


     RecyclerView parameterOptionList;
     AdView adView;
     RelativeLayout mainLayout;

    /**
     * Holds the graphic view.
     */
     LinearLayout graphicLayout;

    /**
     * Formula detail overlay.
     */

     RelativeLayout formulaDetailView;

     ExpressionPresentationView detailExpression;

     TextView detailDescription;

    /**
     * Contains description for selected formula parameters.
     */
     TextView detailParameterLabel;

    /**
     * Recycler View which contains current formula parameters
     */

     RecyclerView detailParameterList;

    /**
     * Lazy loader for formula detail view.
     */
     ViewStub formulaDetailStub;
    /**
     * Set by inflateFormulaDetail, so each view's stub is inflated at most once.
     */
    boolean detailInflated;
    /**
     * List adapter that displays parameters list.
     */
     ParameterOptionAdapter optionAdapter;

    /**
     * Zoom in / out button.
     */
    ImageView zoomButton;

    /**
     * List adapter that displays the formula rows.
     */
     private SolutionLogAdapter formulaAdapter;
    /**
     * Bound to the main looper so the delayed figure animation and the rating dialog run on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by setItem and read by most methods here; it stays null until a SolutionPage is set.
     */
    ListItem model;
}
