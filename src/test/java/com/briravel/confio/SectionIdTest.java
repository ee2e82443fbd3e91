/*
 * Checks how SectionId parses dotted names, how its relation tests compare ids and which inputs it
 * rejects.
 */
package com.briravel.confio;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SectionIdTest {

    @Test
    void buildsAndComparesDottedIds() {
        // Parts are trimmed and empty parts are dropped, so " a..b " equals a.b.
        SectionId ab = SectionId.fromString(" a..b ");
        assertEquals(List.of("a", "b"), ab.getParts());
        assertEquals("a.b", ab.toString());
        assertEquals(ab, SectionId.fromParts("a", " b "));
        assertEquals(ab, SectionId.fromParts(List.of("a", "b")));
        // fromParts does not split on dots, so "a.b" stays a single part.
        assertNotEquals(ab, SectionId.fromParts("a.b"));

        SectionId a = SectionId.fromString("a");
        assertEquals(a, ab.getParent());
        assertNull(a.getParent());
        assertEquals(SectionId.fromString("a.b.c"), ab.append("c"));

        // isChild is called on the ancestor; it holds for any deeper id but not for the id itself.
        assertTrue(a.isChild(ab.append("c")));
        assertFalse(a.isChild(a));
        assertTrue(a.isDirectChild(ab));
        assertFalse(a.isDirectChild(ab.append("c")));
        assertTrue(ab.isParent(a));
        // isParent is the reverse test and, unlike isChild, also holds for the same id.
        assertTrue(ab.isParent(ab));
        assertFalse(a.isParent(ab));
        assertTrue(ab.isSibling(SectionId.fromString("a.c")));
        assertFalse(ab.isSibling(ab));
        assertFalse(ab.isSibling(SectionId.fromString("x.b")));
        // Top-level ids count as siblings, and the root counts as the ancestor of every id.
        assertTrue(a.isSibling(SectionId.fromString("x")));
        assertTrue(SectionId.createRoot().isChild(a));
    }

    @Test
    void rejectsEmptyIds() {
        // Any input that leaves no part, null included, fails with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SectionId.fromString(" . "));
        assertThrows(IllegalArgumentException.class, () -> SectionId.fromString(null));
        assertThrows(IllegalArgumentException.class, () -> SectionId.fromParts("a", " "));
        assertThrows(IllegalArgumentException.class, () -> SectionId.fromParts(List.of()));
        assertThrows(IllegalArgumentException.class, () -> SectionId.fromString("a").append(""));
    }
}
