/*
 * Pairs a total with a rule list, which may be null.
 */
package com.velrivik.base.net.entity

class RulesEntity(
    var total: Int,
    var rows: List<RuleEntity>?
)
