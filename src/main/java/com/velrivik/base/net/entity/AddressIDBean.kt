/*
 * Wraps a single address identifier as its own object.
 */
package com.velrivik.base.net.entity

class AddressIDBean (
    var addressId: String
)
