/*
 * Reads a JSON text into a record of two strings, one without and one with modules. It returns
 * empty for non-null text that does not start with '{' and wraps any Jackson parse failure in a
 * CustomException.
 */
package de.torrono.license.client.data;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.torrono.license.client.Const;
import de.torrono.license.client.exceptions.CustomException;

import java.util.Objects;
import java.util.Optional;

public record JwtFile(String withoutModules, String withModules) {
    public static Optional<JwtFile> parse(final String source) throws CustomException {
        // Leading whitespace is ignored, so " {...}" goes to the mapper while "abc" returns empty
        // without being parsed.
        if (Objects.nonNull(source) && !source.strip().startsWith("{"))
            return Optional.empty();

        try {

            final var result = Const.OBJECT_MAPPER.readValue(source, JwtFile.class);
            return Optional.of(result);

        } catch (JsonProcessingException e) {

            throw CustomException.asFailedToParseObjectToJson(JwtFile.class);

        }
    }
}
