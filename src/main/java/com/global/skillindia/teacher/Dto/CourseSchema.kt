package com.global.skillindia.teacher.Dto

/**
 * A course as the course routes answer; only used as a type.
 */
class CourseSchema
