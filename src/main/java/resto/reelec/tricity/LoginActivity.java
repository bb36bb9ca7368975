/*
 * Signs the user in and keeps the session that the other screens read. A tap on the login button
 * checks the two fields and the network, then runs LoginTask. LoginTask posts the mobile number,
 * the password, the saved device id and an encoded key to the login path of the saved base URL. It
 * then parses the JSON reply on the main thread. When the reply reports success, five user values
 * go to AppPreferences, the logged-in flag is set last, MainActivity starts and this screen
 * finishes; otherwise the server's Message is toasted.
 */
package resto.reelec.tricity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

import resto.reelec.tricity.util.ApiClient;
import resto.reelec.tricity.util.ApiKeys;
import resto.reelec.tricity.util.AppInfo;
import resto.reelec.tricity.util.AppPreferences;
import resto.reelec.tricity.util.NetworkChecker;

/**
 * Logs the user in with a mobile number and a password, saves the values that the other screens
 * read, then opens the main screen.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Kept so that the click listener and LoginTask, which are inner classes, can show toasts and
     * start activities without naming LoginActivity.this.
     */
    Context context;
    EditText mobileInput, passwordInput;
    NetworkChecker networkChecker;
    AppPreferences appPrefs;
    ApiClient apiClient;
    AppInfo deviceInfo;
    /**
     * Set on the main thread when the button is tapped, and read afterwards by LoginTask on its
     * background thread, so each run sends the values from the tap that started it.
     */
    String mobile, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context=this;

        // All four helpers are built before the button listener exists, so a tap always finds them
        // ready.
        deviceInfo=new AppInfo();
        networkChecker=new NetworkChecker(this);
        appPrefs=new AppPreferences(this);
        apiClient=new ApiClient(this);

        mobileInput=findViewById(R.id.mobile);
        passwordInput=findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile number is trimmed; the password is sent exactly as typed, spaces
                // included.
                mobile=mobileInput.getText().toString().trim();
                password=passwordInput.getText().toString();
                // The empty-field check comes before the network check, so with no network and an
                // empty field the user sees the field message.
                if (mobile.isEmpty() || password.isEmpty()) {
                    Toast.makeText(context, "Enter mobile number and password", Toast.LENGTH_LONG).show();
                } else if (networkChecker.isNetworkAvailable()) {
                    // A new task is made on each tap because an AsyncTask instance can execute
                    // only once; two quick taps send two requests.
                    new LoginTask().execute();
                } else {
                    Toast.makeText(context, "network is not available", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public class LoginTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written by doInBackground and read by onPostExecute on the main thread. ApiClient
         * returns null on any failure, and onPostExecute treats null the same as empty.
         */
        String response="";

        @Override
        protected Void doInBackground(Void... params) {
            // Parallel lists: the name at index i goes with the value at index i, and this order
            // is the order of the fields in the posted form.
            ArrayList<String> paramNames=new ArrayList<>(), paramValues=new ArrayList<>();
            paramNames.add(ApiKeys.LOGIN_MOBILE);paramValues.add(mobile);
            paramNames.add(ApiKeys.LOGIN_PASSWORD);paramValues.add(password);
            // A device id that was never saved reads as null, and ApiClient sends a null value as
            // an empty field.
            paramNames.add(ApiKeys.PARAM_DEVICE_ID);paramValues.add(appPrefs.getDeviceId());
            // The key is Base64 of MoreAppActivity.loginKey followed by the mobile number; for
            // example, if that joined text were "ab", the field would be "YWI=".
            paramNames.add(ApiKeys.ENCODED_KEY);paramValues.add(AppPreferences.encode(MoreAppActivity.loginKey+mobile));

            // The URL is the saved base URL plus "/api/login". If no base URL was saved, the
            // concatenation gives "null/api/login", which has no protocol, so ApiClient fails on
            // it and returns null.
            response = apiClient.request(appPrefs.getBaseUrl()+ApiKeys.LOGIN_URL,paramNames,paramValues,deviceInfo.getInfo(context),appPrefs.getRandomValue());
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Covers both a failed request (null) and an empty body, before any JSON parsing.
                if (response == null || response.isEmpty()) {
                    Toast.makeText(context, "Something wrong", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject jsonObject = new JSONObject(response);
                // getString turns a JSON boolean true into "true", so the server may send Success
                // as a boolean or as text in any letter case.
                if (jsonObject.getString("Success").equalsIgnoreCase("true")) {
                    JSONObject data = jsonObject.getJSONObject("Data");
                    // Each getString throws when its field is missing. A partial Data object
                    // therefore saves the fields before the missing one, then goes to the catch
                    // without setting the logged-in flag.
                    appPrefs.setUserId(data.getString("user_id"));
                    appPrefs.setUserToken(data.getString("user_token"));
                    appPrefs.setAccountId(data.getString("account_id"));
                    appPrefs.setReferenceId(data.getString("reference_id"));
                    appPrefs.setTransactionToken(data.getString("transaction_token"));
                    // Set only after all five values are saved, so the flag is true only when a
                    // full set is stored.
                    appPrefs.setLoggedIn(true);
                    startActivity(new Intent(context, MainActivity.class));
                    // Finishing after the start keeps the login screen out of the back stack.
                    finish();
                } else {
                    // A missing Message field throws here and ends in the catch below, which shows
                    // nothing and leaves the screen open.
                    Toast.makeText(context, "" + jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    }
}
