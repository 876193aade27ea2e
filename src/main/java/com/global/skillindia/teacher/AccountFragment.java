/*
 * Shows the signed-in user's account page inside a host activity and offers profile editing,
 * password change, the dashboard and logout. Session state lives in the shared preferences file.
 * init reads the stored server base and logo URL from it, and onResume uses "userValidity" to
 * choose between fetching the profile and clearing the session. The profile is fetched
 * asynchronously with Retrofit from BaseUrl plus "api/", and the reply fills the avatar and name.
 * Logging out removes the session keys and returns to Access, which then shows its sign-in and
 * sign-up buttons.
 */
package com.global.skillindia.teacher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.ybq.android.spinkit.style.Circle;
import com.global.skillindia.teacher.Dto.Helpers;
import com.global.skillindia.teacher.Dto.UserSchema;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AccountFragment extends Fragment {

    View view;

    /**
     * accountView holds all signed-in content and is visible only while "userValidity" is 1.
     */
    RelativeLayout accountView,last_page;

    CircleImageView displayImageView;

    TextView userName;

    RelativeLayout schoolDashboardRelativeLayout;
    View lineBelowSchoolDahboard;
    RelativeLayout editProfileRelativeLayout;
    RelativeLayout changePasswordRelativeLayout;
    RelativeLayout logOutRelativeLayout;

    /**
     * One Bundle reused by every logout; each confirmation puts "exit" = "yes" into it again
     * before it is attached to the intent.
     */
    Bundle extras = new Bundle();

    Button showSearchBoxButton, backButton;

    /**
     * Set in onAttach and used by Glide, the logout dialog and every intent, so it is valid from
     * attach onward.
     */
    private Context mContext;

    /**
     * Filled by init from preferences, with a fixed default when empty. getUserDataFromAPI depends
     * on it, so init must run in onCreateView before onResume builds the request.
     */
    private String BaseUrl, applicationLogoUrl;

    private ProgressBar progressBar;
    private ImageView applicationLogo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.account_fragment, container, false);
        init(view);
        initProgressBar(view);
        // Because init has already read baseUrl, clearing preferences here does not change the
        // BaseUrl this view uses.
        if (isLoggedIn()) {
            accountView.setVisibility(View.VISIBLE);
        } else {
            accountView.setVisibility(View.GONE);
            clearAllTheSharedPreferencesValues();

        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the profile is fetched again each time and the
        // page follows edits made in EditProfileActivity.
        if (isLoggedIn()) {
            loggedInView();
        } else {
            loggedOutView();
        }

    }

    /**
     * Checks only "userValidity"; unlike Access, it does not also require "DataLoaded".
     */
    private boolean isLoggedIn() {
        // getContext() is non-null only while attached, and this is called only from lifecycle
        // methods that run while attached.
        SharedPreferences pref = getContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        return (pref.getInt("userValidity", 0) == 1);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    void init(View view) {
        applicationLogo = view.findViewById(R.id.applicationLogo);
        accountView = view.findViewById(R.id.accView);
        last_page = view.findViewById(R.id.last);
        displayImageView = view.findViewById(R.id.displayImageView);

        userName = view.findViewById(R.id.userName);
        schoolDashboardRelativeLayout = view.findViewById(R.id.schoolDashboardRelativeLayout);
        lineBelowSchoolDahboard = view.findViewById(R.id.lineBelowSchoolDashboard);
        editProfileRelativeLayout = view.findViewById(R.id.editProfileRelativeLayout);
        changePasswordRelativeLayout = view.findViewById(R.id.changePasswordRelativeLayout);
        showSearchBoxButton = view.findViewById(R.id.showSearchBarButton);
        backButton = view.findViewById(R.id.backButton);
        showSearchBoxButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.GONE);

        logOutRelativeLayout = view.findViewById(R.id.logOutRelativeLayout);

        SharedPreferences pref = getContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);

        BaseUrl = pref.getString("baseUrl", "");
        applicationLogoUrl = pref.getString("applicationLogoUrl", "");

        // The logo loads only when a URL is stored; any exception from Glide is printed and the
        // screen still builds.
        if (!applicationLogoUrl.equals("")) {
            try {
                Glide.with(mContext)
                        .asBitmap()
                        .load(applicationLogoUrl)
                        .into(applicationLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fall back to the default server when no institute instance is stored
        if (BaseUrl.equals("")) {
            // This default ends with "/", so appending "api/" later yields a valid Retrofit base.
            BaseUrl = "https://learning-portal.example/";
            Toast.makeText(getContext(), "Base Url of GFS loaded as no institute instance available",Toast.LENGTH_LONG).show();
        }

        pref.getInt("schoolId",-1);

        logOutRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("DO YOU WANT TO LOG OUT");
                // With cancelling off, the dialog can only be closed with Yes or No.
                dialog.setCancelable(false);

                dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides the account content, wipes the session, then opens Access; with
                        // "userValidity" removed, Access stays on its buttons.
                        accountView.setVisibility(View.GONE);

                        clearAllTheSharedPreferencesValues();

                        Intent intent = new Intent(mContext, Access.class);
                        extras.putString("exit", "yes");
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                });

                dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
        });

        editProfileRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditProfileActivity.class);
                startActivity(intent);
            }
        });

        changePasswordRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        schoolDashboardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Replaces the default indeterminate drawable with a SpinKit Circle animation.
     */
    private void initProgressBar(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    private void loggedInView() {
        getUserDetails();
        accountView.setVisibility(View.VISIBLE);
    }

    private void loggedOutView() {
        clearAllTheSharedPreferencesValues();
        accountView.setVisibility(View.GONE);
    }

    private void getUserDetails() {
        getUserDataFromAPI();
    }

    /**
     * A new Retrofit instance is built on each call from the current BaseUrl. The stored base must
     * end with "/" for "api/" to become its own path segment: a base of a host followed by "/x/"
     * gives "/x/api/", while "/x" gives "/xapi/".
     */
    private void getUserDataFromAPI() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // When no token is stored, the literal "loggedOut" is sent as auth_token.
        String token = sharedPreferences.getString("userToken", "loggedOut");
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseUrl+"api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<UserSchema> call = api.getUserProfileInfo(token);
        call.enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                // The screen may have been left before the answer came.
                if (getContext() == null) return;
                // Runs on the main thread once Retrofit delivers the reply. The spinner hides even
                // when the body is null, as happens on a non-2xx reply, and no message is shown
                // then.
                progressBar.setVisibility(View.INVISIBLE);
                UserSchema userSchema = response.body();
                if (userSchema != null) {
                    // Only a status of exactly "success" fills the view; any other status shows a
                    // generic error toast.
                    if (userSchema.getStatus().equals("success"))
                        initViewElementsWithUserInfo(userSchema);
                    else
                        Toast.makeText(getContext(), "An Error Occurred", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                if (getContext() == null) return;
                // Network errors and failures to parse the reply both end here.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Disk and memory caching are both off for the avatar, so a changed image at the same URL is
     * downloaded again each time. The name joins first and last with one space, so "first" and
     * "last" show as "first last".
     */
    private void initViewElementsWithUserInfo(UserSchema userSchema) {
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .asBitmap()
                .load(userSchema.getImage())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(displayImageView);
        userName.setText(userSchema.getFirstName() + " " + userSchema.getLastName());
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each key is removed with its own synchronous commit. The list includes baseUrl and
     * applicationLogoUrl, so the next init falls back to the default server and shows no logo;
     * keys such as "schoolId" are left as they are.
     */
    private void clearAllTheSharedPreferencesValues() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("userId").commit();
        sharedPreferences.edit().remove("userValidity").commit();
        sharedPreferences.edit().remove("userFirstName").commit();
        sharedPreferences.edit().remove("userLastName").commit();
        sharedPreferences.edit().remove("userEmail").commit();
        sharedPreferences.edit().remove("userRole").commit();
        sharedPreferences.edit().remove("userToken").commit();
        sharedPreferences.edit().remove("userTokenMainServer").commit();
        sharedPreferences.edit().remove("Courses").commit();
        sharedPreferences.edit().remove("DataLoaded").commit();
        sharedPreferences.edit().remove("baseUrl").commit();
        sharedPreferences.edit().remove("applicationLogoUrl").commit();
     }
}
