/*
 * Shows the start screen in portrait, sliding the logo in from the top and the bottom button row
 * in from the bottom, and sends both buttons to the course category screen. Each navigation method
 * checks JCUtils.isWifiConnected first and shows a short toast instead when it reports false, so
 * the click handlers and openCourseSelection each make that check. The login button also reads the
 * stored login state and user id from the default shared preferences. openHomeActivity passes a
 * user id on as the "USER_ID" extra, and openLoginActivity opens the login screen, each behind the
 * same check.
 */
package com.melnofen.bbl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class MainActivity extends AppCompatActivity
{
    Button startbtn, loginbtn;
    ImageView logoimg;
    LinearLayout bottombtnlist;
    Animation frombottom, fromtop;

    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Draws each of the requested characters independently from the 36 in ALLOWED_CHARACTERS, so a
     * size of 8 gives one of 36^8 strings. A size of 0 gives an empty string, and a negative size
     * makes the StringBuilder constructor throw.
     */
    private static String getRandomString(final int sizeOfRandomString)
    {
        final Random random = new Random();
        final StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fixes the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        // The views can only be found after setContentView has inflated the layout; before that,
        // these lookups return null.
        startbtn = (Button) findViewById(R.id.startbtn);
        loginbtn = (Button)findViewById(R.id.loginbtn);
        logoimg = (ImageView)findViewById(R.id.logoimg);

        bottombtnlist = (LinearLayout)findViewById(R.id.bottombtnlist);
        frombottom = AnimationUtils.loadAnimation(this, R.anim.frombottom);
        fromtop = AnimationUtils.loadAnimation(this, R.anim.fromtop);
        // The animations are attached to the views rather than started, so each one plays when its
        // view is first drawn.
        bottombtnlist.setAnimation(frombottom);
        logoimg.setAnimation(fromtop);
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // When nothing has been stored, the state reads "LoggedOut" and the id reads "0".
                String loginState = settings.getString("LogIn","LoggedOut");
                String userid = settings.getString("USER_ID","0");
                if (JCUtils.isWifiConnected(MainActivity.this)) {
                    // Either outcome of this test opens the course selection screen.
                    if(loginState.trim().equals("LoggedIn")&&userid!="0")
                    {
                        openCourseSelection();
                    }
                    else
                    {
                        openCourseSelection();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Internet is not connected, make sure you connect to internet to use the features of this APP", Toast.LENGTH_SHORT).show();
                }
            }
        });
        startbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (JCUtils.isWifiConnected(MainActivity.this)) {
                    openCourseSelection();
                } else {
                    Toast.makeText(MainActivity.this, "Internet is not connected, make sure you connect to internet to use the features of this APP", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


    public void openCourseSelection() {
        // This check runs again even when the caller has already checked, so every path into the
        // course screen is guarded.
        if (JCUtils.isWifiConnected(MainActivity.this)) {
            Intent courseSelectionPage = new Intent(this, CourseCategory.class);
            startActivity(courseSelectionPage);
        } else {
            Toast.makeText(MainActivity.this, "Internet is not connected, make sure you connect to internet to use the features of this APP", Toast.LENGTH_SHORT).show();
        }
    }

    public void openHomeActivity(String USER_ID) {
        if (JCUtils.isWifiConnected(MainActivity.this)) {
            Intent startCourse = new Intent(this, HomeActivity.class);
            // The receiving screen reads the user id under the key "USER_ID".
            startCourse.putExtra("USER_ID", USER_ID);
            startActivity(startCourse);
        } else {
            Toast.makeText(MainActivity.this, "Internet is not connected, make sure you connect to internet to use the features of this APP", Toast.LENGTH_SHORT).show();
        }
    }

    public void openLoginActivity() {
        if (JCUtils.isWifiConnected(MainActivity.this)) {
            Intent startCourse = new Intent(this, LoginActivity.class);
            startActivity(startCourse);
        } else {
            Toast.makeText(MainActivity.this, "Internet is not connected, make sure you connect to internet to use the features of this APP", Toast.LENGTH_SHORT).show();
        }
    }
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;


}
