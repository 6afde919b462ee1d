package upm.commons.number;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translator for numbers
 */
public class Translator {

    /**
     * Tries to translate a number, based on an internal rule
     * 
     * @param translation  the translation rule. The format of the translation rule is
     *                     {regexp}/{substitution}\{sub_pattern}
     * @param number       the number to translate
     * @return             the translated number or the unchanged number, if the
     *                     translation can't be done
     */
    public static String translate(String translation, String number) {
        // A null or empty rule leaves the number untouched.
        if (translation == null || translation.isEmpty()) {
            return number;
        }
        String[] parts = translation.split("/", 2);
        if (parts.length <= 1) return number;
        String regexp = parts[0];
        // The sub-pattern follows one literal backslash. For "^52(.*)$/521\1" and "525561304753",
        // group 1 is "5561304753" and the result is "5215561304753".
        parts = parts[1].split("\\\\", 2);
        if (parts.length <= 1) return number;
        String replacement = parts[0];
        // A non-numeric group index throws NumberFormatException.
        int replacement_group = Integer.parseInt(parts[1]);
        Pattern p = Pattern.compile(regexp);
        Matcher m = p.matcher(number);
        if (m.matches()) {
            // A group index beyond the pattern's groups throws IndexOutOfBoundsException.
            return replacement + m.group(replacement_group);
        }
        return number;
    }

    public static void main(String[] args) {
        String res;

        res = Translator.translate(
            "^52(.*)$/521\\1",
            "525561304753"
        );
        System.out.println(res);
    }

}
