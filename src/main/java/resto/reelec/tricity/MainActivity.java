/*
 * The main screen after login. It opens one screen per button and can also open a URL passed in as
 * the "openURL" string extra. onCreate wires the four buttons through opensOn, then checks the
 * launch intent. An intent delivered later to the running instance is checked the same way in
 * onNewIntent.
 */
package resto.reelec.tricity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The hub: a button for each task screen, the wallet and the more-apps grid. Started with an
 * openURL (from a notification), it opens that URL.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        opensOn(R.id.view_task, SeeActivity.class);
        opensOn(R.id.click_task, TouchACtivity.class);
        opensOn(R.id.wallet, TransactionActivity.class);
        opensOn(R.id.more_apps, MoreAppActivity.class);
        // Runs after the buttons are wired, so the screen is fully set up before any URL opens
        // over it.
        openUrl(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this call, a URL carried by an intent delivered to a running instance would be
        // ignored, because onCreate does not run again.
        openUrl(intent);
    }

    /**
     * The class is final so the anonymous listener can capture it. Each tap starts a new instance
     * of that screen.
     */
    private void opensOn(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    private void openUrl(Intent intent) {
        String openURL = intent.getStringExtra("openURL");
        // Intents without the extra, such as the one LoginActivity sends, open nothing.
        if (openURL != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(openURL)));
        }
    }
}
