/*
 * Checked exception that carries the failing field name, the value's text and the error
 * description, and folds all three into the exception message.
 */
package upm.commons.validation;

public class ValidationError extends Exception {

	final String fieldName;
	final String value;
	final String validationError;

	public ValidationError(String fieldName, String value, String validationError) {
		// Mandatory checks pass the literal "null" as the value, which gives, for example, "Field:
		// age, Value: null, Error: Value is mandatory".
		super(String.format("Field: %s, Value: %s, Error: %s", fieldName, value, validationError));
		this.fieldName = fieldName;
		this.value = value;
		this.validationError = validationError;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getValue() {
		return value;
	}

	public String getValidationError() {
		return validationError;
	}

	@Override
	public String toString() {
		return "ValidationError [fieldName=" + fieldName + ", value=" + value + ", validationError=" + validationError + "]";
	}

}
