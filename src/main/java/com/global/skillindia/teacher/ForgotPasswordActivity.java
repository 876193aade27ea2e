/*
 * Lets a user ask the server of a chosen institute to e-mail a new password. Picking a state
 * fetches that state's institutes from a fixed portal and fills the institute spinner. Picking an
 * institute there sets BaseUrl, and the send button then sends the typed e-mail to that server's
 * api/ path and reads a JSON status from the reply. BaseUrl is the shared state: the institute
 * listener writes it and send_notification reads it. A success reply opens LoginActivity and
 * closes this screen.
 */
package com.global.skillindia.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.global.skillindia.teacher.Dto.Institute;
import com.global.skillindia.teacher.Dto.InstituteSchema;
import com.global.skillindia.teacher.Dto.SystemSettings;
import com.global.skillindia.teacher.Dto.UserSchema;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ForgotPasswordActivity extends AppCompatActivity {

    EditText emailAddressForLogin;
    ImageView applicationLogo;
    private String email , newPassword;
    Button send_notif;
    TextView forgotPassword;
    private static final String TAG="ForgotPassActivity";
    UserSchema userSchema;
    /**
     * Stays null until an institute item is selected, is "" when "Others" or an unmatched item is
     * selected, and otherwise holds that institute's server root, to which "api/" is appended for
     * each request.
     */
    private String BaseUrl;
    Spinner stateSpinner, instituteSpinner;

    /**
     * Holds only the current state's institutes that have a non-empty base URL, in the same order
     * as the first entries of the institute spinner. It is cleared on every state change and
     * refilled in the reply callback.
     */
    final ArrayList<Institute> instituteList=new ArrayList<>();
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // The click handler uses progressBar, which only initProgressBar sets; a click can only
        // arrive after onCreate returns, so both are ready by then.
        init();
        initProgressBar();
    }

    private void init()
    {
        emailAddressForLogin = findViewById(R.id.emailAddressForLogin);
        applicationLogo=findViewById(R.id.applicationLogo);
        stateSpinner=findViewById(R.id.stateForSignup);
        instituteSpinner=findViewById(R.id.instituteForSignup);
        send_notif= findViewById(R.id.send_notification);

        setupStateSpinnerView();
        send_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_notification(view);
            }
        });
    }

    private void initProgressBar()
    {
        progressBar =  findViewById(R.id.spin_kit);
        // The SpinKit Circle replaces the default indeterminate drawable, so the bar shows an
        // animated circle while a request runs.
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    private void getSystemSettings()
    {
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BaseUrl+"api/").addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Call<SystemSettings> call = api.getSystemSettings();
        call.enqueue(new Callback<SystemSettings>() {
            @Override
            public void onResponse(Call<SystemSettings> call, Response<SystemSettings> response) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SystemSettings> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ForgotPasswordActivity.this, "Failed to fetch system data", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void send_notification(View view) {

        // No institute selected yet, or the selected one has no server
        if(BaseUrl == null || BaseUrl.isEmpty() || BaseUrl.equals(""))
        {
            Toast.makeText(this, "Selected institute doesn't have working server, contact your IT team.", Toast.LENGTH_LONG).show();
            return;
        }

        // Showing progress and disabling the button stops a second request from starting; every
        // callback path below turns the button back on.
        progressBar.setVisibility(View.VISIBLE);

        send_notif.setEnabled(false);
        email = emailAddressForLogin.getText().toString();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(BaseUrl+"api/").addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Call<ResponseBody> call = api.sendMail(emailAddressForLogin.getText());
        // enqueue returns at once, and Retrofit on Android delivers both callbacks on the main
        // thread, so they can touch views directly.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseText = null;
                // A non-200 reply is read from errorBody so its status JSON is still shown; if
                // reading fails, responseText stays null and the JSON step is skipped.
                try{
                    if(response.code()==200)
                        responseText=response.body().string();
                    else
                        responseText=response.errorBody().string(); }

                catch(Exception e){
                    e.printStackTrace();
                }
                System.out.println(responseText);


                try {
                    if (responseText!=null) {
                        // A reply that is not a JSON object, or one with no "status" key, throws
                        // JSONException and is caught below, so no toast appears. Example:
                        // {"status":"success"} opens login, while {"status":"error"} shows the
                        // "doesn't exist" toast.
                        JSONObject jsonObject = new JSONObject(responseText);

                        String status = jsonObject.getString("status");
                        if(status.equals("success")){

                            Toast toast = Toast.makeText(ForgotPasswordActivity.this, "New password sent to your e-mail Id", Toast.LENGTH_LONG);
                            toast.show();
                            Intent intent = new Intent(ForgotPasswordActivity.this,LoginActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so pressing back
                            // from login does not return here.
                            finish();
                        }
                        else {
                            Toast toast = Toast.makeText(ForgotPasswordActivity.this, "User doesn't exist, please register yourself", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both the handled and the caught-parse paths, so the progress bar is
                // hidden and the button is enabled again.
                progressBar.setVisibility(View.INVISIBLE);
                send_notif.setEnabled(true);

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.getMessage());
                Toast toast = Toast.makeText(ForgotPasswordActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT);
                toast.show();
                progressBar.setVisibility(View.INVISIBLE);
                send_notif.setEnabled(true);

            }
        });

    }


    private void setupStateSpinnerView()
    {
        // Spinner reports its first selection once laid out, so the first state's institutes load
        // when the screen opens, before the user picks anything.
        ArrayAdapter<CharSequence> stateAdapter=ArrayAdapter.createFromResource(this,
                R.array.state_options,R.layout.support_simple_spinner_dropdown_item);
        stateAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String stateName=adapterView.getItemAtPosition(i).toString();
                getInstitutes(stateName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    void getInstitutes(String stateName) {

        // Cleared when the request starts, not when the reply arrives, so the institute list is
        // empty until the new reply is handled.
        instituteList.clear();
        // The institute list always comes from this fixed portal, whatever institute server is
        // selected.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://portal.example/api/").addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);

        Call<List<InstituteSchema>> call = api.getInstitutes(stateName);
        call.enqueue(new Callback<List<InstituteSchema>>() {
            @Override
            public void onResponse(Call<List<InstituteSchema>> call, Response<List<InstituteSchema>> response) {
                // A reply for a state that is no longer selected is dropped.
                if (!stateName.equals(stateSpinner.getSelectedItem().toString())) return;
                List<InstituteSchema> institutes = response.body();
                if (institutes != null && !institutes.isEmpty()) {
                    for (InstituteSchema i : institutes) {
                        // Institutes without a base URL are left out and never appear in the
                        // spinner, yet the print below still logs every name.
                        if(i.getBaseUrl()!=null && !i.getBaseUrl().isEmpty())
                            instituteList.add(new Institute(i.getId(),i.getName(),i.getAddress(),i.getContactNo(),i.getEmail(),i.getThumbnail(),i.getBaseUrl(),
                                i.getOtp(), i.getLogo(), i.getApiKey()));
                        System.out.println("Institute List fetched :" + i.getName());
                    }
                }
                // This runs even when the body is null or empty, and then the spinner lists only
                // "Others".
                setupInstituteSpinnerView(instituteList);
            }

            @Override
            public void onFailure(Call<List<InstituteSchema>> call, Throwable t) {
                Toast toast = Toast.makeText(ForgotPasswordActivity.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    /**
     * Spinner labels come from each Institute's toString, followed by a trailing "Others". Label
     * position i below the list size therefore maps to instituteList entry i.
     */
    void setupInstituteSpinnerView(final ArrayList<Institute> instituteList) {

        final List<String> instituteNameList = new ArrayList<>();
        for (int i = 0; i < instituteList.size(); i++)
            instituteNameList.add(instituteList.get(i).toString());
        instituteNameList.add("Others");

        // Initializing an ArrayAdapter
        final ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(
                this, R.layout.support_simple_spinner_dropdown_item, instituteNameList);

        spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        instituteSpinner.setAdapter(spinnerAdapter);
        // "Others" is selected by default, so BaseUrl becomes "" and sending shows the no-server
        // toast until a real institute is picked.
        instituteSpinner.setSelection(instituteNameList.size()-1);
        instituteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Cleared first, so choosing "Others" or a label with no match leaves no URL from
                // an earlier choice.
                BaseUrl = "";
                for(int index =0; index<instituteList.size();index++) {
                    // Matching is by label text, not by position, so when two institutes share a
                    // label the first one wins. Example: with labels A, B, Others, choosing B
                    // matches index 1 and takes B's URL, while choosing Others matches nothing.
                    if(adapterView.getItemAtPosition(i).equals(instituteNameList.get(index))) {
                        BaseUrl=instituteList.get(index).getBaseUrl();
                        break;
                    }
                }
                System.out.println("Fogot password in activity: "+BaseUrl);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default behaviour, which closes this screen without sending any
        // request.
        super.onBackPressed();
    }
}
