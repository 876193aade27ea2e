/*
 * Choosing a state fetches that state's institutes from the directory at Api.BASE_URL and rebuilds
 * the institute spinner. Choosing an institute sets the three fields that login reads. login
 * checks the inputs in order, builds a client for the chosen server and sends the email and
 * password. An answer with validity 1 goes, with those three values, to
 * SchoolSignUpActivity.saveUserDataOnSharedPreference. Until the institute spinner is built,
 * baseUrl is null, so an early sign-in stops at the server check.
 */
package com.global.skillindia.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.Circle;
import com.global.skillindia.teacher.Dto.Institute;
import com.global.skillindia.teacher.Dto.InstituteSchema;
import com.global.skillindia.teacher.Dto.UserSchema;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Log in for instructors who pick their state and then their institute; the login goes to the
 * base URL of the chosen institute, and an approved user's session is stored.
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailAddressForLogin, passwordForLogin;
    Button signInButton;
    TextView forgotPassword;
    Spinner stateSpinner, instituteSpinner;
    /**
     * Written only by the institute listener: null until it first runs, "" while Others is
     * selected, and the institute's values otherwise.
     */
    private String baseUrl, applicationLogoUrl, apiKey;

    /**
     * Refilled per state in spinner order, so row i of the institute spinner is element i, and the
     * last row, Others, lies past its end.
     */
    final ArrayList<Institute> instituteList = new ArrayList<>();
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        initProgressBar();
    }

    private void init() {
        emailAddressForLogin = findViewById(R.id.emailAddressForLogin);
        passwordForLogin = findViewById(R.id.passwordForLogin);
        stateSpinner = findViewById(R.id.stateForSignup);
        instituteSpinner = findViewById(R.id.instituteForSignup);
        signInButton = findViewById(R.id.signInButton);
        forgotPassword = findViewById(R.id.forgotPassword);

        // Giving the spinner an adapter makes it report its first row once laid out, so the first
        // institute fetch starts without a tap.
        setupStateSpinnerView();
        signInButton.setOnClickListener(view -> login());
        forgotPassword.setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class)));
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.spin_kit);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    public void login() {
        String email = emailAddressForLogin.getText().toString();
        String password = passwordForLogin.getText().toString();

        // Email is checked before password, and only the first empty field gets an error and
        // focus.
        if (email.isEmpty()) {
            emailAddressForLogin.setError("Email is required");
            emailAddressForLogin.requestFocus();
            return;
        }

        if (password.isEmpty()) {
            passwordForLogin.setError("Password is required");
            passwordForLogin.requestFocus();
            return;
        }

        // No institute selected yet, or the selected one has no server
        if (baseUrl == null || baseUrl.isEmpty()) {
            Toast.makeText(this, "Selected institute doesn't have working server, contact your IT team.", Toast.LENGTH_LONG).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        signInButton.setEnabled(false);
        // A new client is built on each tap, pointed at the institute chosen at that moment.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl + "api/").addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Call<UserSchema> call = api.getUserDetails(email, password);
        call.enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                progressBar.setVisibility(View.INVISIBLE);
                signInButton.setEnabled(true);
                // Retrofit leaves the body null for a non-2xx status.
                UserSchema user = response.body();
                // Validity is weighed before status, and its null check comes first because
                // comparing the Integer with 1 unboxes it; e.g. {validity:0, status:"success"}
                // reaches the approval toast and {validity:null, status:"failed"} the invalid one.
                if (user == null) {
                    Toast.makeText(LoginActivity.this, "An Error Occurred", Toast.LENGTH_SHORT).show();
                } else if (user.getValidity() != null && user.getValidity() == 1) {
                    SchoolSignUpActivity.saveUserDataOnSharedPreference(LoginActivity.this, user, baseUrl, applicationLogoUrl, apiKey);
                } else if ("success".equals(user.getStatus())) {
                    // known and right password, but the institute has not approved the user yet
                    Toast.makeText(LoginActivity.this, "Please wait for admin approval and login after that.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this, "Invalid e-mail or password", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                signInButton.setEnabled(true);
                Toast.makeText(LoginActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupStateSpinnerView() {
        ArrayAdapter<CharSequence> stateAdapter = ArrayAdapter.createFromResource(this,
                R.array.state_options, R.layout.support_simple_spinner_dropdown_item);
        stateAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's text is what the directory is queried with.
                getInstitutes(adapterView.getItemAtPosition(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    void getInstitutes(String stateName) {
        // Cleared before the answer comes, so a pick from the old rows meanwhile fails the size
        // check in the institute listener and leaves baseUrl empty.
        instituteList.clear();
        // The directory has its own fixed address, unlike the per-institute calls.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Api.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Call<List<InstituteSchema>> call = api.getInstitutes(stateName);
        call.enqueue(new Callback<List<InstituteSchema>>() {
            @Override
            public void onResponse(Call<List<InstituteSchema>> call, Response<List<InstituteSchema>> response) {
                // An answer for a state that is no longer selected is dropped, so a slow answer to
                // an earlier pick cannot fill the list for the current one.
                if (!stateName.equals(stateSpinner.getSelectedItem().toString())) return;
                List<InstituteSchema> institutes = response.body();
                if (institutes != null) {
                    for (InstituteSchema i : institutes) {
                        // Entries with a null or empty base URL get no row, so every listed
                        // institute has a server; e.g. three entries with one lacking base_url
                        // give two rows plus Others.
                        if (i.getBaseUrl() != null && !i.getBaseUrl().isEmpty())
                            instituteList.add(new Institute(i.getId(), i.getName(), i.getAddress(), i.getContactNo(), i.getEmail(), i.getThumbnail(), i.getBaseUrl(),
                                    i.getOtp(), i.getLogo(), i.getApiKey()));
                    }
                }
                // Runs for a null body too, leaving a spinner with only Others.
                setupInstituteSpinnerView();
            }

            @Override
            public void onFailure(Call<List<InstituteSchema>> call, Throwable t) {
                // The list was already cleared, so after a failure any row picked leaves baseUrl
                // empty until another state fetch succeeds.
                Toast.makeText(LoginActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void setupInstituteSpinnerView() {
        // Rows are the names in list order followed by Others; e.g. two institutes give rows 0 and
        // 1 for them and row 2 for Others.
        final List<String> instituteNameList = new ArrayList<>();
        for (Institute institute : instituteList)
            instituteNameList.add(institute.toString());
        instituteNameList.add("Others");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, instituteNameList);
        spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        instituteSpinner.setAdapter(spinnerAdapter);
        // Starts on "Others", which has no server, until a listed institute is chosen.
        instituteSpinner.setSelection(instituteNameList.size() - 1);
        instituteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reset first so that Others clears the previous institute's values instead of
                // keeping them.
                baseUrl = "";
                applicationLogoUrl = "";
                apiKey = "";
                if (i < instituteList.size()) {
                    baseUrl = instituteList.get(i).getBaseUrl();
                    applicationLogoUrl = instituteList.get(i).getLogo();
                    apiKey = instituteList.get(i).getApiKey();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
