/*
 * Gson model of a reply with a status text and a user id, each null when absent.
 */
package com.global.skillindia.teacher.Dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BasicResposeBody(
    @Expose
    @SerializedName("status")
    val status:String?=null,

    @Expose
    @SerializedName("user_id")
    val user_id:Int?=null
)
