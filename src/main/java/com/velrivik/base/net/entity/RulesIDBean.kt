/*
 * Wraps a single scene identifier in an object holding only that field.
 */
package com.velrivik.base.net.entity

class RulesIDBean(
    var sceneId: String
)
