/*
 * Runs every field validator against single-entry maps keyed "f", checking accepted values, thrown
 * ValidationError details, default messages and custom message overloads. The helper failure()
 * asserts the throw, the field name and the stringified value, then returns the message for
 * comparison.
 */
package upm.commons.validation;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ValidatorsTest {

    /**
     * HashMap is used because it accepts a null value, which the mandatory and optional tests rely
     * on.
     */
    private static Map<String, Object> field(Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put("f", value);
        return data;
    }

    /**
     * The expected value goes through String.valueOf, so a null input is expected back as "null".
     */
    private static String failure(Validator validator, Object value) {
        ValidationError error = assertThrows(ValidationError.class, () -> validator.validate(field(value)));
        assertEquals("f", error.getFieldName());
        assertEquals(String.valueOf(value), error.getValue());
        return error.getValidationError();
    }

    @Test
    void goodValuesPassBadOnesThrow() throws ValidationError {
        List<Validator> validators = List.of(
                new BooleanFieldValidator("f", true),
                new IntegerFieldValidator("f", true, 1, 10),
                new DoubleFieldValidator("f", true, 0.5, 2.0),
                new EnumFieldValidator<String>("f", true, "a", "b"),
                new StringFieldLengthValidator("f", true, 2, 3),
                new StringFieldRegexValidator("f", "[0-9]+", true));
        // good and bad line up by index with the validators list. For example, index 1 passes "7"
        // as a string parsed as an integer in 1..10 and fails with 11, and index 4 fails "abcd"
        // for exceeding length 3.
        Object[] good = {true, "7", 1.5, "a", "abc", "123"};
        Object[] bad = {"yes", 11, 2.5, "c", "abcd", "12a"};
        for (int i = 0; i < validators.size(); i++) {
            validators.get(i).validate(field(good[i]));
            failure(validators.get(i), bad[i]);
            // Each validator above is built mandatory, so null gives the shared default message.
            assertEquals("Value is mandatory", failure(validators.get(i), null));
        }
    }

    @Test
    void optionalFieldsMayBeMissing() {
        for (Validator v : List.of(new BooleanFieldValidator("f"), new IntegerFieldValidator("f"),
                new DoubleFieldValidator("f"), new EnumFieldValidator<String>("f", "a"),
                new StringFieldLengthValidator("f", 1, 2), new StringFieldRegexValidator("f", "x"))) {
            assertDoesNotThrow(() -> v.validate(field(null)));
        }
        // A lone space passes the optional length check but the mandatory one rejects it, so
        // whitespace alone does not satisfy a mandatory field.
        assertDoesNotThrow(() -> new StringFieldLengthValidator("f", 1, 2).validate(field(" ")));
        assertThrows(ValidationError.class, () -> new StringFieldLengthValidator("f", true).validate(field(" ")));
    }

    @Test
    void rangesAndParsing() {
        assertEquals("Value must be an integer", failure(new IntegerFieldValidator("f"), "x"));
        assertEquals("Value must be between 1 and 10", failure(new IntegerFieldValidator("f", 1, 10), 0));
        assertEquals("Value must be a double", failure(new DoubleFieldValidator("f"), "x"));
        // The two flags set whether the minimum and maximum are inclusive. Here false makes 1.0
        // fail "more than", and the next case makes the string "2" fail "less than". The
        // four-argument form is inclusive at both ends, so 0.9 fails and 2.0 passes.
        assertEquals("Value must be more than 1.0", failure(new DoubleFieldValidator("f", 1, 2, false, true), 1.0));
        assertEquals("Value must be less than 2.0", failure(new DoubleFieldValidator("f", 1, 2, true, false), "2"));
        assertEquals("Value must be more than or equals to 1.0", failure(new DoubleFieldValidator("f", 1, 2), 0.9));
        assertDoesNotThrow(() -> new DoubleFieldValidator("f", 1, 2).validate(field(2.0)));
        assertEquals("Value must be one of [a, b]", failure(new EnumFieldValidator<String>("f", "a", "b"), "c"));
        assertEquals("Value length must be between 2 and 3", failure(new StringFieldLengthValidator("f", 2, 3), "a"));
        // A negative minimum length is rejected when the validator is constructed, not during
        // validation.
        assertThrows(IllegalArgumentException.class, () -> new StringFieldLengthValidator("f", -1, 3));
    }

    @Test
    void customMessagesReplaceDefaults() {
        // The custom message replaces the default for mandatory, range and parse failures alike.
        // The enum validator takes it before the mandatory flag.
        assertEquals("flag", failure(new BooleanFieldValidator("f", true, "flag"), null));
        assertEquals("int", failure(new IntegerFieldValidator("f", 1, 10, "int"), 11));
        assertEquals("dbl", failure(new DoubleFieldValidator("f", 1, 2, "dbl"), "x"));
        assertEquals("enum", failure(new EnumFieldValidator<String>("f", "enum", true, "a"), null));
        assertEquals("len", failure(new StringFieldLengthValidator("f", 2, 3, "len"), "abcd"));
    }
}
