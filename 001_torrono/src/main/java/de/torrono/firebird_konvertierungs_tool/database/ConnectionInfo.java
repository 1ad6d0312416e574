package de.torrono.firebird_konvertierungs_tool.database;

import java.time.LocalDateTime;

public record ConnectionInfo(
        LocalDateTime timestamp,
        String remoteAddress,
        Long remotePID,
        String remoteProcess,
        String attachmentName
) {
}
