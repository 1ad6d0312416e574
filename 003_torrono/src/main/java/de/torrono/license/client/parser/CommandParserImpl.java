/*
 * Reads the bytes the stream reports as available, maps them to a Command with the shared Jackson
 * mapper, and returns the command only if its validate check passes. A stream with nothing
 * available, or a read error, gives the missing-command exception. JSON that cannot be parsed, or
 * a failed validation, gives the invalid-command exception.
 */
package de.torrono.license.client.parser;

import de.torrono.license.client.Const;
import de.torrono.license.client.data.command.Command;
import de.torrono.license.client.exceptions.CustomException;

import java.io.IOException;
import java.io.InputStream;

public class CommandParserImpl implements CommandParser {

    @Override
    public Command parse(final InputStream inputStream) throws CustomException {
        final byte[] buffer;
        final int read;
        try {
            int available = inputStream.available();
            if (available <= 0) {
                throw CustomException.asMissingCommand();
            }
            buffer = new byte[available];
            // read holds the count of bytes actually filled, which can be less than the buffer
            // size, so only that prefix is parsed below.
            read = inputStream.read(buffer);
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
            throw CustomException.asMissingCommand();
        }
        try {
            final Command command = Const.OBJECT_MAPPER.readValue(buffer, 0, read, Command.class);
            if (!command.validate()) {
                throw CustomException.asInvalidCommand();
            }
            return command;
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
            throw CustomException.asInvalidCommand();
        }
    }

}
