/*
 * Contract for checking one named field of a string-keyed data map.
 */
package upm.commons.validation;

import java.util.Map;

public interface Validator {
	public String getFieldName();
	public void validate(Map<String, Object> dataMap) throws ValidationError;
}
