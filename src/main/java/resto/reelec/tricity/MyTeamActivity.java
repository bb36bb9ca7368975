/*
 * Holds keyPart, a public static string that other classes can read or replace; the class adds
 * nothing else to AppCompatActivity.
 */
package resto.reelec.tricity;

import android.support.v7.app.AppCompatActivity;

/**
 * Holds the middle part of the keys that the task screens build.
 */
public class MyTeamActivity extends AppCompatActivity
{
    public static String keyPart = "teamkey";
}
