/*
 * Holds one mutable timer id.
 */
package com.velrivik.base.net.entity

class TimerIDBean(var timerId: String)
