/*
 * Carries the password, program number and optional serial number for a download request. It adds
 * field checks and content-based equality to the inherited Command behavior.
 */
package de.torrono.license.client.data.command;

import java.util.Arrays;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class DownloadCommand extends Command {

    private char[] password;
    private Integer progNr;
    private Integer serialNumber;

    /**
     * serialNumber is not required. The password must pass the inherited notBlank check, and
     * progNr must be set.
     */
    @Override
    public boolean validate() {
        return super.validate() &&
          notBlank(password) &&
          Objects.nonNull(progNr);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DownloadCommand) {
            DownloadCommand command = (DownloadCommand) o;
            // The password arrays are compared by content through deepEquals, which matches the
            // Arrays.hashCode used below.
            return super.equals(o) &&
              Objects.equals(progNr, command.progNr) &&
              Objects.deepEquals(password, command.password) &&
              Objects.equals(serialNumber, command.serialNumber);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), serialNumber, progNr, Arrays.hashCode(password));
    }
}
