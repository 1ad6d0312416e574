/*
 * Checks that CommandParserImpl rejects bad input by reading the ErrorInfo of the CustomException
 * it throws. parseError turns each literal into a UTF-8 byte stream and hands it to the parser.
 * Empty input must give MissingCommand, while malformed commands must give InvalidCommand.
 */
package de.torrono.license.client.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.exceptions.ErrorInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CommandParserImplTest {

    /**
     * These are the product fields without braces, so each test places them after commandType and
     * adds or changes only one thing.
     */
    private static final String PRODUCT = "\"product\": \"Fibu\", \"productAbbreviation\": \"FB\", \"productVersion\": \"1.0\", \"licenseVersion\": \"2024\"";

    private static ErrorInfo parseError(String json) {
        // assertThrows fails the test if parse returns normally or throws another type.
        CustomException e = assertThrows(CustomException.class,
                () -> new CommandParserImpl().parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))));
        return e.getErrorInfo();
    }

    @Test
    void emptyInputIsMissingCommand() {
        assertEquals(ErrorInfo.MissingCommand, parseError(""));
    }

    @Test
    void missingFieldIsInvalid() {
        assertEquals(ErrorInfo.InvalidCommand,
                parseError("{\"commandType\": \"READ_LICENSE\", \"productAbbreviation\": \"FB\", \"productVersion\": \"1.0\", \"licenseVersion\": \"2024\"}"));
    }

    @Test
    void credentialsOnReadLicenseAreInvalid() {
        assertEquals(ErrorInfo.InvalidCommand,
                parseError("{\"commandType\": \"READ_LICENSE\", " + PRODUCT + ", \"productUsername\": \"u\", \"productPassword\": \"p\"}"));
    }

    @Test
    void unknownCommandTypeIsInvalid() {
        assertEquals(ErrorInfo.InvalidCommand, parseError("{\"commandType\": \"DELETE_LICENSE\", " + PRODUCT + "}"));
    }
}
