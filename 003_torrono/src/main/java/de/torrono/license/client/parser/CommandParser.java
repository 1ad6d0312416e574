package de.torrono.license.client.parser;

import de.torrono.license.client.data.command.Command;
import de.torrono.license.client.exceptions.CustomException;

import java.io.InputStream;

/**
 * Turns raw input into a Command, rejecting empty input and commands that fail validation.
 */
public interface CommandParser {

    /**
     * @param inputStream Der {@link InputStream} der ausgewertet werden soll.
     * @return Der geparste und validierte Befehl
     * @throws CustomException Bei fehlenden oder ungültigem Input
     */
    Command parse(final InputStream inputStream) throws CustomException;

}
