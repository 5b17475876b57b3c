/*
 * Pairs a header flag with an untyped payload for sectioned list adapters.
 */
package com.velrivik.tsmart.entity

import com.chad.library.adapter.base.entity.JSectionEntity

class SectionDataEntity(override val isHeader: Boolean, val `object`: Any) :
    JSectionEntity() {

}
