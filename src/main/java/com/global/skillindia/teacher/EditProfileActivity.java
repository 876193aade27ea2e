/*
 * Fills seven profile fields from one request made as the screen is created, and on save sends all
 * seven with the token, closing the screen when the answer's status is "success". Token and server
 * are read once from the shared preferences file, with the default server used when none is
 * stored. Each request gets a new Retrofit client from api(). Both requests show and hide the same
 * spinner, while only saving disables its button until its answer or failure arrives.
 */
package com.global.skillindia.teacher;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.Circle;
import com.global.skillindia.teacher.Dto.Helpers;
import com.global.skillindia.teacher.Dto.UserSchema;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The signed-in user's profile, filled from "userdata" and saved with "update_userdata" on the
 * stored institute's server.
 */
public class EditProfileActivity extends AppCompatActivity {

    EditText firstName, lastName, email, biography, twitterLink, facebookLink, linkedinLink;
    Button saveButton;
    private String BaseUrl, token;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        init();
        initProgressBar();
        // Comes last because the request needs the token read in init and the spinner set in
        // initProgressBar.
        getUserProfileInfo();
    }

    private void init() {
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        email = findViewById(R.id.email);
        biography = findViewById(R.id.biography);
        twitterLink = findViewById(R.id.twitterLink);
        facebookLink = findViewById(R.id.facebookLink);
        linkedinLink = findViewById(R.id.linkedinLink);
        saveButton = findViewById(R.id.saveButton);

        SharedPreferences pref = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Without a stored token the string "loggedOut" is sent in its place.
        token = pref.getString("userToken", "loggedOut");
        BaseUrl = pref.getString("baseUrl", "");
        // the default server when no institute instance is stored, as on the account screen
        if (BaseUrl.isEmpty()) BaseUrl = Api.BASE_URL_PREFIX;

        saveButton.setOnClickListener(view -> updateUserData());
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.spin_kit);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    /**
     * Nothing is cached, so the load and each save build their own client against the stored base
     * URL plus "api/".
     */
    private Api api() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BaseUrl + "api/").addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(Api.class);
    }

    private void getUserProfileInfo() {
        progressBar.setVisibility(View.VISIBLE);
        api().getUserProfileInfo(token).enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                progressBar.setVisibility(View.INVISIBLE);
                UserSchema user = response.body();
                // The body must be present and say "success"; a null body from a non-2xx answer,
                // or any other status, leaves the fields untouched and shows one error toast.
                if (user != null && "success".equals(user.getStatus())) {
                    // A null value sets an empty text, so a key missing from the answer leaves its
                    // field blank.
                    firstName.setText(user.getFirstName());
                    lastName.setText(user.getLastName());
                    email.setText(user.getEmail());
                    biography.setText(user.getBiography());
                    twitterLink.setText(user.getTwitterLink());
                    facebookLink.setText(user.getFacebookLink());
                    linkedinLink.setText(user.getLinkedinLink());
                } else {
                    Toast.makeText(EditProfileActivity.this, "An Error Occurred", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateUserData() {
        progressBar.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        // All seven fields are sent on every save, edited or not.
        api().updateUserData(token, firstName.getText(), lastName.getText(), email.getText(), biography.getText(),
                twitterLink.getText(), facebookLink.getText(), linkedinLink.getText()).enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                progressBar.setVisibility(View.INVISIBLE);
                saveButton.setEnabled(true);
                UserSchema user = response.body();
                // The toast shows the status itself; e.g. a body {"status":"success"} toasts
                // "success" and finishes, while a null body toasts "An Error Occurred" and the
                // screen stays.
                String status = user == null ? "An Error Occurred" : user.getStatus();
                Toast.makeText(EditProfileActivity.this, status, Toast.LENGTH_SHORT).show();
                if ("success".equals(status)) finish();
            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                // Re-enabled so the same edits can be sent again after a lost connection.
                saveButton.setEnabled(true);
                Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
