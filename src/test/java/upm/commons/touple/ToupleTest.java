/*
 * Tests that Touple.of, overloaded for two, three and four values, returns Touple2, Touple3 or
 * Touple4 with each value at its position.
 */
package upm.commons.touple;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ToupleTest {

    @Test
    void valuesComeBack() {
        Touple2<Integer, String> two = Touple.of(1, "a");
        assertEquals(1, two.getFirst());
        assertEquals("a", two.getSecond());
        // 2.0 is boxed to a Double, and assertEquals compares it with the stored value by equals.
        Touple3<Integer, String, Double> three = Touple.of(1, "a", 2.0);
        assertEquals(1, three.getFirst());
        assertEquals("a", three.getSecond());
        assertEquals(2.0, three.getThird());
        Touple4<Integer, String, Double, Character> four = Touple.of(1, "a", 2.0, 'x');
        assertEquals(1, four.getFirst());
        assertEquals("a", four.getSecond());
        assertEquals(2.0, four.getThird());
        // 'x' is boxed to a Character for the comparison.
        assertEquals('x', four.getFourth());
    }
}
