/*
 * Screens pass SHARED_PREF to getSharedPreferences, so all of them read and write one store.
 */
package com.global.skillindia.teacher.Dto

/**
 * Names shared by the screens: the one SharedPreferences file that holds the session.
 */
object Helpers {
    const val SHARED_PREF = "skillindia_teacher_pref"
}
