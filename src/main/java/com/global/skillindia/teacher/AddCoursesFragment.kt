/*
 * Declares two file-private string constants for use as fragment argument keys.
 */
package com.global.skillindia.teacher

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
