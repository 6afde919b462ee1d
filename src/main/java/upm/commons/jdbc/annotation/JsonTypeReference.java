package upm.commons.jdbc.annotation;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Interface used when a custom type reference is desired
 * for each JSON type attribute.
 */
public interface JsonTypeReference {

    /**
     * A Jackson TypeReference keeps generic arguments that a plain Class object would erase.
     */
    TypeReference<?> type();

}
