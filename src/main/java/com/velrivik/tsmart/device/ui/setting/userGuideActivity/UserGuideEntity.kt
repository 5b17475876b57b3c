/*
 * One guide row. isImage marks res as a drawable, otherwise a string.
 */
package com.velrivik.tsmart.device.ui.setting.userGuideActivity

class UserGuideEntity(val isImage: Boolean, val res: Int)
