/*
 * Launch screen that works out the server base URL, collects device identifiers, fetches remote
 * settings and then routes the user. onCreate reads five values from the native library into
 * static fields. decodeKey Base64-decodes one of them and decryptKey decrypts the result with
 * another, storing the base URL. checkPermissions, or onRequestPermissionsResult after a prompt,
 * calls collectDeviceIds. That method saves the IMEI and subscriber values and, when the network
 * is up, starts FetchConfigTask. The task stores the config and ad codes in AppPreferences. One
 * second after it completes, it opens MainActivity or LoginActivity, or offers an update when the
 * server's version differs from the installed one.
 */
package resto.reelec.tricity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import com.cipher.util.TextCipher;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import resto.reelec.tricity.util.ApiClient;
import resto.reelec.tricity.util.ApiKeys;
import resto.reelec.tricity.util.AppInfo;
import resto.reelec.tricity.util.AppPreferences;
import resto.reelec.tricity.util.LaunchTracker;
import resto.reelec.tricity.util.NetworkChecker;

public class SplashScreenActivity extends AppCompatActivity
{
    /**
     * Delay in ms between the config result and navigation.
     */
    private static int splashDelay =1000;

    AppPreferences settings;
    NetworkChecker networkChecker;
    Context appContext;
    LaunchTracker launchTracker;
    ApiClient apiClient;
    AppInfo appInfo;
    /**
     * Built in onCreate from two string resources plus a fixed suffix, and sent encoded by
     * FetchConfigTask.
     */
    String numberTag;


    String baseUrl;
    String decodedKey;
    /**
     * Filled from the native methods in onCreate. They are static, so they belong to the class,
     * not to one screen instance.
     */
    public static String functionValue="";
    public static String gardValue="";
    public static String skmainValue="";
    public static String asperValue="";
    public static String randomValue="";

    /**
     * Decodes gardValue with the default Base64 flags and reads the bytes as UTF-8 into
     * decodedKey, which decryptKey then uses. Malformed Base64 makes Base64.decode throw
     * IllegalArgumentException; onCreate swallows it, so decryptKey is skipped.
     */
    public void decodeKey(){
        byte[] decode =  Base64.decode(gardValue,Base64.DEFAULT);
        try {
            decodedKey = new String(decode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * From Lollipop on, device ids are read only when both phone-state and storage permissions are
     * held; otherwise both are requested under code 1001, which onRequestPermissionsResult
     * handles. Below Lollipop they are read straight away. Either way, exceptions from
     * collectDeviceIds are printed and do not end the flow.
     */
    public void checkPermissions(){
        int hasReadPhonestate = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE);
        int hasWriteStorage = ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (hasReadPhonestate == PackageManager.PERMISSION_GRANTED && hasWriteStorage == PackageManager.PERMISSION_GRANTED)
            {
                try{
                collectDeviceIds();
                }catch(Exception e){e.printStackTrace();}
            } else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
            }
        }
        else
        {
            try{
                collectDeviceIds();
            }catch(Exception e){e.printStackTrace();}
        }

    }

    /**
     * Decrypts decodedKey with functionValue and stores the result as the base URL. If decryption
     * throws GeneralSecurityException, whatever baseUrl already held is stored instead,
     * which is null on the first call.
     */
    public void decryptKey(){

        try {
            baseUrl = TextCipher.decrypt(decodedKey,functionValue);
        } catch (GeneralSecurityException e) {
        }
        settings.setBaseUrl(baseUrl);
    }

    /**
     * Backed by the library loaded in the static block below. Calling one before that load would
     * throw UnsatisfiedLinkError.
     */
    public native String function();
    public native String gard();
    public native String asper();
    public native String skmain();
    public native String random();
    static {
        // Runs once when the class is initialized, which is before onCreate can call the native
        // methods.
        System.loadLibrary("ndktest");
    }
    /**
     * Saves the first and second device ids and a subscriber id in AppPreferences. Only after that
     * does it start the config fetch when the network is up. On Marshmallow and later it stops
     * without fetching anything if phone-state permission is missing, and the splash screen then
     * stays as it is.
     */
    public void collectDeviceIds() {
        String subscrId="";
        String deviceId0 ="" ;
        String deviceId1 = "";
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            else {
                // With two SIM slots, each slot's id is read separately.
                if(telephonyManager.getPhoneCount()==2){
                    deviceId0 = telephonyManager.getDeviceId( 0);
                    deviceId1 = telephonyManager.getDeviceId(1);
                    subscrId = telephonyManager.getSubscriberId();
                    // Appending "" turns a null id into the text "null" rather than storing null.
                    settings.setDeviceId(deviceId0 + "");
                    settings.setSecondDeviceId(deviceId1 + "");
                    // When no subscriber id is available, the first device id is stored in its
                    // place.
                    if (subscrId == null) {
                        settings.setSubscriberId(deviceId0 + "");
                    } else {
                        settings.setSubscriberId(subscrId + "");
                    }
                }else {
                    // With one slot, or below Marshmallow, the same id is read twice, so the first
                    // and second stored ids are equal.
                    deviceId0 = telephonyManager.getDeviceId();
                    deviceId1 = telephonyManager.getDeviceId();
                    subscrId = telephonyManager.getSubscriberId();
                    settings.setDeviceId(deviceId0 + "");
                    settings.setSecondDeviceId(deviceId1 + "");
                    if (subscrId == null) {
                        settings.setSubscriberId(deviceId0 + "");
                    } else {
                        settings.setSubscriberId(subscrId + "");
                    }
                }

            }
        }
        else{
                deviceId0 = telephonyManager.getDeviceId();
                deviceId1 = telephonyManager.getDeviceId();
                subscrId = telephonyManager.getSubscriberId();
                settings.setDeviceId(deviceId0 + "");
                settings.setSecondDeviceId(deviceId1 + "");
                if (subscrId == null) {
                    settings.setSubscriberId(deviceId0 + "");
                } else {
                    settings.setSubscriberId(subscrId + "");
                }
            }

        if (networkChecker.isNetworkAvailable())
        {
            // Started here and stopped in FetchConfigTask.onPostExecute, so both calls happen only
            // when the fetch actually runs.
            launchTracker.start();
            new FetchConfigTask().execute();
        }
        else
        {
            // There is no retry; with no network the splash stays open after the toast.
            Toast.makeText(SplashScreenActivity.this,"network is not available",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        appContext = this;
        settings = new AppPreferences(appContext);
        networkChecker = new NetworkChecker(appContext);
        launchTracker = new LaunchTracker(appContext);
        apiClient = new ApiClient(appContext);
        appInfo = new AppInfo();
        // getResources needs the activity to be created, so this is built here rather than in a
        // field initializer.
        numberTag=getResources().getString(R.string.az)+getResources().getString(R.string.nz)+"numbr";

        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The native values must be read before decodeKey and decryptKey, which use gardValue and
        // functionValue.
        functionValue=function();
        gardValue=gard();
        skmainValue=skmain();
        asperValue=asper();
        randomValue=random();
        // Saved so that ApiClient requests here and in other screens can read it through
        // getRandomValue.
        settings.setRandomValue(randomValue);
        // Both steps share one try. If decodeKey throws, decryptKey does not run and the stored
        // base URL keeps its earlier value, while the baseUrl field used by FetchConfigTask stays
        // null.
        try{
            decodeKey();
            decryptKey();
        }catch(Exception e){}
        // This must come after decryptKey, because it can start FetchConfigTask, which uses
        // baseUrl.
        checkPermissions();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-reads the actual permission state instead of grantResults. If either permission is
        // still denied, the request is made again while the system would still prompt for one;
        // else the device identifiers are read with what was granted.
        if (requestCode==1001){
            int hasReadPhonestate = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE);
            int hasWriteStorage = ContextCompat.checkSelfPermission(appContext,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (hasReadPhonestate == PackageManager.PERMISSION_GRANTED&&hasWriteStorage == PackageManager.PERMISSION_GRANTED)
                {
                    try{
                    collectDeviceIds();
                    }catch(Exception e){e.printStackTrace();}
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                } else
                {
                    try{
                    collectDeviceIds();
                    }catch(Exception e){e.printStackTrace();}
                }
            }
            else
            {
                collectDeviceIds();
            }
        }
    }

    /**
     * Fetches remote settings in the background and then routes the user after splashDelay.
     * response holds the raw reply for both phases.
     */
    public class FetchConfigTask extends AsyncTask<Void, Void, Void>
    {
        String response = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {

            ArrayList<String> requestKeys = new ArrayList();
            ArrayList<String> requestValues = new ArrayList();

            // The phone number is not sent here; the tag built in onCreate is encoded and sent as
            // the number parameter.
            String numberValue=AppPreferences.encode(numberTag);

            requestKeys.add(ApiKeys.PARAM_NUMBER);
            requestValues.add(numberValue);
            // Uses baseUrl directly rather than the copy saved in preferences.
            response = apiClient.request(baseUrl+ApiKeys.CONFIG_URL_PATH, requestKeys, requestValues, appInfo.getInfo(appContext), settings.getRandomValue());

            try
            {
                if (response!=null)
                {
                    if (!response.equalsIgnoreCase(""))
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any casing of "true" counts as success, the same test onPostExecute
                        // applies.
                        boolean success = jsonObject.getString("Success").equalsIgnoreCase("true");
                        if (success)
                        {
                            // Each getString throws JSONException when its key is missing, and the
                            // catch below swallows it. Values stored before the missing key stay
                            // saved and the rest are skipped.
                            settings.setInactiveAll(jsonObject.getString("inactive_all"));//setting inactive all
                            settings.setTop(jsonObject.getString("top"));//setting top
                            settings.setBottom(jsonObject.getString("bottom"));//setting bottom
                            settings.setChangeType(jsonObject.getString("change_type"));//setting change type
                            settings.setHideLink(jsonObject.getString("hide_link"));//setting hidelink
                            settings.setHideSubscribeLink(jsonObject.getString("hide_subscriblink"));//setting hide_subscription link
                            settings.setMagicNumber(jsonObject.getString("megic_number"));//setting magic number
                            settings.setSubscribeLink(jsonObject.getString("sabscriblink"));//setting subscription link
                            settings.setVersion(jsonObject.getString("Version"));//setting version
                            settings.setViewCount(jsonObject.getString("view_cnt"));//setting view_cnt
                            settings.setViewClick(jsonObject.getString("view_click"));//setting view_click
                            settings.setDate(jsonObject.getString("Date"));//setting date
                            settings.setLink(jsonObject.getString("link"));//setting link
                            settings.setPrivacyPolicyLink(jsonObject.getString("privacy_policy_link"));//setting privacy policy link

                            // For each entry whose ads_title matches "Interstial" or "Banner" in
                            // any casing, its type id, ad id and code are stored; any other title
                            // is ignored. If two entries share a title, the later one overwrites
                            // the earlier.
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                if (jo.getString("ads_title").equalsIgnoreCase("Interstial"))
                                {
                                    settings.setInterstitialTypeId(jo.getString("type_id"));
                                    settings.setInterstitialAdId(jo.getString("ads_id"));
                                    settings.setInterstitialAdCode(jo.getString("ads_code"));
                                }
                                else if (jo.getString("ads_title").equalsIgnoreCase("Banner"))
                                {
                                    settings.setBannerTypeId(jo.getString("type_id"));
                                    settings.setBannerAdId(jo.getString("ads_id"));
                                    settings.setBannerAdCode(jo.getString("ads_code"));
                                }
                            }
                        }
                        else
                        {
                            // toasts can only be shown from the UI thread
                            final String message = ""+jsonObject.getString("Message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SplashScreenActivity.this,message,Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }

            // Nothing is returned; onPostExecute reads the reply from the response field instead.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stopped before the delay, so the tracked span ends when the request finishes, not
            // when navigation happens.
            launchTracker.stop();
            // onPostExecute runs on the main thread, so this Handler posts the routing back to it
            // after splashDelay (1000 ms).
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    String versionName="";
                    try{
                    // Stays "" when the package lookup fails, and then no server version can
                    // match, so the update dialog is shown.
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    }catch(Exception e){}
                    if (response!=null)
                    {
                        if (!response.equalsIgnoreCase(""))
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                // The reply is parsed again here. If Success is false, nothing
                                // happens in this block; the server's message was already shown
                                // from doInBackground, and the splash stays open.
                                boolean success = jsonObject.getString("Success").equalsIgnoreCase("True");
                                if (success)
                                {
                                    // Compared ignoring case. For example, server "2.1" with
                                    // installed "2.1" routes onward, while server "2.2" with
                                    // installed "2.1" opens the update dialog.
                                    boolean sameVersion=jsonObject.getString("Version").equalsIgnoreCase(versionName);
                                    if (sameVersion)
                                    {
                                        // Logged-in users go to MainActivity and everyone else to
                                        // LoginActivity. Either way the splash is then finished,
                                        // so Back does not return to it.
                                        if (settings.isLoggedIn())
                                        {
                                            Intent intent = new Intent(SplashScreenActivity.this,MainActivity.class);
                                            startActivity(intent);

                                        }
                                        else
                                        {
                                            Intent intent = new Intent(SplashScreenActivity.this,LoginActivity.class);
                                            startActivity(intent);

                                        }
                                        finish();
                                    }
                                    else
                                    {
                                        // appContext is this activity, which the dialog builder
                                        // needs. The dialog gives no result back to the flow; only
                                        // Later finishes the splash.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                        builder.setTitle("Updated app available!")
                                                .setMessage("Want to update app?")
                                                .setPositiveButton("Update", new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        final String packageName = getPackageName();
                                                        try {
                                                            // Tries the store app's market link first. When no
                                                            // activity handles it, it falls back to the same
                                                            // package's page on the store website.
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                                        } catch (ActivityNotFoundException e) {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                                        }
                                                    }
                                                })
                                                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();

                                    }
                                }

                            }
                            catch (Exception e)
                            {
                                // A reply that is not valid JSON or has no Success or Version key
                                // shows this generic toast, and the splash stays open.
                                Toast.makeText(SplashScreenActivity.this,"Something wrong",Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                       {
                           // An empty reply, for example when the request failed, ends here
                           // without navigation.
                           Toast.makeText(SplashScreenActivity.this,"Something wrong",Toast.LENGTH_LONG).show();
                       }
                    }
                    else
                    {
                        Toast.makeText(SplashScreenActivity.this,"Something wrong",Toast.LENGTH_LONG).show();
                    }

                }
            }, splashDelay);
        }
    }
}
