/*
 * Page of PointHistroy entries; as in OrderList, rows may be null and total is held apart from it.
 */
package com.velrivik.base.net.entity

class PointHistroyList(
    var total: Int,
    var rows: MutableList<PointHistroy>?
) {
}
