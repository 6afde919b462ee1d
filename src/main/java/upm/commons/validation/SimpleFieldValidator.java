/*
 * Holds the field name, optional custom message and mandatory flag that the concrete validators
 * share, plus their common null-value check.
 */
package upm.commons.validation;

public abstract class SimpleFieldValidator implements Validator {

	String fieldName;
	String message;
	boolean mandatory;

	public SimpleFieldValidator(String fieldName, boolean mandatory) {
		this.fieldName = fieldName;
		this.mandatory = mandatory;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Called for absent values; it throws only when mandatory and uses the custom message if one
	 * is set.
	 */
	void checkMandatory(Object value) throws ValidationError {
		if (mandatory) {
			String msg = message != null ? message
					: "Value is mandatory";
			throw new ValidationError(fieldName, "null", msg);
		}
	}
}
