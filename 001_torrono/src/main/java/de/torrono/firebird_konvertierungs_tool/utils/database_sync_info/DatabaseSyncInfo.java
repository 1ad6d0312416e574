/*
 * Pairs a sync-table row ID with its parsed database server path.
 */
package de.torrono.firebird_konvertierungs_tool.utils.database_sync_info;

import de.torrono.firebird_konvertierungs_tool.database.DatabaseServerPathInfo;

public record DatabaseSyncInfo(int id, DatabaseServerPathInfo databaseServerPathInfo) {
}
