/*
 * Stores the app's values in one private SharedPreferences file. Every setter goes through put and
 * every getter through get, so all values are strings except the logged-in flag, and a value never
 * saved reads as null. The splash stores the config, LoginActivity stores the user's values, and
 * the task and wallet screens read them back. encode is the Base64 used for keys.
 */
package resto.reelec.tricity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The app's saved values: the config the splash fetches, the device ids and the logged-in user's
 * values. A value never saved reads as null.
 */
public class AppPreferences
{
    /**
     * The file "app_prefs" is shared by every instance made with any Context of the app, so a
     * value set through one instance reads back through another.
     */
    private final SharedPreferences prefs;

    public AppPreferences(Context context)
    {
        // MODE_PRIVATE limits the file to this app's user id.
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /** The protocol's encoding of keys and tokens: Base64 of the UTF-8 text, without line wraps. */
    public static String encode(String text)
    {
        // NO_WRAP stops the line break that Base64 otherwise adds every 76 characters, which would
        // end up inside a form field or header. For example, "ab" encodes to "YWI=". A null text
        // throws NullPointerException.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * apply updates the in-memory values at once and writes to disk later, so a read right after a
     * set already sees the new value.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }
    /**
     * With no default value, a key never written reads as null.
     */
    private String get(String key) { return prefs.getString(key, null); }

    public void setBaseUrl(String value) { put("base_url", value); }
    public String getBaseUrl() { return get("base_url"); }
    public void setRandomValue(String value) { put("random", value); }
    public String getRandomValue() { return get("random"); }
    public void setDeviceId(String value) { put("device_id", value); }
    public String getDeviceId() { return get("device_id"); }
    public void setSecondDeviceId(String value) { put("device_id2", value); }
    public void setSubscriberId(String value) { put("subscriber_id", value); }

    public void setInactiveAll(String value) { put("inactive_all", value); }
    public void setTop(String value) { put("top", value); }
    public void setBottom(String value) { put("bottom", value); }
    public void setChangeType(String value) { put("change_type", value); }
    public void setHideLink(String value) { put("hide_link", value); }
    public void setHideSubscribeLink(String value) { put("hide_subscriblink", value); }
    /**
     * The stored key strings must stay as they are: values saved under an old spelling read as
     * null after a change.
     */
    public void setMagicNumber(String value) { put("megic_number", value); }
    public void setSubscribeLink(String value) { put("sabscriblink", value); }
    public void setVersion(String value) { put("version", value); }
    public void setViewCount(String value) { put("view_cnt", value); }
    public String getViewCount() { return get("view_cnt"); }
    public void setViewClick(String value) { put("view_click", value); }
    public String getViewClick() { return get("view_click"); }
    public void setDate(String value) { put("date", value); }
    public void setLink(String value) { put("link", value); }
    public void setPrivacyPolicyLink(String value) { put("privacy_policy_link", value); }
    public void setInterstitialTypeId(String value) { put("interstitial_type_id", value); }
    public void setInterstitialAdId(String value) { put("interstitial_ad_id", value); }
    public void setInterstitialAdCode(String value) { put("interstitial_ad_code", value); }
    public void setBannerTypeId(String value) { put("banner_type_id", value); }
    public void setBannerAdId(String value) { put("banner_ad_id", value); }
    public void setBannerAdCode(String value) { put("banner_ad_code", value); }
    public String getBannerAdCode() { return get("banner_ad_code"); }

    public void setUserId(String value) { put("user_id", value); }
    public String getUserId() { return get("user_id"); }
    public void setUserToken(String value) { put("user_token", value); }
    public String getUserToken() { return get("user_token"); }
    public void setAccountId(String value) { put("account_id", value); }
    public String getAccountId() { return get("account_id"); }
    public void setReferenceId(String value) { put("reference_id", value); }
    public String getReferenceId() { return get("reference_id"); }
    public void setTransactionToken(String value) { put("transaction_token", value); }
    public String getTransactionToken() { return get("transaction_token"); }
    public void setTotalCount(String value) { put("total_cnt", value); }
    /**
     * The only boolean value; it reads false until a full login sets it.
     */
    public void setLoggedIn(boolean value) { prefs.edit().putBoolean("logged_in", value).apply(); }
    public boolean isLoggedIn() { return prefs.getBoolean("logged_in", false); }
}
