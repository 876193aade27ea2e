/*
 * The login screen builds it field by field from an InstituteSchema entry; because toString falls
 * back to "", a null name shows as a blank row.
 */
package com.global.skillindia.teacher.Dto

/**
 * An institute of the directory as the spinners list it; toString() is the name they show.
 */
class Institute(
    val id: Int,
    val name: String?,
    val address: String?,
    val contactNo: String?,
    val email: String?,
    val thumbnail: String?,
    val baseUrl: String?,
    val otp: String?,
    val logo: String?,
    val apiKey: String?
) {
    override fun toString(): String = name ?: ""
}
