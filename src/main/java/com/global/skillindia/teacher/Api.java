/*
 * Declares the server's REST calls as a Retrofit interface, along with the default API base and
 * the bases for the web-view pages. Each method returns a Call that the caller runs with enqueue
 * or execute. GET methods send their arguments as query parameters, and POST methods send them as
 * URL-encoded form fields. Paths are relative, so they resolve under whatever base URL the
 * Retrofit instance is built with.
 */
package com.global.skillindia.teacher;

import android.text.Editable;

import com.global.skillindia.teacher.Dto.BasicResposeBody;
import com.global.skillindia.teacher.Dto.CourseSchema;
import com.global.skillindia.teacher.Dto.GetUrlDto;
import com.global.skillindia.teacher.Dto.InstituteSchema;
import com.global.skillindia.teacher.Dto.StatusSchema;
import com.global.skillindia.teacher.Dto.SystemSettings;
import com.global.skillindia.teacher.Dto.UserSchema;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    /**
     * BASE_URL ends with "/", which Retrofit needs as a base so that relative paths such as
     * "login" resolve under "api/".
     */
    String BASE_URL_PREFIX = "https://learning-portal.example/";
    String BASE_URL = BASE_URL_PREFIX + "api/";

    /**
     * The three web-view bases use http, while BASE_URL uses https.
     */
    String BLOG_BASE_URL = "http://learning-portal.example/home/blog_mobile_web_view/";

    String QUIZ_BASE_URL = "http://learning-portal.example/home/quiz_mobile_web_view/";

    String PDF_BASE_URL = "http://learning-portal.example/home/doc_mobile_web_view/";

    /**
     * Takes no arguments, so it can run before any login.
     */
    @GET("system_settings")
    Call<SystemSettings> getSystemSettings();

    /**
     * Sends the credentials as form fields, and the reply is parsed into UserSchema.
     */
    @FormUrlEncoded
    @POST("login")
    Call<UserSchema> getUserDetails(@Field("email")String email, @Field("password")String password);

    @GET("top_courses")
    Call<List<CourseSchema>> getTopCourses();

    /**
     * Ints are sent as their decimal text in the query string.
     */
    @GET("category_wise_course")
    Call<List<CourseSchema>> getCourses(@Query("category_id") int category_id);

    @GET("course_object_by_id")
    Call<CourseSchema> getCourseObject(@Query("course_id") int course_id);

    /**
     * Retrofit turns the Editable into its toString() text, so the field's current contents are
     * sent when the call is created.
     */
    @GET("courses_by_search_string")
    Call<List<CourseSchema>> getCoursesBySearchString(@Query("search_string") Editable search_string);

    @FormUrlEncoded
    @POST("enrolled_to_free_course_mobile")
    Call<ResponseBody>
    updateCourse(@Field("auth_token") String auth_token, @Field("course_id") int course_id
    );

    //+++++++ Author Dashboard Routes ++++++++++++
    @GET("authurl")
    Call<GetUrlDto> geturl(@Query("token") String token);


//   ------------Wishlist Route------------------

    @GET("my_wishlist")
    Call<List<CourseSchema>> getMyWishlist(@Query("auth_token") String auth_token);

//   ------------My Courses Route----------------------

    @GET("my_courses")
    Call<List<CourseSchema>> getMyCourses(@Query("auth_token") String auth_token);

    /**
     * Shares the "my_courses" path with getMyCourses and differs only by using POST, so the server
     * tells listing apart from deleting by the method.
     */
    @FormUrlEncoded
    @POST("my_courses")
    Call<List<CourseSchema>> deleteMyCourse(@Field("auth_token") String auth_token, @Field("course_id") int course_id);


//   instance by school id
    @GET("school_with_id")
    Call<List<InstituteSchema>> getInstituteDetails(@Query("school_id") int school_id);

//    ----------Change Password Route------------------

    @FormUrlEncoded
    @POST("update_password")
    Call<StatusSchema> updatePassword
            (
                    @Field("auth_token") String auth_token,
                    @Field("current_password") Editable current_password,
                    @Field("new_password") Editable new_password,
                    @Field("confirm_password") Editable confirm_password
            );

//    -----------Account Creation Routes------------------

      @FormUrlEncoded
    @POST("create_instructor")
    Call<BasicResposeBody> createInstructor
            (
                    @Field("first_name") String first_name,
                    @Field("last_name") String last_name,
                    @Field("email") String email,
                    @Field("password") String password,
                    @Field("confirm_password") String confirm_password,
                    @Field("school_id") int school_id,
                    @Field("otp") String otp
            );

    /**
     * Like createInstructor but without "otp"; both send school_id as an int and expect
     * BasicResposeBody.
     */
    @FormUrlEncoded
    @POST("create_user")
    Call<BasicResposeBody> createUser
            (
                    @Field("first_name") String first_name,
                    @Field("last_name") String last_name,
                    @Field("email") String email,
                    @Field("password") String password,
                    @Field("confirm_password") String confirm_password,
                    @Field("school_id") int school_id
            );

//    ------------Edit Profile Route------------------

    @GET("userdata")
    Call<UserSchema> getUserProfileInfo(@Query("auth_token") String token);

    /**
     * Every profile field is an Editable sent as its text. AccountFragment reads the same profile
     * through getUserProfileInfo, which passes the token as the "auth_token" query.
     */
    @FormUrlEncoded
    @POST("update_userdata")
    Call<UserSchema> updateUserData
            (
               @Field("auth_token") String auth_token,
               @Field("first_name") Editable first_name,
               @Field("last_name") Editable last_name,
               @Field("email") Editable email,
               @Field("biography") Editable biography,
               @Field("twitter_link") Editable twitter_link,
               @Field("facebook_link") Editable facebook_link,
               @Field("linkedin_link") Editable linkedin_link
            );

//   ---------------------- FIlter  Route-----------------------------
    @GET("filter_course")
    Call<List<CourseSchema>> getFilteredCourses(

            @Query("selected_category") String selected_category,
            @Query("selected_price") String selected_price,
            @Query("selected_level") String selected_level,
            @Query("selected_language") String selected_language,
            @Query("selected_rating") String selected_rating,
            @Query("selected_search_string") String selected_search_string

    );

//   --------------- Forgot Password Route------------------------------

    @FormUrlEncoded             // sends the reset mail
    @POST("forgot_password")
    Call<ResponseBody> sendMail(@Field("email") Editable email);

    /**
     * Unlike the other password calls, this one sends only the email and new password, with no
     * token or current password, and returns the raw ResponseBody for the caller to parse.
     */
    @FormUrlEncoded             //update password route
    @POST("forgot_password_update")
    Call<ResponseBody> forgotPasswordUpdate(@Field("email") String email, @Field("password") String password);

//   ------------- Institute List  Route-------------------------------

    @GET("schools")
    Call<List<InstituteSchema>> getInstitutes(@Query("state") String state);

}
