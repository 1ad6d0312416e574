/*
 * Pairs a raw byte count with a readable label. Commons IO formats the absolute value, "bytes"
 * becomes "Bytes", and a minus sign is added back for negative counts.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.backupfolder_selection;

import org.apache.commons.io.FileUtils;

public record SpaceInfo(long size, String formatted) {
    public static SpaceInfo of(long size) {
        var formatted = FileUtils.byteCountToDisplaySize(Math.abs(size)).replace("bytes", "Bytes");

        if (size < 0) {
            formatted = "-" + formatted;
        }

        return new SpaceInfo(size, formatted);
    }
}
