/*
 * Entry screen that sends a returning user straight to MainActivity and everyone else to the login
 * or signup screens. Every resume reads the shared preferences file named by Helpers.SHARED_PREF.
 * The user counts as logged in only when userValidity is 1 and DataLoaded is true; otherwise the
 * two buttons are bound again.
 */
package com.global.skillindia.teacher.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.global.skillindia.teacher.ActivitySignup;
import com.global.skillindia.teacher.Dto.Helpers;
import com.global.skillindia.teacher.LoginActivity;
import com.global.skillindia.teacher.MainActivity;
import com.global.skillindia.teacher.R;

public class Access extends AppCompatActivity {
    private static final String TAG = "ACCESS";
    Button signInButton, signUpButton;
    /**
     * Mirrors the DataLoaded preference and is reloaded from storage before each check, so it
     * never carries a stale value across resumes.
     */
    boolean dataLoaded;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);
        // onResume, which follows, opens MainActivity when logged in.
        init();
    }


    /**
     * Back sends the whole task to the background instead of finishing this screen, so the user
     * cannot step back into an earlier activity from here.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Binds both buttons to plain navigation intents; a second call, as onResume makes, only
     * replaces the listeners on the same views.
     */
    public void init() {
        signInButton = findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Access.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        signUpButton = findViewById(R.id.signUpButton);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Access.this, ActivitySignup.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Missing keys fall back to 0 and false, so a fresh install reads as logged out. A
     * userValidity other than exactly 1 fails even when DataLoaded is true. It also refreshes the
     * dataLoaded field as a side effect.
     */
    private boolean isLoggedIn() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);

         dataLoaded = sharedPreferences.getBoolean("DataLoaded", false);
            return sharedPreferences.getInt("userValidity", 0) == 1 && dataLoaded;

    }

    @Override
    public void onResume() {  // After a pause OR at startup
        super.onResume();
        Log.d(TAG, isLoggedIn()+"");
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        dataLoaded = sharedPreferences.getBoolean("DataLoaded", false);
        // MainActivity is started without finishing this activity, so Access stays beneath it on
        // the back stack.
        if (isLoggedIn()&&dataLoaded) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            init();
        }
    }
}
