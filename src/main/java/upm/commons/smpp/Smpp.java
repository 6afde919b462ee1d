/*
 * Picks an SMPP data coding for a text and maps data coding bytes to cloudhopper charsets and
 * names: GSM 7-bit (0) when the GSM charset can represent the text, UCS-2 (8) otherwise.
 */
package upm.commons.smpp;

import com.cloudhopper.commons.charset.Charset;
import com.cloudhopper.commons.charset.CharsetUtil;
import com.cloudhopper.commons.charset.GSMCharset;

import java.util.Map;

public class Smpp {

    public static final byte DATA_CODING_DEFAULT = 0;
    public static final byte DATA_CODING_UCS2 = 8;

    public static final Map<String, Charset> encodingByName = Map.of(
        "gsm7",
        CharsetUtil.CHARSET_GSM,
        "ucs2",
        CharsetUtil.CHARSET_UCS_2
    );

    public static byte selectEncoding(String text) {
        if (GSMCharset.canRepresent(text)) {
            return DATA_CODING_DEFAULT;
        }
        return DATA_CODING_UCS2;
    }

    /**
     * Any byte other than 0, not just 8, maps to UCS-2; getEncodingName follows the same rule.
     */
    public static Charset getEncoding(byte dataCoding) {
        if (dataCoding == DATA_CODING_DEFAULT) {
            return CharsetUtil.CHARSET_GSM;
        }
        return CharsetUtil.CHARSET_UCS_2;
    }

    public static String getEncodingName(byte dataCoding) {
        if (dataCoding == DATA_CODING_DEFAULT) {
            return "gsm7";
        }
        return "ucs2";
    }

}
