/*
 * Checks that a map entry's text form matches a regular expression compiled once at construction;
 * an invalid pattern fails there with PatternSyntaxException.
 */
package upm.commons.validation;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * This class validates a string field with a regex.
 *
 */
public class StringFieldRegexValidator extends SimpleFieldValidator {

	final Pattern regex;

	public StringFieldRegexValidator(String fieldName, String regex) {
		super(fieldName, false);
		this.regex = Pattern.compile(regex);
	}

	public StringFieldRegexValidator(String fieldName, String regex, boolean mandatory) {
		super(fieldName, mandatory);
		this.regex = Pattern.compile(regex);
	}

	@Override
	public void validate(Map<String, Object> dataMap) throws ValidationError {
		Object value = dataMap.get(fieldName);
		if (value == null) {
			checkMandatory(value);
			return;
		}
		// matches() requires the whole string to match, so the pattern "[0-9]+" rejects "12a"; an
		// empty string is tested like any other value.
		if (!regex.matcher(value.toString()).matches()) {
			String msg = message != null ? message : "Value does not match regex";
			throw new ValidationError(fieldName, value.toString(), msg);
		}
	}
}
