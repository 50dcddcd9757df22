/*
 * Shows a redirection or maintenance message built from stored preference strings, with a download
 * button and a Telegram icon that each open a stored URL in an external viewer, and a banner ad
 * whose network is picked by a stored setting. onCreate sets the layout, starts the Audience
 * Network helper, binds views, fills text and click handlers, then loads the banner. initView must
 * run before initAction and showAdsBanner, because both read the views and the prefManager it
 * creates. onDestroy releases the Facebook banner kept in adView.
 */
package com.ralritec.flashfilmshd.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.R;
import com.ralritec.flashfilmshd.adsutils.facebookads.AudienceNetworkHelper;

public class RedirectionSplashActivity extends AppCompatActivity {
	private TextView textView_body,textView_header;
	private Button btn_download;
	private ImageView btn_telegram;
	private ProgressDialog progressDialogAds;
	private PrefManager prefManager;
	private String TAG = "EntryPinActivity_TAG";
	/**
	 * Set only by showFacebookBanner; the AdMob banner is held in a local, not here.
	 */
	private AdView adView;
	private LottieAnimationView lottie_animationView_maintenance;
	private LottieAnimationView lottie_animationView_redirection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redirection_splash);
		AudienceNetworkHelper.initialize(getApplicationContext());
		initView();
		initAction();
		showAdsBanner();
	}

	@Override
	protected void onDestroy() {
		// The Facebook banner goes with the screen.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	private void initView() {
		lottie_animationView_redirection = findViewById(R.id.lottie_animationView_redirection);
		lottie_animationView_maintenance = findViewById(R.id.lottie_animationView_maintenance);
		btn_telegram = findViewById(R.id.imageView_telegram);
		prefManager = new PrefManager(getApplicationContext());
		progressDialogAds = new ProgressDialog(this);
		btn_download = findViewById(R.id.button_download);
		textView_header = findViewById(R.id.textview_header);
		textView_body = findViewById(R.id.textview_body);
	}

	private void initAction() {

		// Only this branch keeps the download button and shows the redirection animation; any
		// other combination of REDIRECTION_SPLASH and MAINTENANCE_MODE falls to the maintenance
		// layout.
		if (prefManager.getBoolean("REDIRECTION_SPLASH") && !prefManager.getBoolean("MAINTENANCE_MODE")){
			textView_header.setText(prefManager.getString("REDIRECTION_HEADER"));
			textView_body.setText(prefManager.getString("REDIRECTION_BODY"));
			lottie_animationView_redirection.setVisibility(View.VISIBLE);
		}else if (prefManager.getBoolean("REDIRECTION_SPLASH") && prefManager.getBoolean("MAINTENANCE_MODE")){
			btn_download.setVisibility(View.GONE);
			textView_header.setText(prefManager.getString("header_maintenance"));
			textView_body.setText(prefManager.getString("texte_maintenance"));
			lottie_animationView_maintenance.setVisibility(View.VISIBLE);
		}else {
			btn_download.setVisibility(View.GONE);
			textView_header.setText(prefManager.getString("header_maintenance"));
			textView_body.setText(prefManager.getString("texte_maintenance"));
			lottie_animationView_maintenance.setVisibility(View.VISIBLE);
		}

		btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is read when the button is tapped, not when the screen opens.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefManager.getString("REDIRECTION_URL")));
				startActivity(browserIntent);
			}
		});

		btn_telegram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(prefManager.getString("URL_TELEGRAM")));
				startActivity(browserIntent);
			}
		});



	}

	/**
	 * Each ADMIN_BANNER_TYPE check is a separate if on an exact string match, so a value other
	 * than the four handled here loads no banner.
	 */
	public void showAdsBanner() {
		PrefManager prf = new PrefManager(getApplicationContext());

		//ADMOB
		if (prf.getString("ADMIN_BANNER_TYPE").equals("ADMOB") ){
			showAdmobBanner();
		}

		//FACEBOOK
		if (prf.getString("ADMIN_BANNER_TYPE").equals("FACEBOOK") ){
			LinearLayout linear_layout_ads = findViewById(R.id.linear_layout_ads);
			linear_layout_ads.setVisibility(View.VISIBLE);
			showFacebookBanner();
		}

		//UNITY
		if (prf.getString("ADMIN_BANNER_TYPE").equals("UNITY") ){

		}

		// Alternates networks across screen creations through CURENT_BANNER: a stored "ADMOB"
		// shows AdMob and saves "FACEBOOK", so the next time shows Facebook and saves "ADMOB"
		// again. "UNITY" or any other stored value shows nothing and leaves the setting unchanged.
		if (prf.getString("ADMIN_BANNER_TYPE").equals("FACEBOOK-UNITY") ){
			LinearLayout linear_layout_ads = findViewById(R.id.linear_layout_ads);
			String currAds = prf.getString("CURENT_BANNER");
			switch (currAds) {
				case "ADMOB":
					showAdmobBanner();
					prf.setString("CURENT_BANNER","FACEBOOK");
					break;
				case "FACEBOOK":
					// The container is made visible for the Facebook banner; AdMob reveals its own
					// view once an ad loads.
					linear_layout_ads.setVisibility(View.VISIBLE);
					showFacebookBanner();
					prf.setString("CURENT_BANNER","ADMOB");
					break;
				case "UNITY":
					break;
			}

		}

	}

	public void showFacebookBanner(){
		// Built with the application context and stored in the field so onDestroy can destroy it.
		adView = new AdView(getApplicationContext(), prefManager.getString("ADMIN_BANNER_FACEBOOK_ID"), AdSize.BANNER_HEIGHT_50);
		LinearLayout adContainer = findViewById(R.id.linear_layout_ads);
		adContainer.addView(adView);
		// The listener only logs load results; a failed load leaves the empty banner view in the
		// container.
		AdListener adListener = new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				Log.d(TAG,"Facebook Banner onError : "+adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				Log.d(TAG,"Facebook Banner onAdLoaded");
			}
			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		};
		adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
	}

	public void showAdmobBanner(){
		// A separate PrefManager on the application context reads the AdMob unit id.
		PrefManager prf = new PrefManager(getApplicationContext());
		LinearLayout linear_layout_ads =  findViewById(R.id.linear_layout_ads);

		com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
		mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
		mAdView.setAdUnitId(prf.getString("ADMIN_BANNER_ADMOB_ID"));
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);
		// The view is placed in the container right after loadAd is called; the listener set below
		// makes it visible when the load callback arrives.
		linear_layout_ads.addView(mAdView);

		mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				mAdView.setVisibility(View.VISIBLE);
			}
		});
	}

}
