package app.about;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import main.common.mathlab.R;

import app.promo.AppConfig;

import i18n.Messages;

import base.BaseFragment;

import app.settings.AppSettings;

import navigation.AdType;
import navigation.Fragment2;

public class AboutFragment extends BaseFragment {

    private TextView descriptionView;

    private TextView contactView;

    private TextView versionView;

    private ImageView imageView;

    private TextView copyrightsView;

    /**
     * Runs at construction, before any view exists; setHasOptionsMenu(true) is what makes the
     * framework call onCreateOptionsMenu below.
     */
    public AboutFragment() {
        this.title = Messages.translate("O programie");
        this.adType = AdType.About;
        this.fragmentType = Fragment2.MainFragment;
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the super call drops every item added so far, so this screen shows no
        // menu entries.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.about_fragment, null);

        LinearLayout linearLayout = v.findViewById(R.id.main_layout);

        this.descriptionView = v.findViewById(R.id.description);
        // Markup stays outside Messages.translate, so translations hold plain text; Html.fromHtml
        // then renders the b tags as bold and each br as a line break.
        String text = Messages.translate("U\u017cywasz aplikacji na w\u0142asne ryzyko.") + "<br><br>";
        text += "<b>Example Labs</b>" + Messages.translate(" nie ponosi odpowiedzialno\u015bci za szkody wynik\u0142e z korzystania z aplikacji.") + "<br>";
        text += "<b>Example Labs</b>" + Messages.translate(" nie odpowiada za poprawno\u015b\u0107 i kompletno\u015b\u0107 oblicze\u0144.");
        descriptionView.setText(Html.fromHtml(text));

        this.copyrightsView = v.findViewById(R.id.copyrights);
        String copyrightsText = Messages.translate("Copyright \u00a9 NaN Solvers") + "<br>" + Messages.translate("Wszelkie prawa zastrze\u017cone.");
        copyrightsView.setText(Html.fromHtml(copyrightsText));
        this.contactView = v.findViewById(R.id.contact);
        contactView.setText(Messages.translate("Kontakt z nami"));
        this.versionView = v.findViewById(R.id.version);
        // The label is the translated word, a space, then whatever AppSettings reports for this
        // fragment's context.
        versionView.setText(Messages.translate("Wersja") + " " + AppSettings.getAppVersion(getContext()));

        this.imageView = v.findViewById(R.id.application_image);
        imageView.setImageResource(AppConfig.getAppIcon());

        return v;
    }
}
