/*
 * Builds the home screen: a set of cards that each open a feature activity, two dialogs for
 * language and theme, and two kinds of ads. onCreateView reads the stored theme to pick a light or
 * dark layout, starts a native ad load into a container card, and attaches every card and button
 * listener. The language and theme dialogs write a preference and then finish and relaunch the
 * host activity with its own intent. A fresh interstitial ad is requested in each onResume and
 * shown, when ready, by ten of the fifteen card taps. The ad listener clears the field once that
 * ad closes or fails, so a spent ad is never shown twice.
 */
package app.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.fensabex.railways.pnr.AlarmActivity;
import com.fensabex.railways.pnr.CoachLocator;
import com.fensabex.railways.pnr.NearestMetroStations;
import com.fensabex.railways.pnr.PlatformEnquiry;
import com.fensabex.railways.pnr.RailwayHelpline;
import com.fensabex.railways.pnr.RailwayWiFi;
import com.fensabex.railways.pnr.RouteSchedule;
import com.fensabex.railways.pnr.SeatAvailablity;
import com.fensabex.railways.pnr.SeatMap;
import com.fensabex.railways.pnr.TrainRescheduled;
import com.dorlabex.livetrainstatus.app.LiveStationInfo;
import com.dorlabex.livetrainstatus.app.LiveTrainMainActivity;
import com.dorlabex.livetrainstatus.app.PNRStatus;
import com.dorlabex.livetrainstatus.app.R;
import com.dorlabex.livetrainstatus.app.SchaduleActivity;
import com.dorlabex.livetrainstatus.app.TrainBtwStationActivity;

import java.util.List;
import java.util.Locale;

/**
 * Created through newInstance with no arguments; all of its state lives in fields assigned in
 * onCreateView and onResume.
 */
public class LiveTrainHomeFragment extends Fragment {

    /**
     * Inflated once per onCreateView call from one of two layouts; every findViewById below
     * searches this view, so both layouts must define the same ids.
     */
    private View rootView;

    /**
     * Shared by all fifteen card listeners. Each tap overwrites it with the intent for its own
     * activity just before launching, so it only holds the intent of the most recent tap.
     */
    Intent intent;
    /**
     * Private app preferences holding the "theme" and "lang" strings. It is assigned at the start
     * of onCreateView, so the dialog handlers that write to it rely on onCreateView having run
     * first.
     */
    private SharedPreferences preferences;

    /**
     * Resource configuration of the host activity's base context, captured once in onCreateView.
     * Both language handlers change its locale in place and push it back through
     * updateConfiguration.
     */
    Configuration configuration;

    /**
     * Fifteen feature tiles. Every one launches its activity with request code 11, and ten of them
     * also try to show the interstitial ad.
     */
    CardView liveStatusCard, pnrStatusCard, searchTrainsCard, stationStatusCard, timetableCard, coachLocatorCard, platformLocatorCard, trainRescheduledCard, seatAvailabilityCard, seatMapCard, setAlarmCard, nearestStationCard, railwayHelplineCard, railwayWiFiCard, routeScheduleCard;

    /**
     * Wraps the native ad container. Its visibility follows the native ad listener: hidden when a
     * load fails, shown when one succeeds.
     */
    private CardView nativeAdCard;
    /**
     * Null until the first onResume, then replaced on every resume. The ad listener resets it to
     * null after the ad closes or fails to load.
     */
    private InterstitialAd interstitialAd;

    private ImageView langButton, themeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read first because the theme check below decides which layout is inflated.
        preferences = getActivity().getSharedPreferences("com.dorlabex.livetrainstatus.app", Context.MODE_PRIVATE);

        // A missing "theme" entry defaults to "light". Any stored value other than "light", such
        // as "dark" or an unexpected string, falls through to the dark layout.
        if (preferences.getString("theme", "light").equals("light")) {
            rootView = inflater.inflate(R.layout.fragment_live_light, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_live_dark, container, false);
        }


        // The card must be found before loadNativeAd runs, because the ad listener callbacks read
        // nativeAdCard to change its visibility.
        nativeAdCard = rootView.findViewById(R.id.cv_native_ad);
        final LinearLayout ln_base = rootView.findViewById(R.id.native_ad_container);
        // The load starts as soon as the view is built; its result arrives later through the
        // listeners registered in loadNativeAd.
        loadNativeAd(ln_base);

        configuration = getActivity().getBaseContext().getResources().getConfiguration();

        langButton = (ImageView) rootView.findViewById(R.id.btn_lang_change);
        langButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                alertDialogBuilder.setTitle(getResources().getString(R.string.change_language));

                // English sets both the default locale and the resource configuration, saves "en"
                // under "lang", and then relaunches the activity.
                alertDialogBuilder.setPositiveButton("English", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Locale locale = new Locale("en");
                        Locale.setDefault(locale);
                        configuration.locale = locale;
                        getActivity().getBaseContext().getResources().updateConfiguration(configuration, getActivity().getBaseContext().getResources().getDisplayMetrics());
                        // commit writes synchronously, so the value is stored before finish and
                        // the relaunch below; apply would only schedule the write.
                        preferences.edit().putString("lang", "en").commit();
                        // Restart the host activity so the new locale is applied
                        getActivity().finish();
                        // finish only schedules the end of the activity, so getActivity still
                        // returns it here and its original intent is reused to start a new
                        // instance.
                        startActivity(getActivity().getIntent());
                    }
                });

                // Same steps as the English handler but with the "hi" locale; the two buttons
                // differ only in the locale tag and the stored value.
                alertDialogBuilder.setNegativeButton("\u0939\u093f\u0902\u0926\u0940", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Locale locale = new Locale("hi");
                        Locale.setDefault(locale);
                        configuration.locale = locale;
                        getActivity().getBaseContext().getResources().updateConfiguration(configuration, getActivity().getBaseContext().getResources().getDisplayMetrics());
                        preferences.edit().putString("lang", "hi").commit();
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                });

                alertDialogBuilder.setCancelable(true);
                final AlertDialog alertDialog = alertDialogBuilder.create();

                // Showing a dialog on a detached or finishing activity can raise a window error,
                // so in that state the tap shows nothing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    alertDialog.show();
                }
            }
        });

        themeButton = (ImageView) rootView.findViewById(R.id.btn_theme_change);
        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                alertDialogBuilder.setTitle(getResources().getString(R.string.change_theme));

                // The theme handlers only store "light" or "dark" and redraw nothing. The layout
                // is chosen solely in onCreateView, so the stored value takes effect once views
                // are built again after the restart.
                alertDialogBuilder.setPositiveButton("Light", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putString("theme", "light").commit();
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                });

                alertDialogBuilder.setNegativeButton("Dark", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putString("theme", "dark").commit();
                        getActivity().finish();
                        startActivity(getActivity().getIntent());

                    }
                });

                alertDialogBuilder.setCancelable(true);
                final AlertDialog alertDialog = alertDialogBuilder.create();

                if (getActivity() != null && !getActivity().isFinishing()) {
                    alertDialog.show();
                }
            }
        });

        // Each card follows one pattern: build an intent from the application context, launch it
        // with request code 11, and for some cards then try the interstitial.
        searchTrainsCard = (CardView) rootView.findViewById(R.id.ll_searchtrains);
        searchTrainsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(getActivity().getApplicationContext(), TrainBtwStationActivity.class);
                // showInterstitialAd runs after startActivityForResult, so the navigation happens
                // whether or not an ad is ready.
                startActivityForResult(intent, 11);
                showInterstitialAd();
            }
        });

        timetableCard = (CardView) rootView.findViewById(R.id.ll_timetable);
        timetableCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), SchaduleActivity.class);
                startActivityForResult(intent, 11);
                showInterstitialAd();
            }
        });

        liveStatusCard = (CardView) rootView.findViewById(R.id.ll_livestatus);
        liveStatusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), LiveTrainMainActivity.class);
                startActivityForResult(intent, 11);
                showInterstitialAd();
            }
        });

        pnrStatusCard = (CardView) rootView.findViewById(R.id.ll_pnrstatus);
        pnrStatusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), PNRStatus.class);
                startActivityForResult(intent, 11);
                showInterstitialAd();
            }
        });

        seatAvailabilityCard = (CardView) rootView.findViewById(R.id.ll_seatavailability);
        seatAvailabilityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), SeatAvailablity.class);
                startActivityForResult(intent, 11);
                showInterstitialAd();
            }
        });

        setAlarmCard = (CardView) rootView.findViewById(R.id.ll_setalarm);
        setAlarmCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), AlarmActivity.class);
                startActivityForResult(intent, 11);
                showInterstitialAd();
            }
        });

        stationStatusCard = (CardView) rootView.findViewById(R.id.ll_stationstatus);
        stationStatusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), LiveStationInfo.class);
                startActivityForResult(intent, 11);
                showInterstitialAd();
            }
        });

        // This card, like the coach locator, platform, rescheduled and nearest station cards,
        // launches without calling showInterstitialAd.
        routeScheduleCard = (CardView) rootView.findViewById(R.id.ll_routeschedule);
        routeScheduleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), RouteSchedule.class);
                startActivityForResult(intent, 11);
            }
        });

        coachLocatorCard = (CardView) rootView.findViewById(R.id.ll_coachlocator);
        coachLocatorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), CoachLocator.class);
                startActivityForResult(intent, 11);
            }
        });

        platformLocatorCard = (CardView) rootView.findViewById(R.id.ll_platformlocator);
        platformLocatorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), PlatformEnquiry.class);
                startActivityForResult(intent, 11);
            }
        });

        trainRescheduledCard = (CardView) rootView.findViewById(R.id.ll_trainrescheduled);
        trainRescheduledCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), TrainRescheduled.class);
                startActivityForResult(intent, 11);
            }
        });

        seatMapCard = (CardView) rootView.findViewById(R.id.ll_seatmap);
        seatMapCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), SeatMap.class);
                startActivityForResult(intent, 11);
                showInterstitialAd();
            }
        });

        nearestStationCard = (CardView) rootView.findViewById(R.id.ll_nearest_station);
        nearestStationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), NearestMetroStations.class);
                startActivityForResult(intent, 11);
            }
        });

        railwayHelplineCard = (CardView) rootView.findViewById(R.id.ll_railwayhelpline);
        railwayHelplineCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), RailwayHelpline.class);
                startActivityForResult(intent, 11);
                showInterstitialAd();
            }
        });

        railwayWiFiCard = (CardView) rootView.findViewById(R.id.ll_railway_wifi);
        railwayWiFiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity().getApplicationContext(), RailwayWiFi.class);
                startActivityForResult(intent, 11);
                showInterstitialAd();
            }
        });

        // The returned view is the layout chosen by the stored theme, with every listener already
        // attached.
        return rootView;
    }

    /**
     * Builds one AdLoader for the unit id in R.string.admob_native_advance and sends a single
     * default request. Success and failure arrive on the listeners registered below: ln_base
     * receives the ad view, and nativeAdCard's visibility follows the outcome.
     */
    public void loadNativeAd(final LinearLayout ln_base) {

        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.admob_native_advance));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // Inflated with a null parent; the view gets its layout parameters from the
                // container only when addView attaches it.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unit_admob_small, null);
                populateNativeAd(ad, adView);
                // Clearing first keeps at most one ad view in the container, even if this callback
                // runs more than once.
                ln_base.removeAllViews();
                ln_base.addView(adView);
            }
        });

        // Default video options; no playback setting is changed.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // GONE removes the card from the layout, so a failed load leaves no empty gap
                // among the tiles.
                nativeAdCard.setVisibility(View.GONE);
                Log.i("dsityadmobnative", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                nativeAdCard.setVisibility(View.VISIBLE);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }


    /**
     * Fills the inflated ad layout from one loaded ad. Asset views are registered with the
     * UnifiedNativeAdView before their content is set, and setNativeAd is called last so every
     * registered view is already in place. Missing optional assets are hidden: icon and star
     * rating with GONE, price and store with INVISIBLE so their space is kept.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        final VideoController mVideoController = nativeAd.getVideoController();
        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Video ads use the MediaView and hide the static image. Otherwise the first image of the
        // ad is used and the media view is hidden; with an empty image list the ImageView stays
        // registered but gets no drawable.
        if (mVideoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);

        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            if (!images.isEmpty()) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);

        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);

        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);

        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() != null) {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }
        // The advertiser view stays hidden even when a value is present
        adView.getAdvertiserView().setVisibility(View.GONE);

        // Must follow all the view registration calls above, because it binds the ad to those
        // views for its clicks and impressions.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Does nothing when no ad is loaded yet, when the load failed, or after a shown ad was closed;
     * the last two cases leave the field null.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Creates a new InterstitialAd for the given context and requests it at once. Each call
     * replaces the field, so an ad that loaded earlier but was never shown is dropped in favour of
     * the new one.
     */
    private void loadInterstitialAd(Context mContext) {
        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(mContext.getResources().getString(R.string.admob_inter));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Clearing on close stops the same ad from being shown again; only the next
                // onResume creates a replacement.
                interstitialAd = null;

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                Log.i("dsityadmobintr", "onAdLeftApplication: ");

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed ad is dropped as well, so showInterstitialAd sees null and does nothing
                // until the next resume reloads.
                interstitialAd = null;

                Log.i("dsityadmobintr", "onAdFailedToLoad: " + errorCode);
            }
        });
    }

    /**
     * Plain factory with no arguments; no bundle state is passed in.
     */
    public static LiveTrainHomeFragment newInstance() {
        return new LiveTrainHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Every card uses request code 11, and no result is handled here beyond the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads the interstitial on every resume, including a return from any card's activity, so a
     * new ad is pending for the next tap.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadInterstitialAd(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
