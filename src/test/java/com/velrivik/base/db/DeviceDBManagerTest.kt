/*
 * Checks, against the SQLite database opened under Robolectric, that updateSceneDetail replaces
 * the rows stored under one effect key and leaves the rows of other keys alone.
 */
package com.velrivik.base.db

import org.robolectric.RuntimeEnvironment
import com.velrivik.base.db.entity.RgbicSceneDetail
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** DaoMaster's helper creates the tables that the music-mode and RGBIC-scene caches use. */
@RunWith(RobolectricTestRunner::class)
class DeviceDBManagerTest {
    /**
     * The singleton must be initialised with the application before any query.
     */
    private val db = DeviceDBManager.getInstance().apply { init(RuntimeEnvironment.getApplication()) }

    @Test
    fun sceneDetailsAreReplacedPerEffect() {
        // Only effect and colorList vary between details; the other fields are fixed.
        fun detail(effect: String, colors: String) =
            RgbicSceneDetail(null, effect, colors, "", "s", "style", 1, "e", "effect", 1, "5")
        db.updateSceneDetail("a", listOf(detail("a", "#FF0000"), detail("a", "#00FF00")))
        db.updateSceneDetail("b", listOf(detail("b", "#0000FF")))
        // The two earlier rows of "a" are replaced, not added to, so "a" ends with only "#FFFFFF".
        db.updateSceneDetail("a", listOf(detail("a", "#FFFFFF")))
        assertEquals(listOf("#FFFFFF"), db.getSceneDetail("a").map { it.colorList })
        assertEquals(listOf("#0000FF"), db.getSceneDetail("b").map { it.colorList })
    }
}
