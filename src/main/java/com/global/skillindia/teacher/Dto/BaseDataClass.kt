/*
 * Empty abstract base class with no members or behaviour of its own.
 */
package com.global.skillindia.teacher.Dto

abstract class BaseDataClass
