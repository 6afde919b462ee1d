/*
 * Checks the character count of a map entry's text form against inclusive bounds. Null or blank
 * values count as missing, so only the mandatory flag decides them. Constructors that take bounds
 * reject a negative minimum; the others keep 0 to Integer.MAX_VALUE.
 */
package upm.commons.validation;

import java.util.Map;

/**
 * This class validates the length of a string field.
 *
 */
public class StringFieldLengthValidator extends SimpleFieldValidator {
	int min = 0;
	int max = Integer.MAX_VALUE;

	public StringFieldLengthValidator(String fieldName, int min, int max) {
		super(fieldName, false);
		this.min = min;
		this.max = max;
		if (min < 0) {
			throw new IllegalArgumentException("Min length must be >= 0");
		}
	}

	public StringFieldLengthValidator(String fieldName, boolean mandatory) {
		super(fieldName, mandatory);
	}

	public StringFieldLengthValidator(String fieldName, boolean mandatory, int min, int max) {
		super(fieldName, mandatory);
		this.min = min;
		this.max = max;
		if (min < 0) {
			throw new IllegalArgumentException("Min length must be >= 0");
		}
	}

	public StringFieldLengthValidator(String fieldName, int min, int max, String message) {
		super(fieldName, false);
		this.min = min;
		this.max = max;
		this.message = message;
		if (min < 0) {
			throw new IllegalArgumentException("Min length must be >= 0");
		}
	}

	public StringFieldLengthValidator(String fieldName, boolean mandatory, String message) {
		super(fieldName, mandatory);
		this.message = message;
	}

	public StringFieldLengthValidator(String fieldName, boolean mandatory, int min, int max, String message) {
		super(fieldName, mandatory);
		this.min = min;
		this.max = max;
		this.message = message;
		if (min < 0) {
			throw new IllegalArgumentException("Min length must be >= 0");
		}
	}

	@Override
	public void validate(Map<String, Object> dataMap) throws ValidationError {
		Object value = dataMap.get(fieldName);
		// A whitespace-only string such as "  " is treated like null, so it skips the length test
		// even when min is above zero.
		if (value != null && !value.toString().isBlank()) {
			// length counts the UTF-16 units of the toString form: with min 2 and max 4, "abc"
			// passes and "abcde" fails.
			if (value.toString().length() < min || value.toString().length() > max) {
				String msg = message != null ? message : "Value length must be between " + min + " and " + max;
				throw new ValidationError(fieldName, value.toString(), msg);
			}
		} else {
			checkMandatory(value);
		}
	}

}
