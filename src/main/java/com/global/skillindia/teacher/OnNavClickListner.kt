/*
 * Callback through which MainActivity forwards tab taps, named by a key string, and back presses.
 */
package com.global.skillindia.teacher

interface OnNavClickListner {
    fun onClick(url:String)
    fun onBack()
}
