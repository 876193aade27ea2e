/*
 * Decides whether a saved session lets the user skip this entry screen. On every resume it reads
 * the shared preferences file; when "userValidity" is 1 and "DataLoaded" is true it starts
 * MainActivity. Otherwise it shows two buttons that open LoginActivity and ActivitySignup.
 */
package com.global.skillindia.teacher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.global.skillindia.teacher.Dto.Helpers;

public class Access extends AppCompatActivity {

    private static final String TAG = "ACCESS";
    Button signInButton;
    Button signUpButton;

    /**
     * Mirrors the stored "DataLoaded" flag; both isLoggedIn and onResume overwrite it on each
     * call.
     */
    boolean dataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);

        // onResume, which follows, opens MainActivity when logged in.
        init();
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    public void init() {
        signInButton = findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Access.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        signUpButton = findViewById(R.id.signUpButton);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Access.this, ActivitySignup.class);
                startActivity(intent);
            }
        });

    }

    /**
     * A missing key reads as 0 or false, so a fresh install counts as logged out. The printed line
     * reports only whether "userToken" exists and does not affect the result.
     */
    private boolean isLoggedIn() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        System.out.println(pref.contains("userToken") ? "loggedIn" : "loggedOut");
        dataLoaded = pref.getBoolean("DataLoaded",false);
        return pref.getInt("userValidity",0) == 1 && dataLoaded;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, isLoggedIn()+"");
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        dataLoaded = pref.getBoolean("DataLoaded",false);

        if (isLoggedIn() && dataLoaded) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            // Runs again on each resume, finding the buttons anew and replacing their click
            // listeners.
            init();
        }
    }
}
