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

import com.google.android.gms.ads.AdView;

import i18n.Messages;

import base.BaseFragment;

import base.BaseItem;

import base.ViewHolderListener;

import main.common.mathlab.R;

import navigation.AdType;

import navigation.FragmentType;

/**
 * Fragment that lists formula rows from an item source and shows a collapsible row's labels and
 * children in a detail overlay inflated on first use.
 */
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

  public FormulasFragment() {
    adType = AdType.Formulas;
    fragmentType = FragmentType.PreviewFragment;
    enabled = true;
    // S1, K0, L0 and K are inherited members whose behaviour is not shown here; they are used as
    // they stand.
    S1(true);
    title = Messages.translate("Wzory");
  }

  private void showFormulaAt(int position) {
    // Assumes every item in the data source is a Row; any other type throws ClassCastException
    // here.
    Row row = (Row) dataSource.getItems().get(position);
    // Only collapsible rows open the detail view; taps on other rows do nothing.
    if ( row.isCollapsible() )
      showFormulaDetail(row);
  }

  private void showFormulaDetail(Row row) {
    // The ViewStub can be inflated only once, so the flag guards against a second inflate call.
    if ( !detailInflated )
      inflateDetailView();

    detailView.setVisibility(View.VISIBLE);
    // This assignment is replaced by the ParameterListAdapter set below, so only that adapter
    // stays attached.
    detailParameterList.setAdapter(adapter);

    detailExpression.setExpression(row.getLabels(), FontStyle.NormalBold);
    ParameterListAdapter adapter = new ParameterListAdapter(row.getChildren());
    detailParameterList.setAdapter(adapter);
  }

  @Override
  public void K0(Menu menu, MenuInflater inflater) {
    super.K0(menu, inflater);
    menu.clear();
  }

  @Override
  public View L0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.L0(inflater, container, savedInstanceState);
    // Inflated with a null parent, so the root's layout params from the XML are not applied.
    View fragView = inflater.inflate(R.layout.formulas_fragment, null);

    detailStub = (ViewStub) fragView.findViewById(R.id.formula_detail_stub);

    parameterList = (RecyclerView) fragView.findViewById(R.id.parameter_list);
    parameterList.setHasFixedSize(false);
    // Nested scrolling is off so the list does not scroll on its own inside a scrolling parent.
    parameterList.setNestedScrollingEnabled(false);
    LinearLayoutManager layoutManager = new LinearLayoutManager(K());
    parameterList.setLayoutManager(layoutManager);
    // A null animator means item changes are applied without animation.
    parameterList.setItemAnimator(null);

    // The adapter is built in setItem; if setItem has not run yet this sets a null adapter.
    parameterList.setAdapter(adapter);

    // The ad is requested only when this check passes; otherwise the ad view keeps its layout
    // visibility.
    if (AppConfig.isInstalledBeforeCutoff(K()) ) {
      adView = fragView.findViewById(R.id.ad_view);
      if (adView != null) {
        c4.f_2 adRequest = new c4.f_2.a_2().c();
        adView.b(adRequest);
        adView.setAdListener(new c4.c_2() {
                               @Override
                               public void i() {
                                 super.i();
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
      // For any item that is not a FormulaItem, dataSource keeps its earlier value, which may be
      // null.
      dataSource = menuItem.getModel();
    }

    // Throws NullPointerException when dataSource was never set.
    adapter = new FormulasAdapter(dataSource.getItems());
    adapter.setViewHolderListener(new ViewHolderListener() {
      @Override
      public void onPrimaryAction(int position, View view) {
        showFormulaAt(position);
      }

      @Override
      public void onSecondaryAction(int position, View view) {
      }

      @Override
      public void onTertiaryAction(int position, View view) {
      }
    });
  }

  private void inflateDetailView() {
    View viewRoot = detailStub.inflate();
    detailView = (RelativeLayout) viewRoot.findViewById(R.id.formula_detail_view);
    detailExpression = (ExpressionPresentationView) viewRoot.findViewById(R.id.detail_expression);
    detailDescription = (TextView) viewRoot.findViewById(R.id.detail_description);
    // Labels go through Messages.translate so they follow the app language.
    detailDescription.setText(Messages.translate("Wzór"));
    detailParameterLabel = (TextView) viewRoot.findViewById(R.id.detail_parameter_label);
    detailParameterLabel.setText(Messages.translate("Parametry"));
    detailParameterList = (RecyclerView) viewRoot.findViewById(R.id.detail_parameter_list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(K());
    detailParameterList.setLayoutManager(layoutManager);
    detailParameterList.setItemAnimator(null);
    detailView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping anywhere on the overlay hides it; it is shown again on the next detail request.
        detailView.setVisibility(View.GONE);
      }
    });

    detailInflated = true;
  }
}
