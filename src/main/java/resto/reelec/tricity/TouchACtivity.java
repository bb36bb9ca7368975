/*
 * Shows two banner ads and a blinking prompt, and submits a task record once an ad has been opened
 * and a countdown has run to its end. onCreate builds a session key from static parts in
 * TransactionActivity and MyTeamActivity plus the stored user id and token, and reads the
 * countdown length from preferences. The first onAdOpened from either banner starts the single
 * countdown, and the timerStarted flag blocks any second one. An onAdClosed before the countdown
 * ends cancels it for good. When the countdown finishes, SubmitTask posts the record and then
 * shows a non-cancelable dialog whose button ends the activity.
 */
package resto.reelec.tricity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONObject;

import resto.reelec.tricity.util.ApiClient;
import resto.reelec.tricity.util.ApiKeys;
import resto.reelec.tricity.util.AppInfo;
import resto.reelec.tricity.util.AppPreferences;
import resto.reelec.tricity.util.NetworkChecker;

public class TouchACtivity extends AppCompatActivity {
    private LinearLayout adContainer;
    private LinearLayout adContainerUp;
    //declare ads
    AdView adViewTop;
    AdView adViewBottom;

    TextView blinkText;

    private Context context;
    /**
     * Null until the first ad opening. onBackPressed cancels it and sets it back to null.
     */
    private CountDownTimer countdownTimer;
    private AppPreferences appPrefs;
    private NetworkChecker networkChecker;
    AppInfo deviceInfo;
    ApiClient apiClient;
    /**
     * Filled only by SubmitTask. Because at most one countdown can finish per activity instance,
     * they are filled once per screen.
     */
    ArrayList<String> paramNames =new ArrayList<>();
    ArrayList<String> paramValues =new ArrayList<>();
    String userId,sessionKey,baseUrl;


    /**
     * Milliseconds. Starts at 30000 (30 s) and is replaced by the stored seconds multiplied by
     * 1000.
     */
    int timerDuration = 30000;
    private int defaultDuration = 30000;
    /**
     * Set to true once and never reset, so at most one countdown runs per activity instance, even
     * after it is cancelled.
     */
    private boolean timerStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click);
        context=this;

        //Initialize objects
        deviceInfo=new AppInfo();

        //binding view
        adContainer=findViewById(R.id.clickadli);
        adContainerUp=findViewById(R.id.clickadliup);
        blinkText=findViewById(R.id.tv);
        startBlinking();

        //initialize object
        networkChecker = new NetworkChecker(this);
        appPrefs =new AppPreferences(this);
        apiClient=new ApiClient(this);
        baseUrl=appPrefs.getBaseUrl();
        userId=appPrefs.getUserId();
        // The key is built from the prefix, the user id, keyPart and the token, in that order.
        // SubmitTask encodes it before sending.
        sessionKey=TransactionActivity.prefixKey+userId+MyTeamActivity.keyPart+appPrefs.getUserToken();
        // The preference holds whole seconds as text. For example, "45" becomes 45 * 1000 = 45000
        // ms. When it is null, the 30 s default stays.
        if(appPrefs.getViewClick() != null){
            timerDuration = Integer.parseInt(appPrefs.getViewClick());
            timerDuration = timerDuration*1000;
        }



            // Offline at creation means neither AdView is created. Both listener blocks below are
            // then skipped, and the countdown can never start.
            if (networkChecker.isNetworkAvailable()) {
                /**ads  **/

                adViewTop = new AdView(this);
                adViewTop.setAdSize(AdSize.BANNER);
                // Both banners use the same ad unit code from preferences.
                adViewTop.setAdUnitId(appPrefs.getBannerAdCode());

                AdRequest.Builder adRequest = new AdRequest.Builder();


                // Marks one fixed device id as a test device for this request only.
                adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

                adViewTop.loadAd(adRequest.build());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // adViewTop goes into adContainer and adViewBottom into adContainerUp, whatever
                // their names suggest.
                adContainer.addView(adViewTop, params);



                adViewBottom = new AdView(this);
                adViewBottom.setAdSize(AdSize.BANNER);
                adViewBottom.setAdUnitId(appPrefs.getBannerAdCode());

                AdRequest.Builder adRequest1 = new AdRequest.Builder();


                adRequest1.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

                adViewBottom.loadAd(adRequest1.build());
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adContainerUp.addView(adViewBottom, params1);
            }
        //ads event listener
        if (adViewTop != null) {
        adViewTop.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad before the countdown ends cancels it. timerStarted stays true, so
                // a later opening cannot restart it.
                if (countdownTimer != null ) {
                    try
                    {
                        countdownTimer.cancel();
                    }
                    catch (Exception e) {}
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                // Shared with the bottom banner's listener, so opening both ads still gives only
                // one countdown.
                if (!timerStarted) {
                    timerStarted = true;
                    startCountdown();
                }
            }
        });
        }

        //bottom ads event handling
        if (adViewBottom != null) {
        // Same handling as the top banner, so either banner can start or cancel the single shared
        // timer.
        adViewBottom.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (countdownTimer != null ) {
                    try
                    {
                        countdownTimer.cancel();
                    }
                    catch (Exception e) {}
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                if (!timerStarted) {
                    timerStarted = true;
                    startCountdown();
                }
            }
        });
        }

    }

    /**
     * Each call starts a thread that sleeps one second and then posts a toggle to the main-thread
     * Handler. That toggle calls startBlinking again, so the text flips every second in a
     * self-repeating chain.
     */
    private void startBlinking() {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {Thread.sleep(1000);}
                catch (Exception e) {}
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ends the chain once the activity is finishing, so no more threads or
                        // posts are made.
                        if (isFinishing()) return;
                        if (blinkText.getVisibility() == View.VISIBLE){
                            blinkText.setVisibility(View.INVISIBLE);
                        }
                        else{
                            blinkText.setVisibility(View.VISIBLE);
                        }
                        startBlinking();
                    }
                });
            }
        }).start();
    }

    private void startCountdown() {
         // The tick interval is 1000 ms but onTick does nothing. Only onFinish acts, after
         // timerDuration has passed.
         countdownTimer = new CountDownTimer(timerDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try
                {

                    // The network is checked again at finish time because it may have changed
                    // while the ad was open.
                    if(networkChecker.isNetworkAvailable())
                    {

                        Toast.makeText(context,"DONE...!",Toast.LENGTH_LONG).show();

                        new SubmitTask().execute();
                    }
                    else
                    {
                        Toast.makeText(TouchACtivity.this,"network is not available",Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e)     {
                }
            }
        }.start();
    }

    public  class SubmitTask extends AsyncTask<Void, Void, Void> {
        String response="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // This local shadows the field. The encoded session key is what is sent.
            String sessionKey=AppPreferences.encode(TouchACtivity.this.sessionKey);

            paramNames.add(ApiKeys.TASK_USER_ID);paramValues.add(userId);
            // Type, points and status are fixed literals sent with every submission, alongside the
            // stored reference id.
            paramNames.add(ApiKeys.TASK_TYPE);paramValues.add("2");
            paramNames.add(ApiKeys.TASK_POINTS);paramValues.add("6");
            paramNames.add(ApiKeys.TASK_STATUS);paramValues.add("1");
            paramNames.add(ApiKeys.TASK_REFERENCE);paramValues.add(appPrefs.getReferenceId());
            paramNames.add(ApiKeys.TASK_NOTE);paramValues.add("");
            paramNames.add(ApiKeys.TASK_REMARK);paramValues.add("");
            paramNames.add(ApiKeys.TASK_KEY);paramValues.add(sessionKey);


            // The parameters are sent together with the device info and a random value from
            // preferences. The result is kept for onPostExecute.
            response = apiClient.request(baseUrl +ApiKeys.SUBMIT_TASK_URL,paramNames,paramValues,deviceInfo.getInfo(context),appPrefs.getRandomValue());


            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                if (response != null && !response.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a non-success answer is shown. A success gives no toast.
                    if (!jsonObject.getString("Success").equalsIgnoreCase("true")) {

                        Toast.makeText(TouchACtivity.this, "" + jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                    }

                }

            } catch (Exception e) {

            }

            // The dialog follows any outcome, including an empty or unparsable response. It is
            // skipped only when the activity is already finishing, for example after back was
            // pressed.
            if (!isFinishing()) showDoneDialog();
        }

    }
    public void showDoneDialog(){

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custompopup);

        Button dialogButton = dialog.findViewById(R.id.done);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar is hidden before the dialog closes and the activity finishes.
                getSupportActionBar().hide();
                dialog.dismiss();
                finish();

            }


        });

        dialog.show();
        // This runs after show(), when the dialog window exists, so the custom layout's own
        // background shows through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes the dialog. Only the Done button does, and it
        // also finishes the activity.
        dialog.setCancelable(false);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling here keeps onFinish from submitting the task after the user has left.
        if (timerStarted) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        }
    }

}
