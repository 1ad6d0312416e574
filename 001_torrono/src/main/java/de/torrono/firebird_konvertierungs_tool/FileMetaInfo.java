package de.torrono.firebird_konvertierungs_tool;

/**
 * Metadaten einer Exe-Datei aus deren Versionsressource (StringFileInfo). Nicht vorhandene Einträge sind null.
 */
public record FileMetaInfo(
        String fileDescription,
        String applicationName,
        String companyName,
        String internalName,
        String legalCopyright,
        String originalFileName
) {
}
