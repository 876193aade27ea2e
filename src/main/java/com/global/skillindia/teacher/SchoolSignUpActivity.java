/*
 * Second step of instructor sign-up: it takes the name, email and passwords from the starting
 * intent, has the user pick a state and then an institute, and checks a typed OTP against the one
 * the server listed for that institute. Picking a state fetches that state's institutes
 * asynchronously and rebuilds the institute spinner. Picking an institute fills the per-institute
 * fields that signUpServer reads, and only that listener enables the sign-up button. On success
 * the user returns to Access to await approval. saveUserDataOnSharedPreference is a separate
 * static helper that writes a logged-in session.
 */
package com.global.skillindia.teacher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.Circle;
import com.global.skillindia.teacher.Activity.Access;
import com.global.skillindia.teacher.Dto.BasicResposeBody;
import com.global.skillindia.teacher.Dto.CourseSchema;
import com.global.skillindia.teacher.Dto.Helpers;
import com.global.skillindia.teacher.Dto.Institute;
import com.global.skillindia.teacher.Dto.InstituteSchema;
import com.global.skillindia.teacher.Dto.UserSchema;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SchoolSignUpActivity extends AppCompatActivity {
    private static final String TAG = "SignInActivity";

    ImageView applicationLogo;
    Button signUpButton;

    /**
     * Copied once from the intent extras in init and passed unchanged to createInstructor.
     */
    String fname, lname, email, password, confpass;
    Editable email_hp;
    Editable pass_hp;
    Spinner stateForSignUp;
    Spinner instituteForSignUp;
    /**
     * Holds -1 whenever no listed institute is chosen, either before any pick or when Others is
     * selected.
     */
    int selectedInstituteId;

    TextView otpForSingupTitle;
    EditText otpForSignUp;
    /**
     * Set together with baseUrl, applicationLogoUrl and apiKey only in the institute spinner's
     * listener; all four stay null until it first fires.
     */
    private String selectedInstituteOtp;
    private String baseUrl;

    private String apiKey;

    private String applicationLogoUrl;

    /**
     * Rebuilt for each state by getInstitutes; its order matches the first entries of the
     * institute spinner, which the selection listener relies on to map a pick back to an
     * Institute.
     */
    final ArrayList<Institute> instituteList = new ArrayList<>();
    /**
     * Dropped to 0 when a sign-up attempt starts and raised back to 1 on each failure or rejection
     * path.
     */
    int flag = 1;

    private ProgressBar progressBar;

    /**
     * Serialized under the Courses key by saveUserDataOnSharedPreference; while it is null, Gson
     * writes the text null.
     */
    static List<CourseSchema> myCourseSchema = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_signup);
        init();
        initProgressBar();
    }

    /**
     * getExtras returns null for an intent with no extras, so this screen must be started with the
     * five sign-up values. Attaching the state adapter normally reports the first state as
     * selected, which starts the first institute fetch without any user action.
     */
    private void init() {

        applicationLogo = findViewById(R.id.applicationLogo);
        signUpButton = findViewById(R.id.signUpButton);
        stateForSignUp = findViewById(R.id.stateForSignup);
        instituteForSignUp = findViewById(R.id.instituteForSignup);
        otpForSingupTitle = findViewById(R.id.otpForSignUpTitle);
        otpForSignUp = findViewById(R.id.otpForSingUp);
        // Kept disabled until the institute listener has assigned selectedInstituteOtp and
        // baseUrl, both of which signUpServer dereferences.
        signUpButton.setEnabled(false);
        Bundle extras = getIntent().getExtras();
        fname = extras.getString("fname");
        lname = extras.getString("lname");
        email = extras.getString("email");
        password = extras.getString("password");
        confpass = extras.getString("confpass");
        selectedInstituteId = -1;
        setupStateSpinnerView();
        signUpButton.setOnClickListener(view -> signUpServer());

    }

    /**
     * Swaps in a SpinKit Circle animation; the bar is made visible only while a sign-up request is
     * in flight.
     */
    private void initProgressBar() {
        progressBar = findViewById(R.id.spin_kit);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    private void setupStateSpinnerView() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.state_options, R.layout.support_simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        stateForSignUp.setAdapter(adapter);
        stateForSignUp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                       long l) {
                // The state's display text is sent as is as the query value for the institute
                // lookup.
                getInstitutes(adapterView.getItemAtPosition(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }

    /**
     * Exact string comparison, so case and surrounding spaces in the typed OTP must match the
     * institute's value.
     */
    private boolean otpVerified() {
        if (selectedInstituteOtp.equals(otpForSignUp.getText().toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Submits only after two gates pass: the OTP must match the selected institute's, and baseUrl
     * must be non-empty. The second gate rejects Others, because the selection listener clears
     * baseUrl to an empty string for it. The button is disabled for the request, and every failure
     * path in the callback enables it again.
     */
    public void signUpServer() {
        flag = 0;
        if (!otpVerified()) {
            otpForSignUp.setError("Please enter correct OTP");
            otpForSignUp.requestFocus();
            return;
        } else {
            if (baseUrl.isEmpty() | baseUrl.equals("")) {
                Toast.makeText(this, "Selected institute doesn't have working server, contact your IT team.", Toast.LENGTH_LONG).show();
                return;
            }
            flag = 0;

            signUpButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api-server.example/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retrofit.create(Api.class);

            // The OTP is read again from the field here rather than taken from
            // selectedInstituteOtp; after the check above the two values are equal.
            Call<BasicResposeBody> call = api.createInstructor(fname, lname, email, password, confpass, selectedInstituteId, otpForSignUp.getText().toString());
            call.enqueue(new Callback<BasicResposeBody>() {
                @Override
                public void onResponse(Call<BasicResposeBody> call, Response<BasicResposeBody> response) {
                    BasicResposeBody result = null;
                    try {
                        // Only a 200 response yields a body; any other status leaves result null
                        // and falls through to the generic failure message below.
                        if (response.code() == 200) {
                            result = response.body();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (result != null) {
                        // Any status other than success is reported as an already-used email.
                        if (Objects.equals(result.getStatus(), "success")) {
                            Toast.makeText(SchoolSignUpActivity.this, "Please wait for admin approval and login after that.", Toast.LENGTH_LONG).show();
                            // finish() removes the filled form from the back stack once the
                            // account has been created.
                            Intent intent = new Intent(SchoolSignUpActivity.this, Access.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(SchoolSignUpActivity.this, "This e-mail already exists, try using another email", Toast.LENGTH_LONG).show();
                            signUpButton.setEnabled(true);
                            flag = 1;
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        Toast.makeText(SchoolSignUpActivity.this, "Sign up failed, please try again", Toast.LENGTH_LONG).show();
                        signUpButton.setEnabled(true);
                        flag = 1;
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<BasicResposeBody> call, Throwable t) {
                    // Covers network and conversion errors and restores the button so the user can
                    // retry.
                    flag = 1;
                    signUpButton.setEnabled(true);
                    Toast.makeText(SchoolSignUpActivity.this, "Please check your internet connection and try again", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stores an approved user's session under the keys that the other screens read, then opens
     * MainActivity in place of activity.
     */
    static void saveUserDataOnSharedPreference(AppCompatActivity activity, UserSchema user, String baseUrl, String applicationLogoUrl, String apiKey) {
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("userId", user.getUserId());
        editor.putInt("userValidity", user.getValidity());
        editor.putString("userFirstName", user.getFirstName());
        editor.putString("userLastName", user.getLastName());
        editor.putString("userEmail", user.getEmail());
        editor.putString("userRole", user.getRole());
        editor.putString("userToken", user.getToken());
        editor.putString("applicationLogoUrl", applicationLogoUrl);
        System.out.println("applicationLogoUrl after signup= " + applicationLogoUrl);
        editor.putInt("schoolId", user.getSchoolId());
        editor.putString("baseUrl", baseUrl);
        editor.putString("apiKey", apiKey);
        // DataLoaded becomes true only when external storage is mounted read-write; Access treats
        // false as logged out even when userValidity is 1.
        boolean data = isExternalStorageAvailable() && !isExternalStorageReadOnly();
        editor.putString("Courses", new Gson().toJson(myCourseSchema));
        editor.putBoolean("DataLoaded", data);
        // commit writes synchronously, so MainActivity, started next, reads the new values.
        editor.commit();
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * The list is cleared before the request is sent, so the spinner's old entries no longer map
     * to institutes until the response rebuilds it.
     */
    void getInstitutes(String stateName) {
        instituteList.clear();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api-server.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<List<InstituteSchema>> call = api.getInstitutes(stateName);
        call.enqueue(new Callback<List<InstituteSchema>>() {
            @Override
            public void onResponse(Call<List<InstituteSchema>> call, Response<List<InstituteSchema>> response) {
                // Drops a late reply for a state the user has since left. For example, if A is
                // picked, then B, and A's reply arrives last, its institutes would otherwise be
                // added to B's list.
                if (!stateName.equals(stateForSignUp.getSelectedItem().toString())) return;
                List<InstituteSchema> result = response.body();
                if (result != null && !result.isEmpty()) {
                    for (InstituteSchema institute : result) {
                        // Institutes with a null or empty base URL are skipped, so they never
                        // appear in the spinner.
                        if (institute.getBaseUrl() != null && !institute.getBaseUrl().isEmpty())
                            instituteList.add(new Institute(institute.getId(), institute.getName(), institute.getAddress(), institute.getContactNo(), institute.getEmail(), institute.getThumbnail(), institute.getBaseUrl(), institute.getOtp(), institute.getLogo(), institute.getApiKey()));
                    }
                }
                // Runs even for a null or empty result, leaving a spinner that holds only Others.
                setupinstituteSpinnerView();
            }

            @Override
            public void onFailure(Call<List<InstituteSchema>> call, Throwable t) {
                Toast.makeText(SchoolSignUpActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The entries are each institute's toString() in list order, followed by a final Others. With
     * two institutes, positions 0 and 1 are institutes and position 2 is Others.
     */
    void setupinstituteSpinnerView() {

        ArrayList<String> ins = new ArrayList<>();
        for (int i = 0; i < instituteList.size(); i++) {
            ins.add(instituteList.get(i).toString());
        }
        ins.add("Others");

        ArrayAdapter<String> inAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, ins);
        inAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        instituteForSignUp.setAdapter(inAdapter);
        // Preselecting the last entry, Others, means a freshly loaded list starts with no
        // institute chosen.
        instituteForSignUp.setSelection(ins.size() - 1);
        instituteForSignUp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every per-institute field is reset before matching, so switching to Others never
                // keeps values from an earlier pick.
                selectedInstituteId = -1;
                // Placeholder OTP that entered text is not expected to match until an institute is picked
                selectedInstituteOtp = "WTF Dude :p";
                baseUrl = "";
                applicationLogoUrl = "";
                apiKey = "";
                {
                    // Enabled for any pick, including Others; signUpServer then rejects Others
                    // through its empty baseUrl.
                    signUpButton.setEnabled(true);
                    for (int j = 0; j < instituteList.size(); j++) {
                        // Matches by display text over the first instituteList.size() entries
                        // only, so Others at the last index is never compared. If two institutes
                        // share the same display text, the first one wins.
                        if (adapterView.getItemAtPosition(i).equals(ins.get(j))) {
                            selectedInstituteId = instituteList.get(j).getId();
                            baseUrl = instituteList.get(j).getBaseUrl();
                            applicationLogoUrl = instituteList.get(j).getLogo();
                            selectedInstituteOtp = instituteList.get(j).getOtp();
                            apiKey = instituteList.get(j).getApiKey();
                            break;
                        }
                    }
                    System.out.println("School Sign Up Activity :" + baseUrl);
                    System.out.println("School Sign Up Activity App logo:" + applicationLogoUrl);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
