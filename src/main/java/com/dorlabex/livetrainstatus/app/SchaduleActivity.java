/*
 * Screen for looking up a train's schedule by number, with a native ad card, a search field and a
 * list of earlier lookups. It opens TrainSchaduleActivity with either a typed number or a tapped
 * history entry in the "mess" extra. History is one string under "trnhist" in the "TSA"
 * preferences, with entries separated by '^'; showHistory splits it into the list, and funClear
 * wipes the preferences and redraws. onCreate starts the ad load. When an ad arrives,
 * populateAdView binds its assets into an inflated view and the ad listener shows or hides the
 * card.
 */
package com.dorlabex.livetrainstatus.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.fensabex.railways.pnr.BaseActivity;

public class SchaduleActivity extends BaseActivity {

    /**
     * Assigned by showHistory only when saved history exists.
     */
    private ListView historyList;
    /**
     * TrainSchaduleActivity writes its history under this same key, so changing it on one side
     * only leaves the list empty.
     */
    private String historyKey = "trnhist";

    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();


        // The callback only passes the end-of-video event on to the default handling.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Ads with video content use the media view, the others show their first image.
        MediaView nativeAdMedia = adView.findViewById(R.id.ad_media);
        ImageView nativeAdImage = adView.findViewById(R.id.ad_image);
        // Exactly one of the media view and the image view is registered, and the other is hidden,
        // so the layout never shows both.
        if (vc.hasVideoContent()) {
            adView.setMediaView(nativeAdMedia);
            nativeAdImage.setVisibility(View.GONE);
        } else {
            adView.setImageView(nativeAdImage);
            nativeAdMedia.setVisibility(View.GONE);
            // An ad with no images leaves the image view registered but blank.
            if (!nativeAd.getImages().isEmpty()) {
                NativeAd.Image firstimage =
                        nativeAd.getImages().get(0);
                nativeAdImage.setImageDrawable(firstimage.getDrawable());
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
        // Headline, body and call-to-action texts.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // A missing price or store is made INVISIBLE and keeps its space in the layout, while a
        // missing icon or rating is made GONE and collapses.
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

        // The advertiser view is hidden in every case, even when text was set just above.
        adView.getAdvertiserView().setVisibility(View.GONE);
        // Called after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);


    }
    public void loadNativeAd(final LinearLayout placeholder){
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The placeholder is emptied before the new view is added, so a later load swaps
                // the ad instead of stacking a second one.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unit_admob_small, null);
                populateAdView(unifiedNativeAd, adView);
                placeholder.removeAllViews();
                placeholder.addView(adView);
            }
        });

        // Default video options, attached only so the native request carries them.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();
        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(optionsBuilder.build());

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Handle the failure by logging, altering the UI, and so on.
                CardView cardView = findViewById(R.id.cv_native_ad);
                // A failed load hides the whole ad card; the error code is only logged.
                cardView.setVisibility(View.GONE);
                Log.i("dsityadmobnative", "onAdFailedToLoad: "+errorCode);
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                // A successful load makes the card visible again, even after an earlier failure
                // hid it.
                CardView cardView = findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        builder.build().loadAd(adRequest);

    }


    public void openTrainSchedule(String trainNo){
        // TrainSchaduleActivity treats a "mess" value containing '-' as a saved history label and
        // anything else as a train number to fetch.
        Intent intent= new Intent(SchaduleActivity.this,TrainSchaduleActivity.class);
        intent.putExtra("mess",trainNo);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void funClear(View view) {
        SharedPreferences prefs = getSharedPreferences("TSA", MODE_PRIVATE);
        // clear() removes every key in "TSA": the history string and every saved schedule body.
        // commit writes synchronously, so showHistory then reads the emptied file.
        prefs.edit().clear().commit();
        showHistory();
        // showHistory keeps the old adapter when no history remains, so the list is emptied here
        // explicitly.
        historyList.setAdapter(null);
    }

    class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        final SchaduleActivity activity;

        HistoryItemClickListener(SchaduleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Rows hold labels such as "12345- NAME". Their '-' makes the schedule screen open the
            // saved copy instead of fetching again.
            activity.openTrainSchedule((String) activity.historyList.getItemAtPosition(position));

        }
    }

    public void getTrainSchedule(View view) {
        EditText text = findViewById(R.id.txtTrainno);
        // Only the length is checked, so any five characters pass: "12345" opens the schedule,
        // while "1234" shows the error on the field.
        if ( text.getText().toString().length()!=5){
            text.setError("Invalid Train no");
        }else {
            openTrainSchedule(text.getText().toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schadule);
        LinearLayout linearLayout = findViewById(R.id.native_ad_container);
        loadNativeAd(linearLayout);
        // History is loaded only here and after clearing; onResume does not reload it.
        showHistory();

    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    public void showHistory() {
        SharedPreferences prefs = getSharedPreferences("TSA", MODE_PRIVATE);
        String trnhist = prefs.getString(historyKey, null);
        Button tbtn = findViewById(R.id.btnClear);
        TextView tv = findViewById(R.id.fHead);
        if (trnhist != null) {
            // The caret is escaped because split takes a regex. "22222- B^11111- A" gives two
            // rows, newest first, since new entries are prepended.
            String[] trains = trnhist.split("\\^");
            tbtn.setVisibility(View.VISIBLE);
            tv.setText("Search History");
            ArrayAdapter adapter = new ArrayAdapter(this,
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1, trains);
            historyList = findViewById(R.id.Trn_list);
            historyList.setAdapter(adapter);
            // The listener reads rows back through historyList, which was assigned just above.
            historyList.setOnItemClickListener(new HistoryItemClickListener(this));


        } else {
            // INVISIBLE keeps the clear button's space in the layout while hiding it.
            tbtn.setVisibility(View.INVISIBLE);
            tv.setText("");
        }

    }
}
