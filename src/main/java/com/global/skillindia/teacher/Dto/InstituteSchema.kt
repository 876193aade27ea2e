package com.global.skillindia.teacher.Dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of the directory's "schools" answer. Fields absent from the JSON stay null.
 */
data class InstituteSchema(
    @Expose @SerializedName("id") val id: Int = 0,
    @Expose @SerializedName("name") val name: String? = null,
    @Expose @SerializedName("address") val address: String? = null,
    @Expose @SerializedName("contact_no") val contactNo: String? = null,
    @Expose @SerializedName("email") val email: String? = null,
    @Expose @SerializedName("thumbnail") val thumbnail: String? = null,
    @Expose @SerializedName("base_url") val baseUrl: String? = null,
    @Expose @SerializedName("otp") val otp: String? = null,
    @Expose @SerializedName("logo") val logo: String? = null,
    @Expose @SerializedName("api_key") val apiKey: String? = null
)
