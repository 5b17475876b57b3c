/*
 * Carries the six address fields without any address or user identifier.
 */
package com.velrivik.base.net.entity

class AddressInfo (
    var firstName: String,
    var lastName: String,
    var mobile: String,
    var address: String,
    var state: String,
    var postCode: String
)
