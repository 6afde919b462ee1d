/*
 * Checks that the map entry named by fieldName is a Boolean when present; a null or absent entry
 * fails only when the validator is mandatory, through checkMandatory.
 */
package upm.commons.validation;

import java.util.Map;

public class BooleanFieldValidator extends SimpleFieldValidator {

	public BooleanFieldValidator(String fieldName) {
		super(fieldName, false);
	}

	public BooleanFieldValidator(String fieldName, boolean mandatory) {
		super(fieldName, mandatory);
	}

	public BooleanFieldValidator(String fieldName, boolean mandatory, String message) {
		super(fieldName, mandatory);
		this.message = message;
	}

	@Override
	public void validate(Map<String, Object> dataMap) throws ValidationError {
		Object value = dataMap.get(fieldName);
		if (value == null) {
			checkMandatory(value);
			return;
		}
		// Only a real Boolean instance passes, so the string "true" is rejected.
		if (!(value instanceof Boolean)) {
			throw new ValidationError(fieldName, value.toString(), "Value must be a boolean");
		}
	}

}
