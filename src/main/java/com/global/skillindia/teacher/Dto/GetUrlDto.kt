/*
 * Gson model of a reply with an ack code, message and URL; private setters leave each read-only to
 * callers while Gson fills them by reflection.
 */
package com.global.skillindia.teacher.Dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetUrlDto {
    @Expose
    @SerializedName("ack")
    var ack: Int? = null
        private set

    @Expose
    @SerializedName("message")
    var msg: String? = null
        private set

    @Expose
    @SerializedName("url")
    var url: String? = null
        private set
}
