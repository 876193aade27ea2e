/*
 * Defines how FirebaseHelper reports its outcomes: upload results pass a download URL or an error
 * message, and data writes pass success or a message.
 */
package com.global.skillindia.teacher

interface FirebaseCallback {
    fun onUploadSuccessfull(url : String) : String
    fun onUploadFailure(msg: String) : String
    fun onPushDataSuccess() : String
    fun onPushDataFailure(msg: String) : String
}
