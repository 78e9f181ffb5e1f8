/*
 * Shows a rewarded video ad and, once the viewer earns the reward, hands the chosen option back to
 * a listener. setItem supplies the listener and option, and onCreateView binds the views and
 * starts the first load. requestRewardedAd loads an ad and shows it as soon as it arrives. Its
 * callbacks end each attempt by swapping the loading and main layouts and then either reporting
 * the reward or filling the option list with a single message row. A retry button repeats the swap
 * and load, and an upgrade button opens the store.
 */
package app.reward;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdHelper;
import app.promo.AppConfig;
import app.tracking.AnalyticsHelper;
import selection.RewardListener;
import selection.RewardedAdState;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import main.common.mathlab.R;

import search.Item;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import i18n.Messages;

import base.BaseFragment;
import base.BaseItem;

import navigation.AdType;
import navigation.FragmentType;

import java.util.ArrayList;
import java.util.List;

public class RewardedAdFragment extends BaseFragment {
    /**
     * Holds the loaded ad only from load until it is shown or fails to show. Both of those
     * callbacks clear it, so an ad loaded into this field is shown at most once.
     */
    private RewardedAd rewardedAd;

    /**
     * Set only by setItem from a RewardedAdState. The reward handler passes selectedOption to this
     * listener and logs its description, so setItem must run before a reward arrives whenever this
     * is non-null.
     */
    private RewardListener adCallback;
    private Item selectedOption;

    private LinearLayout mainLayout;
    private RelativeLayout loadingLayout;
    private TextView loadingTitle;
    private TextView loadingDescription;
    private RelativeLayout watchPremiumLayout;
    private TextView watchPremiumText;
    private RelativeLayout upgradeLayout;
    private TextView upgradeText;
    private TextView upgradeDescription;

    private RecyclerView optionList;

    /**
     * True once the user has earned the reward for the current ad. It is reset at each request and
     * read on dismissal to decide whether to show the not-completed message.
     */
    private boolean rewardEarned = false;


    public RewardedAdFragment() {
        super();
        title = Messages.get("Reklama");
        adType = AdType.RewardedAd;
        fragmentType = FragmentType.PreviewFragment;
        // Turning the options menu on makes onCreateOptionsMenu run, and that method clears every
        // item.
        setHasOptionsMenu(true);
    }

    private void requestRewardedAd() {
        // Reset before each load so that a reward from a previous ad cannot suppress the
        // not-completed message for this one.
        rewardEarned = false;

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getActivity(), AdHelper.getAdUnitId(), adRequest,
            new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(final RewardedAd ra) {
                    // The load callback can arrive after the fragment has detached. A null context
                    // ends the attempt without storing or showing the ad.
                    if (getContext() == null) {
                        return;
                    }
                    rewardedAd = ra;
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            rewardedAd = null;
                            super.onAdShowedFullScreenContent();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            rewardedAd = null;
                            // The failure is reported only while attached, since the swap and the
                            // message both touch the fragment's views.
                            if (getContext() != null) {
                                swapLoadingAndMainLayouts();
                                showUnknownErrorMessage();
                            }
                            super.onAdFailedToShowFullScreenContent(adError);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // A dismissal without a reward flips the layouts back inside
                            // showNotCompletedMessage and shows its single row.
                            if (!rewardEarned) {
                                rewardEarned = false;
                                showNotCompletedMessage();
                            }
                            super.onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdClicked() {
                            // Called when ad is clicked.
                            super.onAdClicked();
                        }
                    });

                    // The ad is shown straight after loading, with no further user action. The
                    // listener below runs when the user qualifies for the reward.
                    rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(final RewardItem item) {
                            if (getContext() == null) {
                                return;
                            }
                            // When this runs before dismissal, onAdDismissedFullScreenContent sees
                            // true and skips the not-completed message.
                            rewardEarned = true;
                            if (adCallback != null) {
                                // The layouts are swapped back only when a listener is set. The
                                // analytics events and the callback then fire with the stored
                                // option.
                                swapLoadingAndMainLayouts();
                                AnalyticsHelper.logSelectContent("open_option", "By Ad - " + selectedOption.getDescription());
                                AnalyticsHelper.logSelectContent("fragments", "REKLAMA-UKONCZONA");
                                adCallback.onRewardSelected(selectedOption);
                            }
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(final LoadAdError adError) {
                    // showLoadError checks attachment itself, swaps the layouts and picks the
                    // message from the error code.
                    showLoadError(adError.getCode());
                    rewardedAd = null;
                }
            });
    }

    /**
     * Each message helper logs an analytics error event and replaces the list adapter with a
     * one-item list, so any earlier row is discarded. Apart from showNotCompletedMessage, these
     * helpers leave the layout swap to the caller.
     */
    private void showUnknownErrorMessage() {
        AnalyticsHelper.logSelectContent("errors", "REKLAMA-BLAD");
        List<Item> options = new ArrayList<Item>();
        options.add(new Item(-1,
            Messages.get("Wystąpił nieznany błąd"),
            Messages.get("Wystąpił nieoczekiwany błąd. Spróbuj jeszcze raz"),
            null, R.drawable.error, -1, -1, Boolean.FALSE, null));
        optionList.setAdapter(new ItemAdapter(options));
    }

    private void showNoAdMessage() {
        AnalyticsHelper.logSelectContent("errors", "REKLAMA-BRAK-REKLAMY");
        List<Item> options = new ArrayList<Item>();
        options.add(new Item(-1,
            Messages.get("Brak reklamy do wyświetlenia"),
            Messages.get("W chwili obecnej nie ma żadnej reklamy do wyświetlenia. Odczekaj chwilę i spróbuj ponownie"),
            null, R.drawable.no_movie, -1, -1, Boolean.FALSE, null));
        optionList.setAdapter(new ItemAdapter(options));
    }

    private void showServicesMissingMessage() {
        AnalyticsHelper.logSelectContent("errors", "REKLAMA-BRAK-USLUG");
        List<Item> options = new ArrayList<Item>();
        options.add(new Item(-1,
            Messages.get("Brak lub nieaktualne usługi GooglePlayServices"),
            Messages.get("Zainstaluj lub uaktualnij usługi GooglePlayServices"),
            null, R.drawable.error, -1, -1, Boolean.FALSE, null));
        optionList.setAdapter(new ItemAdapter(options));
    }

    private void showNoInternetMessage() {
        AnalyticsHelper.logSelectContent("errors", "REKLAMA-INTERNETU");
        List<Item> options = new ArrayList<Item>();
        options.add(new Item(-1,
            Messages.get("Brak połączenia internetowego"),
            Messages.get("Aby wyświetlić reklamę musisz być podłączony do internetu"),
            null, R.drawable.cloud_off, -1, -1, Boolean.FALSE, null));
        optionList.setAdapter(new ItemAdapter(options));
    }

    /**
     * Maps a load error code to one message row. For example, ERROR_CODE_NETWORK_ERROR goes
     * straight to the no-internet row. ERROR_CODE_NO_FILL, with Play services returning 0, gives
     * the no-ad row. Any code other than an internal or network error gives the services-missing
     * row when Play services return a nonzero result or no activity is attached.
     */
    private void showLoadError(final int errorCode) {
        if (getContext() == null) {
            return;
        }
        // Swapped before any branch runs, so every outcome below leaves the loading state through
        // this single call.
        swapLoadingAndMainLayouts();
        if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR || errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            showNoInternetMessage();
        } else {
            com.google.android.gms.common.GoogleApiAvailability googleApiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
            if (googleApiAvailability == null) {
                showUnknownErrorMessage();
            } else {
                // Without an attached activity there is no context for the availability check, so
                // the services-missing row is shown instead.
                if (getActivity() == null || getActivity().getApplicationContext() == null) {
                    showServicesMissingMessage();
                } else {
                    final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
                    // 0 means Google Play services are available
                    if (resultCode == 0) {
                        if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR || errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                            showUnknownErrorMessage();
                        } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                            showNoAdMessage();
                        } else {
                            showUnknownErrorMessage();
                        }
                    } else {
                        showServicesMissingMessage();
                    }
                }
            }
        }
    }

    private void showNotCompletedMessage() {
        AnalyticsHelper.logSelectContent("errors", "REKLAMA-NIEUKONCZONA");
        swapLoadingAndMainLayouts();
        List<Item> options = new ArrayList<Item>();
        options.add(new Item(-1,
            Messages.get("Nie ukończyłeś oglądania reklamy"),
            Messages.get("Poczekaj na załadowanie reklamy. Dopiero po jej obejrzeniu uzyskasz dostęp do opcji"),
            null, R.drawable.not_completed_ad, -1, -1, Boolean.FALSE, null));
        optionList.setAdapter(new ItemAdapter(options));
    }

    /**
     * Exchanges the two layouts' current visibility values rather than setting fixed ones, so each
     * call toggles them and two calls restore the starting state. The first load in onCreateView
     * does not swap, so it relies on the visibility the layouts have when inflated.
     */
    private void swapLoadingAndMainLayouts() {
        final int visibility = mainLayout.getVisibility();
        mainLayout.setVisibility(loadingLayout.getVisibility());
        loadingLayout.setVisibility(visibility);
    }

    /**
     * Flips back to the loading layout before the new request, mirroring the swap that the
     * previous outcome performed.
     */
    private void reloadAd() {
        swapLoadingAndMainLayouts();
        requestRewardedAd();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears all items, including any added by the base class, so this screen shows no menu
        // actions.
        menu.clear();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so no container applies the root's layout parameters from
        // XML.
        View view = inflater.inflate(R.layout.rewarded_ad_fragment, null);
        loadingTitle = (TextView) view.findViewById(R.id.name);
        loadingDescription = (TextView) view.findViewById(R.id.description);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        loadingTitle.setText(Messages.get("Trwa ładowanie reklamy..."));
        loadingDescription.setText(Messages.get("Poczekaj na załadowanie reklamy. Dopiero po jej obejrzeniu uzyskasz dostęp do opcji"));

        watchPremiumLayout = (RelativeLayout) view.findViewById(R.id.watch_premium_layout);
        watchPremiumText = (TextView) view.findViewById(R.id.watch_premium_text);
        TextView errorLabel = (TextView) view.findViewById(R.id.error_label);
        watchPremiumText.setText(Messages.get("Spróbuj jeszcze raz..."));
        errorLabel.setText(Messages.get("Ooops...!!!"));

        upgradeLayout = (RelativeLayout) view.findViewById(R.id.upgrade_layout);
        upgradeText = (TextView) view.findViewById(R.id.text_upgrade_layout);
        upgradeDescription = (TextView) view.findViewById(R.id.description_upgrade_layout);

        ((TextView) view.findViewById(R.id.watch_ad_or_label)).setText(" -- " + Messages.get("lub") + " -- ");

        upgradeText.setText(Messages.get("Aktualizuj do Premium"));
        upgradeDescription.setText(Messages.get("Brak reklam") + ", " + Messages.get("Praca offline"));
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppConfig.openStore(getActivity());
            }
        });

        // In dark mode both buttons get the dark rounded background. In light mode the retry and
        // upgrade buttons use different drawables.
        if (app.formula.DarkMode.isEnabled()) {
            watchPremiumLayout.setBackgroundResource(R.drawable.rounded_button_dark);
        } else {
            watchPremiumLayout.setBackgroundResource(R.drawable.new_rounded_button);
        }
        if (app.formula.DarkMode.isEnabled()) {
            upgradeLayout.setBackgroundResource(R.drawable.rounded_button_dark);
        } else {
            upgradeLayout.setBackgroundResource(R.drawable.rounded_button);
        }
        // The retry button calls reloadAd, which swaps back to the loading layout and requests a
        // new ad.
        watchPremiumLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reloadAd();
            }
        });

        optionList = (RecyclerView) view.findViewById(R.id.option_list);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        optionList.setLayoutManager(llm);
        optionList.setItemAnimator(new DefaultItemAnimator());
        // The first load starts only after optionList has its layout manager, since the failure
        // paths set its adapter.
        requestRewardedAd();
        return view;
    }

    /**
     * Only a RewardedAdState supplies the listener and option. Any other item, or null, leaves the
     * current values unchanged and is still passed to the base class.
     */
    @Override
    public void setItem(final BaseItem item) {
        if (item != null && item instanceof RewardedAdState) {
            final RewardedAdState state = (RewardedAdState) item;
            adCallback = state.getAdCallback();
            selectedOption = state.getSelectedOption();
        }
        super.setItem(item);
    }
}
