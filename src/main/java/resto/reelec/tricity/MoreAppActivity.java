/*
 * Shows a three-column grid of other apps fetched from the server, and opens an app's link when
 * its tile is tapped. onCreate reads the base URL from preferences and the app's display name from
 * resources, then starts MoreAppsTask if a network is available. The task posts the encoded app
 * name on a background thread, then on the main thread parses the JSON into Model entries held in
 * the apps field and binds them to the grid. The tap listener reads that same apps list, so
 * positions match whatever the last finished task produced.
 */
package resto.reelec.tricity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import resto.reelec.tricity.Model.Model;
import resto.reelec.tricity.a.MoreAppsAdapter;
import resto.reelec.tricity.util.ApiClient;
import resto.reelec.tricity.util.ApiKeys;
import resto.reelec.tricity.util.AppInfo;
import resto.reelec.tricity.util.AppPreferences;
import resto.reelec.tricity.util.NetworkChecker;
import resto.reelec.tricity.util.RecyclerTouchListener;

public class MoreAppActivity extends AppCompatActivity {
    public static String loginKey="oreelectrlogin";
    RecyclerView appList;
    Context context;
    NetworkChecker networkChecker;
    AppPreferences appPrefs;
    ApiClient apiClient;
    String baseUrl,packageName,appName;
    /**
     * Parallel request parameter lists: the name at index i pairs with the value at index i. Both
     * are recreated in onPreExecute for each task run.
     */
    ArrayList<String> paramNames,paramValues;
    /**
     * Null until the first MoreAppsTask finishes. After that it is replaced with a new list on
     * every run, even when the response fails.
     */
    ArrayList<Model> apps;
    AppInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        context=this;

        //Initialize objects
        deviceInfo=new AppInfo();

        //binding view
        appList=findViewById(R.id.morec);

        networkChecker=new NetworkChecker(context);
        appPrefs =new AppPreferences(context);
        apiClient=new ApiClient(context);

        // Only the endpoint path from ApiKeys is appended to this base URL when the request is
        // sent.
        baseUrl= appPrefs.getBaseUrl();

        packageName = getPackageName();
        appName = getResources().getString(R.string.one);

        // Without a network no task runs, so the grid never gets an adapter and stays empty.
        if (networkChecker.isNetworkAvailable()) {
            new MoreAppsTask().execute();
        } else {
            Toast.makeText(context, "network is not available", Toast.LENGTH_LONG).show();
        }


        appList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                try
                {
                    // position is an adapter index. It lines up with apps because the adapter in
                    // onPostExecute is built from the same list.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).getLink())));

                } catch ( ActivityNotFoundException anfe ) {
                    Toast.makeText(context, "no app can open this link", Toast.LENGTH_LONG).show();
                }

            }
        }));
    }


    public  class MoreAppsTask extends AsyncTask<Void, Void, Void>
    {
        String response="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fresh lists mean each run starts with no leftover parameters.
            paramNames =new ArrayList<>();paramValues =new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // This local shadows the field. The encoded form of the display name is what gets
            // sent.
            String appName = AppPreferences.encode(MoreAppActivity.this.appName);


            paramNames.add(ApiKeys.ENCODED_KEY);paramValues.add(appName);


            // The call runs on the background thread. Its return value is kept in response for
            // onPostExecute, which runs on the main thread.
            response = apiClient.request(baseUrl +ApiKeys.MORE_APPS_URL,paramNames,paramValues,deviceInfo.getInfo(context),appPrefs.getRandomValue());
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Created before parsing so the adapter always gets a non-null list. With an empty
                // or non-success response it stays empty.
                apps=new ArrayList<>();
                if (response != null && !response.equalsIgnoreCase(""))
                {

                    JSONObject jsonObject = new JSONObject(response);
                    // The comparison ignores case, so "True" and "true" both pass. A missing
                    // Success key throws a JSONException and lands in the catch.
                    if (jsonObject.getString("Success").equalsIgnoreCase("True"))
                    {

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each item needs all four keys. A missing one throws mid-loop, but the
                        // items added before it stay in apps and are still shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsobj = jsonArray.getJSONObject(i);
                            Model model = new Model();

                            model.setLogo(jsobj.getString("logo"));
                            model.setLink(jsobj.getString("link"));
                            model.setPackageName(jsobj.getString("package_name"));
                            model.setName(jsobj.getString("name"));

                            apps.add(model);
                        }
                    } else {

                        Toast.makeText(MoreAppActivity.this, "" + jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                }

            } catch (Exception e) {
                Toast.makeText(MoreAppActivity.this, "Something wrong", Toast.LENGTH_LONG).show();
            }

            // This runs after the try/catch, so the grid is rebound even after a parse error.
            appList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            MoreAppsAdapter adapter = new MoreAppsAdapter(MoreAppActivity.this, apps);
            appList.setAdapter(adapter);
        }

    }
}
