/*
 * Gson fills both fields from an answer's status and message keys, and a missing key leaves null.
 */
package com.global.skillindia.teacher.Dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StatusSchema(
    @Expose @SerializedName("status") val status: String? = null,
    @Expose @SerializedName("message") val message: String? = null
)
