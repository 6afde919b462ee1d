/*
 * Tests PrefixTree, which finds the area with the longest prefix matching a number. The length
 * bounds must also fit, unless checking is turned off.
 */
package upm.commons.prefix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class PrefixTreeTest {

    private PrefixTree<String> tree() {
        PrefixTree<String> tree = new PrefixTree<>();
        tree.insertArea("52", 10, 12, "MX");
        tree.insertArea("5255", 12, 12, "CDMX");
        // Null bounds put no limit on the number's length.
        tree.insertArea("1", null, null, "NANP");
        return tree;
    }

    @Test
    void longestFittingPrefixWins() {
        PrefixTree<String> tree = tree();
        // The 12-digit number starts with both 52 and 5255; the longer prefix wins.
        assertEquals(Optional.of("CDMX"), tree.findArea("525561304753"));
        assertEquals(Optional.of("MX"), tree.findArea("523361304753"));
        assertEquals(Optional.of("NANP"), tree.findArea("1"));
        assertEquals(Optional.empty(), tree.findArea("7123"));
        // The empty string matches no prefix.
        assertEquals(Optional.empty(), tree.findArea(""));
    }

    @Test
    void lengthBoundsApplyUnlessCheckLenIsOff() {
        PrefixTree<String> tree = tree();
        // This number has 11 digits, outside the 12-to-12 bounds of 5255, so it falls back to 52,
        // whose bounds are 10 to 12.
        assertEquals(Optional.of("MX"), tree.findArea("52556130475"));
        // At 13 digits the number is over every matching prefix's upper bound, so nothing is
        // found.
        assertEquals(Optional.empty(), tree.findArea("5255613047531"));
        assertEquals(Optional.empty(), tree.findArea("5255"));
        // Passing false skips the length check, so the 4-digit number matches 5255.
        assertEquals(Optional.of("CDMX"), tree.findArea("5255", false));
    }
}
