/*
 * Collects a new user's first and last name, email and password, checks them locally, and hands
 * them on to SchoolSignUpActivity as intent extras. No network call is made here; the next screen
 * creates the account.
 */
package com.global.skillindia.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.Circle;

public class ActivitySignup extends AppCompatActivity {

    private static final String TAG = "SignInActivity";

    EditText FirstNameForSignup, LastNameForSignup, emailAddressForSignup, passwordForSignup ,confpasswordForSignup;
    Spinner instituteForSignUp;
    ImageView applicationLogo;
    Button signUpButton;

    String fname, lname, email, password,confpass;

    Editable email_hp, pass_hp;

    int selectedInstituteId;

    int flag = 1;
    boolean data = false;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        init();
        initProgressBar();
    }

    private void init() {
        FirstNameForSignup = findViewById(R.id.FirstNameForSignup);
        LastNameForSignup = findViewById(R.id.LastNameForSignup);
        emailAddressForSignup = findViewById(R.id.emailAddressForSignup);

        passwordForSignup = findViewById(R.id.passwordForSignup);
        confpasswordForSignup =findViewById(R.id.confpasswordForSignup);

        applicationLogo = findViewById(R.id.applicationLogo);
        signUpButton = findViewById(R.id.signUpButton);

    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which puts an error on that field
     * and focuses it. Text containing only spaces is not empty, so it passes the required-field
     * checks.
     */
    public void signUp(View v) {

        email_hp = emailAddressForSignup.getText();
        pass_hp = passwordForSignup.getText();

        fname = FirstNameForSignup.getText().toString();
        lname = LastNameForSignup.getText().toString();
        email = emailAddressForSignup.getText().toString();
        password = passwordForSignup.getText().toString();
        confpass = confpasswordForSignup.getText().toString();

        if (fname.isEmpty()) {
            FirstNameForSignup.setError("First name is required");
            FirstNameForSignup.requestFocus();
            return;
        }

        if (lname.isEmpty()) {
            LastNameForSignup.setError("Last name is required");
            LastNameForSignup.requestFocus();
            return;
        }

         if (email.isEmpty()) {
            emailAddressForSignup.setError("Email is required");
            emailAddressForSignup.requestFocus();
            return;
        }

        if (password.isEmpty()) {
            passwordForSignup.setError("Password is required");
            passwordForSignup.requestFocus();
            return;

        }

        if (confpass.isEmpty()) {
            confpasswordForSignup.setError("Please confirm your Password");
            confpasswordForSignup.requestFocus();
            return;

        }


        // The match check runs before the length check. For example, password "abc" with
        // confirmation "abd" reports a mismatch, while "abc" with "abc" passes here and then fails
        // the six-character minimum.
        if (!confpass.equals(password)) {
            confpasswordForSignup.setError("Please retype password correctly");
            confpasswordForSignup.requestFocus();
            return;

        }

        // Exactly 6 characters passes; the length check applies only to password, which by this
        // point equals the confirmation.
        if (password.length()<6) {
            passwordForSignup.setError("Password should be atleast 6 characters long");
            passwordForSignup.requestFocus();
            return;

        }

        // Extras use the keys "fname", "lname", "email", "password" and "confpass".
        // SchoolSignUpActivity must read these same keys, and the confirmation is sent even though
        // it already matches.
        Intent intent = new Intent(ActivitySignup.this, SchoolSignUpActivity.class);

        intent.putExtra("fname", this.fname);
        intent.putExtra("lname", this.lname);
        intent.putExtra("email", this.email);
        intent.putExtra("password", this.password);
        intent.putExtra("confpass", this.confpass);

        startActivity(intent);

    }

}
