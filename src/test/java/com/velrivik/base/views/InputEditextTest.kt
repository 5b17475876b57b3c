/*
 * Feeds text into an InputEditext and records the codes its ErrorInputListener gets: 1 for a
 * refused space or Chinese character, 2 when input is cut at maxLength.
 */
package com.velrivik.base.views

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the form field lets in, and what it reports when it refuses input. */
@RunWith(RobolectricTestRunner::class)
class InputEditextTest {
    private val input = InputEditext(RuntimeEnvironment.getApplication())
    private val errors = mutableListOf<Int>()

    init {
        // Each test has a fresh field and listener, so errors starts empty in both tests.
        input.setErrorInputListener(InputEditext.ErrorInputListener { errors += it })
    }

    @Test
    fun spacesAndChineseAreRefusedUnlessAllowed() {
        input.setCanInputSpace(false)
        input.setText("my pass 1")
        assertEquals("mypass1", input.text.toString())
        input.setText("灯 1")
        assertEquals("1", input.text.toString())
        // One 1 per refused character: the two spaces, then the Chinese character and the space.
        assertEquals(listOf(1, 1, 1, 1), errors)

        // caninputAll lifts both filters, so the same text now goes in unchanged.
        input.caninputAll()
        input.setText("灯 1")
        assertEquals("灯 1", input.text.toString())
    }

    @Test
    fun textOverTheMaximumIsCutAndReported() {
        input.maxLength = 5
        input.setText("abc")
        // 3 + 4 = 7 characters, cut to 5 as "abcde", with a single report of 2 for the whole
        // append.
        input.append("defg")
        assertEquals("abcde", input.text.toString())
        assertEquals(listOf(2), errors)
    }
}
