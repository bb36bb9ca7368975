/*
 * Shows the user's current balance and sends a recharge request for an entered amount, with banner
 * ads above and below. onCreate builds userKey from the stored user id and token, and starts
 * BalanceTask when online to fill the balance view. The submit button reads the amount and starts
 * RechargeTask. Both tasks encode userKey into the shared encodedKey field before sending. After a
 * recharge, the balance is reloaded on success or on a parse error, while a server-reported
 * failure only clears the input.
 */
package resto.reelec.tricity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class TransactionActivity extends AppCompatActivity {
    Context context;
    EditText amountInput;
    TextView balanceView,submitButton;
    LinearLayout topAdContainer, bottomAdContainer;

    NetworkChecker networkChecker;
    AppPreferences appPrefs;
    ApiClient apiClient;
    AppInfo deviceInfo;

    /**
     * amount is set by the click handler on the main thread and read later by RechargeTask on its
     * background thread.
     */
    String userId,userKey,amount,transactionToken;
    String encodedKey, baseUrl;

    /**
     * Also read by TouchACtivity as the first part of its session key.
     */
    public  static String prefixKey="electrire";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        context=this;

        //Initialize objects
        deviceInfo=new AppInfo();
        networkChecker = new NetworkChecker(this);
        appPrefs =new AppPreferences(this);
        apiClient=new ApiClient(this);
        baseUrl=appPrefs.getBaseUrl();

        //binding views
        topAdContainer =findViewById(R.id.requpads);
        bottomAdContainer =findViewById(R.id.reqbottomads);
        balanceView=findViewById(R.id.totalamnt);
        amountInput=findViewById(R.id.reqrecharge);
        submitButton=findViewById(R.id.reqsubmit);


        userId=appPrefs.getUserId();
        // The plain concatenation of user id and token. Each task encodes it just before sending.
        userKey=userId+appPrefs.getUserToken();
        // Read once at creation and sent with every recharge from this screen.
        transactionToken=appPrefs.getTransactionToken();



        // The balance is loaded once on open. If offline, it is only loaded later after a
        // recharge.
        if (networkChecker.isNetworkAvailable())
        {
            new BalanceTask().execute();
        } else {

            Toast.makeText(this, "network is not available", Toast.LENGTH_LONG).show();
        }

        /**** event handling ****/

        /******send order task********/
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount=amountInput.getText().toString();

                // Only an empty field is rejected here. Any other text is sent as typed.
                if(amount.isEmpty())
                {
                    Toast.makeText(TransactionActivity.this,"Enter Valid Amount",Toast.LENGTH_LONG).show();
                }
                else {
                    if (networkChecker.isNetworkAvailable())
                    {
                        new RechargeTask().execute();
                    } else {

                        Toast.makeText(TransactionActivity.this, "network is not available", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        /***** admob banner ad implementation handling ******/
        if (networkChecker.isNetworkAvailable()) {
            /**ads  **/

            AdView adViewTop = new AdView(this);
            // Ads are built only when online at creation. Here the AdViews are locals with no
            // listeners attached.
            adViewTop.setAdSize(AdSize.BANNER);
            adViewTop.setAdUnitId(appPrefs.getBannerAdCode());

            AdRequest.Builder adRequest = new AdRequest.Builder();


            adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

            adViewTop.loadAd(adRequest.build());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            topAdContainer.addView(adViewTop, params);



            AdView adViewBottom = new AdView(this);
            adViewBottom.setAdSize(AdSize.BANNER);
            adViewBottom.setAdUnitId(appPrefs.getBannerAdCode());

            AdRequest.Builder adRequest1 = new AdRequest.Builder();


            adRequest1.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

            adViewBottom.loadAd(adRequest1.build());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomAdContainer.addView(adViewBottom, params1);
        }


    }

    /******balance task******/
    public class BalanceTask extends AsyncTask<Void, Void, Void> {
        String response="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            //adding the request parameters as key and value pairs
            ArrayList<String> paramNames,paramValues;
            // New local lists on each run, so repeated BalanceTask runs never add to earlier
            // parameters.
            paramNames =new ArrayList<>();paramValues =new ArrayList<>();

            // Writes the shared field that RechargeTask also overwrites. Each task sets it before
            // reading it.
            TransactionActivity.this.encodedKey= AppPreferences.encode(userKey);

            paramNames.add(ApiKeys.BALANCE_USER_ID);
            paramValues.add(userId);
            paramNames.add(ApiKeys.ENCODED_KEY);
            paramValues.add(encodedKey);


            response = apiClient.request(baseUrl +ApiKeys.BALANCE_URL,paramNames,paramValues,deviceInfo.getInfo(context),appPrefs.getRandomValue());
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try{
                if (response != null && !response.equalsIgnoreCase("")) {


                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Success").equalsIgnoreCase("true"))
                    {
                        // The balance comes from Data.current_balance and is shown exactly as the
                        // server sends it.
                        JSONObject jsonObject2=jsonObject.getJSONObject("Data");
                        balanceView.setText(jsonObject2.getString("current_balance"));
                    } else {

                        // Balance failures use the Message key, while RechargeTask reads Msg.
                        Toast.makeText(TransactionActivity.this, "" + jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e)
            {
                Toast.makeText(TransactionActivity.this, "Something wrong", Toast.LENGTH_LONG).show();
            }
        }

    }

    /******recharge task******/
    public class RechargeTask extends AsyncTask<Void, Void, Void> {
        String response="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            //adding the request parameters as key and value pairs
            ArrayList<String> paramNames,paramValues;
            paramNames =new ArrayList<>();paramValues =new ArrayList<>();
            TransactionActivity.this.encodedKey=AppPreferences.encode(userKey);

            paramNames.add(ApiKeys.RECHARGE_USER_ID);paramValues.add(userId);
            // Fixed type value, sent together with the token read at creation and the amount
            // captured at click time.
            paramNames.add(ApiKeys.RECHARGE_TYPE);paramValues.add("1");
            paramNames.add(ApiKeys.RECHARGE_TOKEN);paramValues.add(transactionToken);
            paramNames.add(ApiKeys.RECHARGE_AMOUNT);paramValues.add(amount);
            paramNames.add(ApiKeys.ENCODED_KEY);paramValues.add(encodedKey);


            // The response string is kept for onPostExecute on the main thread.
            response = apiClient.request(baseUrl +ApiKeys.RECHARGE_URL,paramNames,paramValues,deviceInfo.getInfo(context),appPrefs.getRandomValue());

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if (response != null && !response.equalsIgnoreCase("")) {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Success").equalsIgnoreCase("true")) {
                        // On success the server's Msg is shown, the balance is refreshed and the
                        // input is cleared.
                        Toast.makeText(TransactionActivity.this, "" + jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();

                        new BalanceTask().execute();
                        amountInput.setText("");

                    } else {

                        Toast.makeText(TransactionActivity.this, "" + jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                        // A server-reported failure clears the input but does not reload the
                        // balance.
                        amountInput.setText("");
                    }
                }
            } catch (Exception e) {
                Toast.makeText(TransactionActivity.this, "Something wrong", Toast.LENGTH_LONG).show();
                // After a parse error the balance is still reloaded, so the shown value reflects
                // whatever the server now holds.
                new BalanceTask().execute();
            }

        }

    }


}
