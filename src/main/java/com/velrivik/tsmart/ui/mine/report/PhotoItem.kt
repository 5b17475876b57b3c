package com.velrivik.tsmart.ui.mine.report

/**
 * One tile of the report's photo strip: a picture by its file path, or (isAdd) the tile that adds one.
 */
class PhotoItem {
    var path: String = ""
    var isAdd = false
}
