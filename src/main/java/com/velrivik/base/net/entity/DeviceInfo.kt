/*
 * Mutable holder for a device id, activation date and Wi-Fi network name, all as strings.
 */
package com.velrivik.base.net.entity

class DeviceInfo(var deviceId: String,var activationDate: String,var wifiNetwork: String) {

}
