/*
 * Checks that a map entry equals one of a fixed list of allowed values, and handles the mandatory
 * case inline rather than through checkMandatory.
 */
package upm.commons.validation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class EnumFieldValidator<T> extends SimpleFieldValidator {

	T[] values;

	public EnumFieldValidator(String fieldName, T... values) {
		super(fieldName, false);
		this.values = values;
	}

	public EnumFieldValidator(String fieldName, boolean mandatory, T... values) {
		super(fieldName, mandatory);
		this.values = values;
	}

	public EnumFieldValidator(String fieldName, String message, boolean mandatory, T... values) {
		super(fieldName, mandatory);
		this.message = message;
		this.values = values;
	}

	@Override
	public void validate(Map<String, Object> dataMap) throws ValidationError {
		Object value = dataMap.get(fieldName);
		if (value == null) {
			if (mandatory) {
				String msg = message != null ? message : "Value is mandatory";
				throw new ValidationError(fieldName, "null", msg);
			}
			return;
		}
		// Membership uses equals and hashCode, so the value must be the same type as the allowed
		// values: with enum constants A and B allowed, the string "A" is rejected.
		var set = new HashSet<T>(Arrays.stream(values).toList());
		if (!set.contains(value)) {
			String msg = message != null ? message
					: "Value must be one of " + Arrays.stream(values).toList();
			throw new ValidationError(fieldName, value.toString(), msg);
		}
	}

}
