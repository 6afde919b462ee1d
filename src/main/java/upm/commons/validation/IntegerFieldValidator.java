/*
 * Checks that a map entry is an integer within an inclusive range that defaults to the full int
 * range. Integer instances are used directly, and other values are parsed from their toString
 * form. Both parse failures and out-of-range values throw ValidationError, using the custom
 * message when one is set.
 */
package upm.commons.validation;

import java.util.Map;

public class IntegerFieldValidator extends SimpleFieldValidator {

	int min = Integer.MIN_VALUE;
	int max = Integer.MAX_VALUE;

	public IntegerFieldValidator(String fieldName) {
		super(fieldName, false);
	}

	public IntegerFieldValidator(String fieldName, int min, int max) {
		super(fieldName, false);
		this.min = min;
		this.max = max;
	}

	public IntegerFieldValidator(String fieldName, int min, int max, String message) {
		super(fieldName, false);
		this.min = min;
		this.max = max;
		this.message = message;
	}

	public IntegerFieldValidator(String fieldName, boolean mandatory) {
		super(fieldName, mandatory);
	}

	public IntegerFieldValidator(String fieldName, boolean mandatory, String message) {
		super(fieldName, mandatory);
		this.message = message;
	}

	public IntegerFieldValidator(String fieldName, boolean mandatory, int min, int max) {
		super(fieldName, mandatory);
		this.min = min;
		this.max = max;
	}

	public IntegerFieldValidator(String fieldName, boolean mandatory, int min, int max, String message) {
		super(fieldName, mandatory);
		this.min = min;
		this.max = max;
		this.message = message;
	}

	@Override
	public void validate(Map<String, Object> dataMap) throws ValidationError {
		Object value = dataMap.get(fieldName);
		if (value == null) {
			checkMandatory(value);
			return;
		}
		int val;
		// Only decimal integer text parses: "42" and "-7" pass, while "4.0", or a Long outside int
		// range such as 3000000000, fails with the not-an-integer error.
		if (value instanceof Integer) {
			val = (int) value;
		} else {
			try {
				val = Integer.parseInt(value.toString());
			} catch (NumberFormatException e) {
				String msg = message != null ? message : "Value must be an integer";
				throw new ValidationError(fieldName, value.toString(), msg);
			}
		}
		// Both bounds are inclusive: with min 1 and max 5, the values 1 and 5 pass and 6 fails.
		if (val >= min && val <= max)
			return;
		String msg = message != null ? message : "Value must be between " + min + " and " + max;
		throw new ValidationError(fieldName, value.toString(), msg);
	}

}
