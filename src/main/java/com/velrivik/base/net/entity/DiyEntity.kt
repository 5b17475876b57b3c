/*
 * One page of DiyEntityItem rows, plus a total count that nothing here ties to rows.size.
 */
package com.velrivik.base.net.entity

class DiyEntity(var total: Int, var rows:MutableList<DiyEntityItem>) {

}
