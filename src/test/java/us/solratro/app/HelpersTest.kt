/*
 * Plain JUnit tests with no Android runtime. They cover media typing by extension, the StatusItem
 * JSON round trip, the media switch table, and edge cases of the imported kotlin.a, kotlin.d and
 * kotlin.e helpers: single on empty and on several elements, coercion, clamped search starts and
 * ignoreCase. A last test checks the two addSuppressed hooks.
 */
package us.solratro.app

import java.io.File
import kotlin.a.single
import kotlin.d.coerceAtLeast
import kotlin.d.coerceAtMost
import kotlin.e.indexOf
import kotlin.e.indexOfAny
import kotlin.e.lastIndexOf
import kotlin.e.lastIndexOfAny
import kotlin.e.substringAfterLast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import us.solratro.app.model.StatusItem
import us.solratro.app.ui.GalleryFragment.Factory.MediaType
import us.solratro.app.ui.MediaKindSwitchMap
import us.solratro.app.util.getMediaType

class HelpersTest {
    @Test
    fun onlyJpgPngAndGifAreImages() {
        // Six names map to six expected types, and both e.JPG and the extensionless f fall to
        // VIDEO.
        assertEquals(listOf(MediaType.IMAGE, MediaType.IMAGE, MediaType.IMAGE, MediaType.VIDEO, MediaType.VIDEO, MediaType.VIDEO),
            listOf("a.jpg", "b.png", "c.gif", "d.mp4", "e.JPG", "f").map { getMediaType(File(it)) })
    }

    @Test
    fun statusItemJsonRoundTripAndNull() {
        val item = StatusItem.fromJson(StatusItem("/s/a.mp4", MediaType.VIDEO).toJson())!!
        assertEquals("/s/a.mp4", item.path)
        assertSame(MediaType.VIDEO, item.type)
        // fromJson accepts null and returns null instead of throwing.
        assertNull(StatusItem.fromJson(null))
    }

    @Test
    fun mediaKindSwitchTable() {
        val table = MediaKindSwitchMap.`$SwitchMap$us$solratro$app$ui$GalleryFragment$Factory$MediaType`
        // Each MediaType is looked up by ordinal, one expected entry per value in declaration
        // order.
        assertEquals(listOf(1, 2, 0), MediaType.values().map { table[it.ordinal] })
    }

    @Test
    fun singleFailsOnEmptyAndOnSeveral() {
        assertEquals('x', charArrayOf('x').single())
        assertTrue(runCatching { charArrayOf().single() }.exceptionOrNull() is NoSuchElementException)
        assertTrue(runCatching { charArrayOf('x', 'y').single() }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun coerce() {
        // -3 is raised to 0 and 9 is lowered to 4, while 5 and 4, already in range, come back
        // unchanged.
        assertEquals(listOf(0, 5, 4, 4), listOf((-3).coerceAtLeast(0), 5.coerceAtLeast(0), 9.coerceAtMost(4), 4.coerceAtMost(4)))
    }

    @Test
    fun searchesClampStartsAndHonourIgnoreCase() {
        val s = "a/B/a/"
        val b = StringBuilder(s)
        // Start -5 is clamped to 0, so the first '/' at index 1 is found, and start 99 is past the
        // end and gives -1. With ignoreCase, 'b' matches 'B' at index 2.
        assertEquals(listOf(1, -1, 1, -1, 2), listOf(s.indexOf('/', -5), s.indexOf('/', 99),
            b.indexOf('/', -5), b.indexOf('/', 99), s.indexOf('b', 0, true)))
        // lastIndexOf clamps 99 down to the last index 5, and a start of -1 searches nothing.
        assertEquals(listOf(5, -1, 5, -1, 2), listOf(s.lastIndexOf('/', 99), s.lastIndexOf('/', -1),
            b.lastIndexOf('/', 99), b.lastIndexOf('/', -1), s.lastIndexOf('b', 4, true)))
        // Searching backwards from 9 is clamped to 5 and still finds 'B' at 2, while the empty
        // string always gives -1.
        assertEquals(listOf(2, 2, -1), listOf(s.indexOfAny(charArrayOf('x', 'b'), 0, true),
            s.lastIndexOfAny(charArrayOf('x', 'b'), 9, true), "".lastIndexOfAny(charArrayOf('a'), 0, false)))
        // A trailing '/' gives an empty result, not the default, because the default applies only
        // when '/' is absent.
        assertEquals(listOf("", "none", "c"), listOf(s.substringAfterLast('/', "none"),
            "abc".substringAfterLast('/', "none"), "a/b/c".substringAfterLast('/', "none")))
    }

    @Test
    fun addSuppressedIsDroppedByBaseAndAttachedBySubclass() {
        val cause = Exception("cause")
        val other = Exception("other")
        // The base drops other, so cause has no suppressed exceptions until the subclass attaches
        // one.
        kotlin.b.PlatformImplementations().addSuppressed(cause, other)
        assertEquals(0, cause.suppressed.size)
        kotlin.b.a.JDK7PlatformImplementations().addSuppressed(cause, other)
        assertSame(other, cause.suppressed.single())
    }
}
