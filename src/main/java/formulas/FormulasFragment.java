/*
 * Screen that lists the formula rows of an ItemSource and opens a detail panel for a tapped row.
 * setItem takes the source from a FormulaItem and builds the adapter with a click listener.
 * onCreateView inflates the layout and attaches that adapter. A click on a collapsible row
 * inflates the panel from a ViewStub on first use and fills it with the row's expression and child
 * parameters. An ad is loaded only for installs that AppConfig reports as before its cutoff.
 */
package formulas;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.formula.FontStyle;

import app.cell.Row;

import app.promo.AppConfig;

import app.solution2.ParameterListAdapter;

import text.format.ItemSource;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import i18n.Messages;

import base.BaseFragment;

import base.BaseItem;

import base.ViewHolderListener;

import main.common.mathlab.R;

import navigation.AdType;

import navigation.FragmentType;

public class FormulasFragment extends BaseFragment {
  private FormulasAdapter adapter;
  RecyclerView parameterList;
  private AdView adView;

  ViewStub detailStub;
  boolean detailInflated;
  RelativeLayout detailView;
  ExpressionPresentationView detailExpression;
  TextView detailDescription, detailParameterLabel;
  RecyclerView detailParameterList;

  /**
   * Sets the base class's ad type, fragment kind and translated title. It also asks for options
   * menu callbacks so onCreateOptionsMenu can empty the menu.
   */
  public FormulasFragment() {
    adType = AdType.Formulas;
    fragmentType = FragmentType.PreviewFragment;
    enabled = true;
    setHasOptionsMenu(true);
    title = Messages.translate("Wzory");
  }

  /**
   * The position indexes the same list the adapter shows, so it matches the tapped row. Rows that
   * are not collapsible do nothing.
   */
  private void showFormulaAt(int position) {
    Row row = (Row) dataSource.getItems().get(position);
    if ( row.isCollapsible() )
      showFormulaDetail(row);
  }

  /**
   * The panel is reused across taps. Only its visibility, expression and parameter adapter change
   * per row, and the adapter is built from the row's children.
   */
  private void showFormulaDetail(Row row) {
    if ( !detailInflated )
      inflateDetailView();

    detailView.setVisibility(View.VISIBLE);
    detailParameterList.setAdapter(adapter);

    detailExpression.setExpression(row.getLabels(), FontStyle.NormalBold);
    ParameterListAdapter adapter = new ParameterListAdapter(row.getChildren());
    detailParameterList.setAdapter(adapter);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clears whatever the base class or activity added, so this screen shows no menu items.
    menu.clear();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View fragView = inflater.inflate(R.layout.formulas_fragment, null);

    detailStub = (ViewStub) fragView.findViewById(R.id.formula_detail_stub);
    // A fresh layout brings a fresh, uninflated stub, so the flag is reset to match it.
    detailInflated = false;

    parameterList = (RecyclerView) fragView.findViewById(R.id.parameter_list);
    parameterList.setHasFixedSize(false);
    parameterList.setNestedScrollingEnabled(false);
    LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
    parameterList.setLayoutManager(layoutManager);
    parameterList.setItemAnimator(null);

    // The adapter is built in setItem, so the list gets rows only if setItem ran before this view
    // was created.
    parameterList.setAdapter(adapter);

    // The ad view is made visible only once onAdLoaded fires.
    if (AppConfig.isInstalledBeforeCutoff(requireContext()) ) {
      adView = fragView.findViewById(R.id.ad_view);
      if (adView != null) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
                               @Override
                               public void onAdLoaded() {
                                 super.onAdLoaded();
                                 adView.setVisibility(View.VISIBLE);
                               }
                             }
        );
      }
    }

    return fragView;
  }

  ItemSource dataSource;
  @Override
  public void setItem(BaseItem item) {
    super.setItem(item);

    if ( item instanceof FormulaItem ) {
      FormulaItem menuItem = (FormulaItem) item;
      dataSource = menuItem.getModel();
    }

    adapter = new FormulasAdapter(dataSource.getItems());
    adapter.setViewHolderListener(new ViewHolderListener() {
      @Override
      public void onItemClick(int position, View view) {
        showFormulaAt(position);
      }

      @Override
      public void onItemAction(int position, View view) {
      }

      @Override
      public void onItemLongClick(int position, View view) {
      }
    });
  }

  /**
   * A ViewStub can be inflated only once, which is why callers check detailInflated first. A tap
   * anywhere on the panel hides it again.
   */
  private void inflateDetailView() {
    View viewRoot = detailStub.inflate();
    detailView = (RelativeLayout) viewRoot.findViewById(R.id.formula_detail_view);
    detailExpression = (ExpressionPresentationView) viewRoot.findViewById(R.id.detail_expression);
    detailDescription = (TextView) viewRoot.findViewById(R.id.detail_description);
    detailDescription.setText(Messages.translate("Wzór"));
    detailParameterLabel = (TextView) viewRoot.findViewById(R.id.detail_parameter_label);
    detailParameterLabel.setText(Messages.translate("Parametry"));
    detailParameterList = (RecyclerView) viewRoot.findViewById(R.id.detail_parameter_list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
    detailParameterList.setLayoutManager(layoutManager);
    detailParameterList.setItemAnimator(null);
    detailView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        detailView.setVisibility(View.GONE);
      }
    });

    detailInflated = true;
  }
}
