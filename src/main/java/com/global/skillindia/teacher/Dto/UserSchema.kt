package com.global.skillindia.teacher.Dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A user as the "login", "userdata" and "update_userdata" calls answer. Fields absent from the
 * JSON stay null; validity 1 means the user was approved.
 */
data class UserSchema(
    @Expose @SerializedName("user_id") val userId: Int? = null,
    @Expose @SerializedName("validity") val validity: Int? = null,
    @Expose @SerializedName("first_name") val firstName: String? = null,
    @Expose @SerializedName("last_name") val lastName: String? = null,
    @Expose @SerializedName("email") val email: String? = null,
    @Expose @SerializedName("role") val role: String? = null,
    @Expose @SerializedName("token") val token: String? = null,
    @Expose @SerializedName("school_id") val schoolId: Int? = null,
    @Expose @SerializedName("image") val image: String? = null,
    @Expose @SerializedName("biography") val biography: String? = null,
    @Expose @SerializedName("twitter_link") val twitterLink: String? = null,
    @Expose @SerializedName("facebook_link") val facebookLink: String? = null,
    @Expose @SerializedName("linkedin_link") val linkedinLink: String? = null,
    @Expose @SerializedName("status") val status: String? = null
)
