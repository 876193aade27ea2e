package com.global.skillindia.teacher.Dto

/**
 * The "system_settings" answer; no screen reads a field of it.
 */
class SystemSettings
