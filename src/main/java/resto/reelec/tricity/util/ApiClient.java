/*
 * Sends one form-encoded POST and returns the body as text. request builds the form from two
 * parallel lists, opens the connection with 15-second timeouts and two extra headers, writes the
 * form and reads the reply. Any exception, or an HTTP status of 400 or above, gives null, so
 * callers test only for null. The connection is always closed in finally. The network calls would
 * throw on the main thread, so callers use background tasks.
 */
package resto.reelec.tricity.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Posts requests to the app's API server. Called from background threads only.
 */
public class ApiClient
{
    /**
     * Used only to put the package name into the failure log.
     */
    private final Context context;

    public ApiClient(Context context)
    {
        this.context = context;
    }

    /**
     * Posts the names and values (parallel lists) as a form to url, with the device info and the
     * random value as two headers. Returns the reply's body, or null when the request fails.
     */
    public String request(String url, ArrayList<String> names, ArrayList<String> values, String info, String random)
    {
        HttpURLConnection connection = null;
        try
        {
            StringBuilder form = new StringBuilder();
            // The names list sets the count. A shorter values list throws
            // IndexOutOfBoundsException, which the catch turns into null.
            for (int i = 0; i < names.size(); i++)
            {
                if (i > 0) form.append('&');
                // Both parts are URL-encoded; for example, names mobile and password with values
                // "98 76" and "a&b" give "mobile=98+76&password=a%26b".
                form.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode(values.get(i) == null ? "" : values.get(i), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A connect or read that exceeds 15 s throws SocketTimeoutException, which the catch
            // turns into null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Device-Info", info == null ? "" : info);
            connection.setRequestProperty("Random-Value", random == null ? "" : random);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A 4xx or 5xx reply gives null without reading the error body, so the caller cannot
            // see the server's error text.
            if (connection.getResponseCode() >= 400) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream())
            {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        }
        catch (Exception e)
        {
            Log.w("ApiClient", context.getPackageName() + ": request to " + url + " failed: " + e);
            return null;
        }
        finally
        {
            // Runs on success and on failure alike, and is skipped only when the URL failed before
            // a connection existed.
            if (connection != null) connection.disconnect();
        }
    }
}
