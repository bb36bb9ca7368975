/*
 * Shows up to two banner ads for a set time, then reports the view to the server and closes.
 * onCreate reads the member, account, base URL and token from AppPreferences. It then adds the two
 * banners, but only when the network is up, and always starts a countdown. When the countdown
 * ends, SubmitTask sends the view record on a background thread. Its result either stores the new
 * total count or shows the server's message, and then finishes the activity. onStop cancels the
 * countdown, so leaving the screen early means no report is sent.
 */
package resto.reelec.tricity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import resto.reelec.tricity.util.ApiClient;
import resto.reelec.tricity.util.AppInfo;
import resto.reelec.tricity.util.AppPreferences;
import resto.reelec.tricity.util.ApiKeys;
import resto.reelec.tricity.util.NetworkChecker;

public class SeeActivity extends AppCompatActivity
{
    /**
     * Created only by loadUpperAd and loadLowerAd, so both stay null when the network was down in
     * onCreate.
     */
    private AdView upAdView;
    private AdView adliAdView;
    private NetworkChecker networkChecker;
    private Context appContext;
    private AppPreferences settings;
    private LinearLayout adliLayout,viewUpadsLayout;
    /**
     * Built once in onCreate and encoded by SubmitTask just before sending.
     */
    private String requestToken;
    private String baseUrl;
    private String memberId,accountId;
    ApiClient apiClient;
    AppInfo appInfo;
    CountDownTimer timeoutTimer;
    /**
     * Countdown length in milliseconds. The 30000 default (30 s) is used only when no view count
     * is stored.
     */
    int timeoutMillis=30000;
    /**
     * Set when the countdown is created, and checked by onStop before it cancels.
     */
    private boolean timerRunning=false;
    private boolean resumed=true;
    /**
     * Parallel lists: entry i of requestKeys is the name for entry i of requestValues. They are
     * fields of the activity, not of the task, and SubmitTask appends to them.
     */
    ArrayList<String> requestKeys= new ArrayList<>();
    ArrayList<String> requestValues= new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        appContext = this;
        appInfo = new AppInfo();
        adliLayout = findViewById(R.id.adli);
        viewUpadsLayout = findViewById(R.id.viewupads);
        networkChecker = new NetworkChecker(appContext);
        settings = new AppPreferences(appContext);
        apiClient = new ApiClient(appContext);
        accountId=settings.getAccountId();
        baseUrl = settings.getBaseUrl();
        memberId=settings.getUserId();
        // The token joins a static prefix, the member id, a static key part and the stored user
        // token, in that order.
        requestToken=TransactionActivity.prefixKey+memberId+MyTeamActivity.keyPart+ settings.getUserToken() ;
        // time set in sec
        if (settings.getViewCount()!=null)
        {
            // The stored value is in seconds, so "20" gives 20 * 1000 = 20000 ms. It must be a
            // whole-number string, or parseInt throws NumberFormatException.
            timeoutMillis = Integer.parseInt (settings.getViewCount());
            timeoutMillis=timeoutMillis*1000;
        }

        // The lower banner is added before the upper one. Each goes into its own layout, so the
        // order only affects when each request starts.
        if (networkChecker.isNetworkAvailable())
        {
            loadLowerAd();
            loadUpperAd();

        }
        // Runs whether or not the ads were loaded, so the report is still sent after the countdown
        // with no network at creation.
        startTimeout();

        // the ad views only exist when the network was available
        if (upAdView == null)
            return;

        // Each override here and in the lower listener only calls the AdListener default, so ad
        // events do not change the countdown or the report.
        upAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication()
            {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();
            }
        });

        adliAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication()
            {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();
            }
        });

    }

    /**
     * Ticks every 1000 ms with an empty onTick; only onFinish matters. If the activity is already
     * finishing when time runs out, nothing is sent. Any exception while starting the task is
     * swallowed.
     */
    private void startTimeout()
    {
        timerRunning = true;
        timeoutTimer = new CountDownTimer(timeoutMillis, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    if (!SeeActivity.this.isFinishing())
                    {
                        new SubmitTask().execute();
                    }
                } catch (Exception e) {}
            }
        }.start();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only records the state. The countdown cancelled in onStop is not started again, so
        // coming back to the screen does not lead to a report.
        resumed=true;
    }
    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here stops onFinish from sending SubmitTask after the user has left the
        // screen.
        resumed=false;
        try {
            if (timerRunning&&timeoutTimer!=null)
            timeoutTimer.cancel();
        } catch (Exception e) {}
    }

    /**
     * Builds a standard banner with the banner ad code saved by the splash screen's config
     * request. It registers a test device on the request, loads it, and adds it at wrap-content
     * size to the viewupads layout.
     */
    public void loadUpperAd() {
        upAdView = new AdView(appContext);
        upAdView.setAdSize(AdSize.BANNER);
        upAdView.setAdUnitId(settings.getBannerAdCode());
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        upAdView.loadAd(adRequest.build());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewUpadsLayout.addView(upAdView, layoutParams);
    }

    /**
     * Same as loadUpperAd, but the banner goes into the adli layout.
     */
    public void loadLowerAd() {
        adliAdView = new AdView(appContext);
        adliAdView.setAdSize(AdSize.BANNER);
        adliAdView.setAdUnitId(settings.getBannerAdCode());
        AdRequest.Builder adRequest1 = new AdRequest.Builder();
        adRequest1.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        adliAdView.loadAd(adRequest1.build());

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adliLayout.addView(adliAdView, layoutParams1);
    }
    /**
     * Sends the view record on a background thread. response stays "" when the request returns an
     * empty string, and onPostExecute treats that like null.
     */
    public class SubmitTask extends AsyncTask<Void, Void, Void>
    {
        String response = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Encoded on the background thread each time the task runs, from the token built in
            // onCreate.
            String token = AppPreferences.encode(requestToken);
            // Eight name/value pairs are appended in this order: member, status "0", account, type
            // "1", device id, empty remark, empty reference, and token. Because the lists belong
            // to the activity, a second run would append after the first set.
            requestKeys.add(ApiKeys.PARAM_MEMBER_ID);
            requestValues.add(memberId);

            requestKeys.add(ApiKeys.PARAM_STATUS);
            requestValues.add("0");

            requestKeys.add(ApiKeys.PARAM_ACCOUNT_ID);
            requestValues.add(accountId);

            requestKeys.add(ApiKeys.PARAM_TYPE);
            requestValues.add("1");

            requestKeys.add(ApiKeys.PARAM_DEVICE_ID);
            requestValues.add(settings.getDeviceId());

            requestKeys.add(ApiKeys.PARAM_REMARK);
            requestValues.add("");

            requestKeys.add(ApiKeys.PARAM_REFERENCE);
            requestValues.add("");

            requestKeys.add(ApiKeys.PARAM_TOKEN);
            requestValues.add(token);
            // Posts to the base URL plus the view path, along with the app info and the random
            // value that the splash screen stored.
            response = apiClient.request(baseUrl+ApiKeys.VIEW_URL_PATH, requestKeys, requestValues, appInfo.getInfo(appContext), settings.getRandomValue());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            try
            {
                // When response is null or empty, nothing is shown and the activity stays open
                // with its countdown already spent.
                if (!SeeActivity.this.isFinishing())
                {
                    if (response!=null)
                    {
                        if (!response.equalsIgnoreCase(""))
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                // Any casing of "True" counts as success.
                                boolean success = jsonObject.getString("Success").equalsIgnoreCase("True");
                                if (success)
                                {

                                    settings.setTotalCount(jsonObject.getString("total_cnt"));
                                }
                                else
                                {
                                    Toast.makeText(appContext, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {}
                            // This sits after the JSON try, so a malformed or incomplete reply
                            // still closes the activity, but only when the reply was not empty.
                            finish();
                        }
                    }
                }
            } catch (Exception e) {}
        }
    }
}
