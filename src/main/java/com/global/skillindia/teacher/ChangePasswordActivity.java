/*
 * Reads the session token and server address from the shared preferences file once, then on each
 * button press builds a Retrofit client for that server's api/ path and sends the three password
 * fields with the token. While a request runs, the spinner shows and the button is disabled, and
 * both callbacks undo that before reporting. The screen closes itself only on the status
 * "success". Any other status, a null body or a network failure keeps the typed fields for another
 * try.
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
import com.global.skillindia.teacher.Dto.StatusSchema;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Changes the signed-in user's password with "update_password" on the stored institute's server.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    EditText currentPassword, newPassword, confirmPassword;
    Button changePasswordButton;
    private String BaseUrl, token;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        init();
        initProgressBar();
    }

    private void init() {
        currentPassword = findViewById(R.id.currentPassword);
        newPassword = findViewById(R.id.newPassword);
        confirmPassword = findViewById(R.id.confirmPassword);
        changePasswordButton = findViewById(R.id.changePasswordButton);

        SharedPreferences pref = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Without a stored token the string "loggedOut" is used, and the request is still sent
        // with it.
        token = pref.getString("userToken", "loggedOut");
        BaseUrl = pref.getString("baseUrl", "");
        // the default server when no institute instance is stored, as on the account screen
        if (BaseUrl.isEmpty()) BaseUrl = Api.BASE_URL_PREFIX;

        changePasswordButton.setOnClickListener(view -> updatePassword());
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.spin_kit);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    private void updatePassword() {
        progressBar.setVisibility(View.VISIBLE);
        // Stays disabled until a callback runs, so a second tap cannot start a second request
        // meanwhile.
        changePasswordButton.setEnabled(false);
        // Appending "api/" to a base URL that ends in a slash puts every route under that server's
        // api/ path.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BaseUrl + "api/").addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Call<StatusSchema> call = api.updatePassword(token, currentPassword.getText(), newPassword.getText(), confirmPassword.getText());
        call.enqueue(new Callback<StatusSchema>() {
            @Override
            public void onResponse(Call<StatusSchema> call, Response<StatusSchema> response) {
                progressBar.setVisibility(View.INVISIBLE);
                changePasswordButton.setEnabled(true);
                // Retrofit leaves the body null for a non-2xx status, which ends in the generic
                // error toast.
                StatusSchema result = response.body();
                if (result == null) {
                    Toast.makeText(ChangePasswordActivity.this, "An Error Occurred", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The message is shown when present, else the status; e.g.
                // {"status":"success","message":"Password changed"} shows "Password changed" and
                // then closes the screen.
                Toast.makeText(ChangePasswordActivity.this, result.getMessage() != null ? result.getMessage() : result.getStatus(), Toast.LENGTH_LONG).show();
                if ("success".equals(result.getStatus())) finish();
            }

            @Override
            public void onFailure(Call<StatusSchema> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                changePasswordButton.setEnabled(true);
                Toast.makeText(ChangePasswordActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
