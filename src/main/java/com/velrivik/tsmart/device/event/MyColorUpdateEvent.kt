/*
 * Event object carrying a single integer type value.
 */
package com.velrivik.tsmart.device.event

class MyColorUpdateEvent(val type: Int)
