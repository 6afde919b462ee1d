/*
 * Tests Translator, which rewrites a number with a rule of the form pattern/replacement, where \1
 * refers to the first captured group. When the rule is null or does not apply, the number comes
 * back unchanged.
 */
package upm.commons.number;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TranslatorTest {

    /**
     * In Java source the double backslash is one backslash, so the replacement text is 521\1.
     */
    private static final String RULE = "^52(.*)$/521\\1";

    @Test
    void ruleRewritesMatchingNumber() {
        // Trace: "525561304753" matches ^52(.*)$ with group 1 = "5561304753". The replacement
        // "521" + group 1 gives "5215561304753".
        assertEquals("5215561304753", Translator.translate(RULE, "525561304753"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so output is captured here. The finally block restores the
        // real stream even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            Translator.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("5215561304753", printed.toString().trim());
    }

    @Test
    void numberUnchangedWhenRuleDoesNotApply() {
        assertEquals("4412345", Translator.translate(RULE, "4412345"));
        // A null rule, a rule with no "/", or a replacement without a backreference leaves the
        // number unchanged.
        assertEquals("525561", Translator.translate(null, "525561"));
        assertEquals("525561", Translator.translate("^52(.*)$", "525561"));
        assertEquals("525561", Translator.translate("^52(.*)$/521", "525561"));
        // A backslash followed by a non-digit throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> Translator.translate("^52(.*)$/521\\x", "525561"));
    }
}
