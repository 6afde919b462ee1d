/*
 * Checks that a map entry holds a number within a configurable range. Double instances are used
 * directly, and any other value is parsed from its toString form. Bounds default to the full
 * finite double range and are inclusive unless a constructor sets otherwise. Each failure throws
 * ValidationError with the custom message when one was set, and otherwise with a text naming the
 * broken bound.
 */
package upm.commons.validation;

import java.util.Map;

public class DoubleFieldValidator extends SimpleFieldValidator {

	/**
	 * The lowest finite double; Double.MIN_VALUE would be the smallest positive value, not a lower
	 * bound.
	 */
	double min = -Double.MAX_VALUE;
	double max = Double.MAX_VALUE;
	boolean minInclusive = true;
	boolean maxInclusive = true;

	public DoubleFieldValidator(String fieldName) {
		super(fieldName, false);
	}

	public DoubleFieldValidator(String fieldName, double min, double max) {
		super(fieldName, false);
		this.min = min;
		this.max = max;
	}
	
	public DoubleFieldValidator(String fieldName, double min, double max, String message) {
		super(fieldName, false);
		this.min = min;
		this.max = max;
		this.message = message;
	}

	public DoubleFieldValidator(String fieldName, boolean mandatory) {
		super(fieldName, mandatory);
	}

	public DoubleFieldValidator(String fieldName, boolean mandatory, double min, double max) {
		super(fieldName, mandatory);
		this.min = min;
		this.max = max;
	}

	public DoubleFieldValidator(String fieldName, boolean mandatory, double min, double max, String message) {
		super(fieldName, mandatory);
		this.min = min;
		this.max = max;
		this.message = message;
	}

	public DoubleFieldValidator(String fieldName, double min, double max, boolean minInclusive, boolean maxInclusive) {
		super(fieldName, false);
		this.min = min;
		this.max = max;
		this.minInclusive = minInclusive;
		this.maxInclusive = maxInclusive;
	}

	public DoubleFieldValidator(String fieldName, double min, double max, boolean minInclusive, boolean maxInclusive, String message) {
		super(fieldName, false);
		this.min = min;
		this.max = max;
		this.message = message;
		this.minInclusive = minInclusive;
		this.maxInclusive = maxInclusive;
	}

	public DoubleFieldValidator(String fieldName, boolean mandatory, double min, double max, boolean minInclusive, boolean maxInclusive) {
		super(fieldName, mandatory);
		this.min = min;
		this.max = max;
		this.minInclusive = minInclusive;
		this.maxInclusive = maxInclusive;
	}

	public DoubleFieldValidator(String fieldName, boolean mandatory, double min, double max, boolean minInclusive, boolean maxInclusive, String message) {
		super(fieldName, mandatory);
		this.min = min;
		this.max = max;
		this.message = message;
		this.minInclusive = minInclusive;
		this.maxInclusive = maxInclusive;
	}

	@Override
	public void validate(Map<String, Object> dataMap) throws ValidationError {
		Object value = dataMap.get(fieldName);
		if (value == null) {
			checkMandatory(value);
			return;
		}
		double val;
		// Non-Double values such as Integer 5 or the string "2.5" go through parseDouble, so 5
		// becomes 5.0, and text that is not a number fails here.
		if (value instanceof Double) {
			val = (double) value;
		} else {
			try {
				val = Double.parseDouble(value.toString());
			} catch (NumberFormatException e) {
				String msg = message != null ? message : "Value must be a double";
				throw new ValidationError(fieldName, value.toString(), msg);
			}
		}
		// With min 0, an inclusive bound accepts 0.0 and rejects -0.1, while an exclusive bound
		// also rejects 0.0 because the test becomes <=.
		if (minInclusive) {
			if (val < min) {
				String msg = message != null ? message : "Value must be more than or equals to " + min;
				// The error reports the original value's text, not the parsed number.
				throw new ValidationError(fieldName, value.toString(), msg);
			}
		} else {
			if (val <= min) {
				String msg = message != null ? message : "Value must be more than " + min;
				throw new ValidationError(fieldName, value.toString(), msg);
			}
		}
		// The upper bound mirrors the lower one: with max 10 exclusive, 10.0 fails and 9.99
		// passes.
		if (maxInclusive) {
			if (val > max) {
				String msg = message != null ? message : "Value must be less than or equals to " + max;
				throw new ValidationError(fieldName, value.toString(), msg);
			}
		} else {
			if (val >= max) {
				String msg = message != null ? message : "Value must be less than " + max;
				throw new ValidationError(fieldName, value.toString(), msg);
			}
		}
	}

}
