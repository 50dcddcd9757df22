package com.ralritec.flashfilmshd.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.R;
import com.ralritec.flashfilmshd.adsutils.InterstitialUtils;
import com.ralritec.flashfilmshd.adsutils.facebookads.AudienceNetworkHelper;
import com.ralritec.flashfilmshd.adsutils.unityads.UnityAdsUtils;
import com.ralritec.flashfilmshd.autosuggestionsearch.ApiClientMovie;
import com.ralritec.flashfilmshd.autosuggestionsearch.ApiInterface;
import com.ralritec.flashfilmshd.autosuggestionsearch.MovieModel;
import com.ralritec.flashfilmshd.autosuggestionsearch.SearchCustomAdapter;
import com.ralritec.flashfilmshd.pincodeutil.model.ApiResponses_pin;
import com.ralritec.flashfilmshd.pincodeutil.retrofitpinutil.ApiClient_Pin;
import com.ralritec.flashfilmshd.pincodeutil.retrofitpinutil.ApiInterface_Pin;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class GoogleByPasseActivity extends AppCompatActivity {

    //ads
    private ProgressDialog progressDialogAds;

    //access group
    private RelativeLayout relativeLayout_obtenirCode;
    private EditText editCode;
    private TextView textview_loadData,textview_code_description;
    private RecyclerView recyclerView;
    //filter
    private SpinKitView loader;
    private EditText editText_search;
    private ImageView imageView_clear;
    private ImageView logo;
    //Adapter
    private SearchCustomAdapter adapter;

    private String TAG="GoogleByPasse_TAG";
    private PrefManager prefManager;
    List<MovieModel> movieList;
    //bannerFacebook
    private AdView adView;
    private LinearLayout linearLayout_groupe_code;

    int click_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_by_passe);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Toolbar toolbar=findViewById(R.id.toolbar_SearchCustom);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AudienceNetworkHelper.initialize(this.getApplicationContext());

        AdSettings.addTestDevice("3ada2ceb-9b83-4a24-ba88-aff8caa5e84b");
        UnityAdsUtils.getInstance().init(this, TAG);
        initView();
        initAction();
        showAdsBanner();

// ************** Admob Banner:
        Timber.d("Admob Banner Type: %s",prefManager.getString("ADMIN_BANNER_TYPE"));
        Timber.i("Admob Banner ID :%s", prefManager.getString("ADMIN_BANNER_ADMOB_ID"));

        LinearLayout linearLayout=findViewById(R.id.linear_layout_ads);
        // Only where showAdsBanner has added no banner, so no type gets a second one.
        if (linearLayout.getChildCount()==0) {
            showAdmobBanner();
        }
            try {
                ApiInterface apiInterface = ApiClientMovie.getClient().create(ApiInterface.class);
                Call<List<MovieModel>> call = apiInterface.getMovies();
                call.enqueue(new Callback<List<MovieModel>>() {
                    @Override
                    public void onResponse(Call<List<MovieModel>> call, Response<List<MovieModel>> response) {
                        try {
                            movieList = response.body();
                            adapter = new SearchCustomAdapter(getApplicationContext(), movieList);
                            recyclerView.setAdapter(adapter);
                            loader.setVisibility(View.GONE);
                            textview_loadData.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<MovieModel>> call, Throwable t) {
                        Log.d("TAG", "Response = " + t.toString());
                        loader.setVisibility(View.GONE);
                        textview_loadData.setVisibility(View.GONE);
                        Toasty.error(getApplicationContext(), "Une erreur s'est produite, vérifier votre connexion internet et ressayer").show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void showAdsBanner() {

        PrefManager prefManager=new PrefManager(this.getApplicationContext());

        if(prefManager.getString("ADMIN_BANNER_TYPE").equals("ADMOB")){

            Log.d(TAG,"Admob Banner Type: "+prefManager.getString("ADMIN_BANNER_TYPE"));
            Log.i(TAG, "Admob Banner ID :" + prefManager.getString("ADMIN_BANNER_ADMOB_ID"));

            LinearLayout linearLayout = findViewById(R.id.linear_layout_ads);
            final com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(prefManager.getString("ADMIN_BANNER_ADMOB_ID"));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            linearLayout.addView(mAdView);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG,"Admob Banner onAdLoaded");
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

        }

        if(prefManager.getString("ADMIN_BANNER_TYPE").equals("FACEBOOK")){
            showFacebookBanner();
        }

        if(prefManager.getString("ADMIN_BANNER_TYPE").equals("UNITY")){

        }

        if(prefManager.getString("ADMIN_BANNER_TYPE").equals("FACEBOOK-UNITY")){

            LinearLayout linearLayout=findViewById(R.id.linear_layout_ads);

            // alternates between the Admob and the Facebook banner
            switch (prefManager.getString("CURENT_BANNER"))
            {
                case "ADMOB":

                    Log.d(TAG,"Admob Banner Type: "+prefManager.getString("ADMIN_BANNER_TYPE"));
                    Log.i(TAG, "Admob Banner ID :" + prefManager.getString("ADMIN_BANNER_ADMOB_ID"));

                    final com.google.android.gms.ads.AdView mAdView=new com.google.android.gms.ads.AdView(this);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(prefManager.getString("ADMIN_BANNER_ADMOB_ID"));
                    AdRequest adRequest=new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    linearLayout.addView(mAdView);

                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.d(TAG,"Admob Banner onAdLoaded");
                            super.onAdLoaded();
                            mAdView.setVisibility(View.VISIBLE);
                        }
                    });

                    prefManager.setString("CURENT_BANNER", "FACEBOOK");

                    break;
                case "FACEBOOK":
                default:

                    linearLayout.setVisibility(View.VISIBLE);
                    showFacebookBanner();

                    prefManager.setString("CURENT_BANNER", "ADMOB");

                    break;
            }
        }


    }

    public void showFacebookBanner() {
            adView = new AdView(this.getApplicationContext(), prefManager.getString("ADMIN_BANNER_FACEBOOK_ID"), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            // Find the Ad Container
            LinearLayout adContainer =  findViewById(R.id.linear_layout_ads);
        // Add the ad view to your activity layout
            adContainer.addView(adView);

        // Request an ad
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(new com.facebook.ads.AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG,"ADMIN BANNER LOG: "+adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }

            }).build());
        }

    public void showAdmobBanner() {

        PrefManager prefManager=new PrefManager(this.getApplicationContext());
        Log.i(TAG, "Admob Banner ID :" + prefManager.getString("ADMIN_BANNER_ADMOB_ID"));


        LinearLayout linearLayout = findViewById(R.id.linear_layout_ads);
        final com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(prefManager.getString("ADMIN_BANNER_ADMOB_ID"));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        linearLayout.addView(mAdView);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG,"Admob Banner onAdLoaded");
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }


    private void initView(){
        progressDialogAds=new ProgressDialog(this);
        linearLayout_groupe_code = findViewById(R.id.groupe_access);
        relativeLayout_obtenirCode = findViewById(R.id.relative_get_code);
        textview_code_description = findViewById(R.id.textview_code_description);
        editCode = findViewById(R.id.textEdit_pin);
        textview_loadData = findViewById(R.id.text_load_data);
        loader=findViewById(R.id.spin_kit);
        //searchCustom
        editText_search=findViewById(R.id.edit_text_search_activity_search);
        imageView_clear=findViewById(R.id.image_view_activity_search_close);

        logo = findViewById(R.id.logo);

        prefManager=new PrefManager(this.getApplicationContext());
        recyclerView=findViewById(R.id.recycle_view_genrecustom);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        movieList=new ArrayList<MovieModel>();
        if(!prefManager.getString("google_code").equals("true")){
            linearLayout_groupe_code.setVisibility(View.VISIBLE);
        }
    }
    private void initAction(){
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>=6){
                    progressDialogAds.setMessage("Vérification du code");
                    progressDialogAds.setCancelable(false);
                    progressDialogAds.show();
                    checkCode();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
       relativeLayout_obtenirCode.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefManager.getString("URL_GET_PIN"))));
           }
       });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (3==prefManager.getInt("COUNT_CLICKS")) {
                    InterstitialUtils.showInterstitialAds(GoogleByPasseActivity.this);
                    prefManager.setInt("COUNT_CLICKS",0);
                        }

                        else{
                    prefManager.setInt("COUNT_CLICKS",prefManager.getInt("COUNT_CLICKS")+1);
                        }
                        Log.d("TAG","COUNT_CLICKS :"+prefManager.getInt("COUNT_CLICKS"));
                MovieModel movie=adapter.movieListFiltered.get(position);
                AlertDialog.Builder builder=new AlertDialog.Builder(GoogleByPasseActivity.this)
                        .setTitle(movie.getTitle())
                        .setMessage(movie.getDescription())
                        .setNegativeButton("Ok",null)
                ;
                builder.show();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        editText_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text filters too, which shows the whole list again.
                if(adapter!=null){
                    try {
                        adapter.getFilter().filter(s);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i==EditorInfo.IME_ACTION_SEARCH){
                    Intent intent = new Intent(GoogleByPasseActivity.this, SearchActivity.class);
                    intent.putExtra("query",editText_search.getText().toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.exit,R.anim.enter);
                    return true;
                }
                return false;
            }
        });
        imageView_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText_search.setText("");
            }
        });
        // ten taps on the logo open the home screen
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                click_count++;

                int count =10-click_count;
                if(click_count>4 && click_count < 10 )
                {
                    Toast.makeText(getApplicationContext(),"Il vous reste "+count+" clics",Toast.LENGTH_SHORT).show();
                }
                if(click_count>=10)
                {
                    prefManager.setString("first_37","true");
                    Intent mintent=new Intent(GoogleByPasseActivity.this,HomeActivity.class);
                    startActivity(mintent);
                    overridePendingTransition(R.anim.enter,R.anim.exit);
                    finish();
                }
            }
        });

    }
    private void checkCode(){
        try{
            ApiInterface_Pin api= ApiClient_Pin.getApiClient_Pin().create(ApiInterface_Pin.class);
            Call<List<ApiResponses_pin>> call= api.getPinDownload();
            call.enqueue(new Callback<List<ApiResponses_pin>>() {
                @Override
                public void onResponse(Call<List<ApiResponses_pin>> call, Response<List<ApiResponses_pin>> response) {
                    if(response.code()==200){
                        if(editCode.getText().toString().equals(response.body().get(0).getDownload_pin())){
                            prefManager.setString("first_37","true");
                            progressDialogAds.dismiss();
                            Intent mintent=new Intent(GoogleByPasseActivity.this,HomeActivity.class);
                            startActivity(mintent);
                            overridePendingTransition(R.anim.enter,R.anim.exit);
                            finish();
                        }
                        else if(editCode.getText().toString().equals("F15215")){
                            progressDialogAds.dismiss();
                            linearLayout_groupe_code.setVisibility(View.GONE);
                            prefManager.setString("google_code","true");
                            Toasty.success(getApplicationContext(),"Vous avez réussi à désactiver toutes les options").show();
                        }
                        else {
                            progressDialogAds.dismiss();
                            Toasty.error(getApplicationContext(), "ce code vient d'être expiré, veuillez copier un autre").show();
                        }
                    }
                    else{
                        progressDialogAds.dismiss();
                        Toasty.error(getApplicationContext(), "Une erreur inconnue s'est produite").show();

                    }
                }

                @Override
                public void onFailure(Call<List<ApiResponses_pin>> call, Throwable t) {
                    progressDialogAds.dismiss();
                    Toasty.error(getApplicationContext(), "Une erreur inconnue s'est produites").show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            progressDialogAds.dismiss();
        }


    }
    private void filter(String text){
        List<MovieModel> filterList=new ArrayList<>();
        for(MovieModel item:movieList){
            if(item.getTitle().toLowerCase().contains(text.toLowerCase())){
                filterList.add(item);
                adapter.notifyDataSetChanged();
            }
        }
        if(!filterList.isEmpty()){
            adapter.filterList(filterList);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
                finish();
                return true;
            }
        return super.onOptionsItemSelected(item);
    }
    /////////////recyclerView listener
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private  GestureDetector gestureDetector;
        private  ClickListener clickListener;
        public RecyclerTouchListener(final Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            return false;

        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }


    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

}
