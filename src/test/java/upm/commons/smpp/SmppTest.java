/*
 * Tests Smpp's choice of SMS data coding. Text is encoded as GSM 7-bit when every character fits
 * that alphabet, otherwise as UCS-2. Each coding maps to a named charset that can round-trip the
 * text.
 */
package upm.commons.smpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.cloudhopper.commons.charset.Charset;

class SmppTest {

    @Test
    void gsm7WhenTextFitsElseUcs2() {
        // @ and £ are in the GSM 7-bit alphabet, so the default coding is kept.
        assertEquals(Smpp.DATA_CODING_DEFAULT, Smpp.selectEncoding("Hello @ 100£"));
        // Cyrillic is outside GSM 7-bit, so UCS-2 is chosen.
        assertEquals(Smpp.DATA_CODING_UCS2, Smpp.selectEncoding("Привет"));
        for (String text : new String[] {"Hello @ 100£", "Привет"}) {
            byte coding = Smpp.selectEncoding(text);
            Charset charset = Smpp.getEncoding(coding);
            // getEncoding returns the very charset instance registered under the coding's name.
            assertSame(Smpp.encodingByName.get(Smpp.getEncodingName(coding)), charset);
            assertEquals(text, charset.decode(charset.encode(text)));
        }
        assertEquals("gsm7", Smpp.getEncodingName(Smpp.DATA_CODING_DEFAULT));
        assertEquals("ucs2", Smpp.getEncodingName(Smpp.DATA_CODING_UCS2));
    }
}
