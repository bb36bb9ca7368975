/*
 * Builds a one-line text about the device and this app for the Device-Info header that ApiClient
 * sends.
 */
package resto.reelec.tricity.util;

import android.content.Context;
import android.os.Build;

/**
 * Describes the device and the installed app for the API's info header.
 */
public class AppInfo
{
    public String getInfo(Context context)
    {
        String version = "";
        try
        {
            // If the package lookup fails, the version stays empty and the line is still built.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e) {}
        // Five fields joined by ";", for example "maker;model;28;app.package;1.0"; a ";" inside a
        // maker or model name would shift the fields.
        return Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.SDK_INT + ";" + context.getPackageName() + ";" + version;
    }
}
