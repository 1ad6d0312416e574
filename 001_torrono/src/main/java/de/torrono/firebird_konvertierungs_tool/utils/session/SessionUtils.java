/*
 * Wraps each SessionManager operation so that it runs on a fresh connection opened from the given
 * DatabaseConnectionInfo, which try-with-resources closes after the single call. Every exception,
 * including a failure to connect, is logged and swallowed. Callers then get false, an empty list
 * or simply no effect, and cannot tell a failure from an empty or missing table.
 */
package de.torrono.firebird_konvertierungs_tool.utils.session;

import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.session.SessionEntry;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Klasse mit statischen Methoden, um sichere Wrapper für Operationen des {@link SessionManager}s bereitzustellen.
 */
public class SessionUtils
{
    private static final Logger LOG = LogManager.getLogger(SessionUtils.class);

    public static boolean hasValidSessionTable(final DatabaseConnectionInfo databaseConnectionInfo)
    {
        try (final SessionManager manager = new SessionManager(databaseConnectionInfo))
        {
            return manager.hasValidSessionTable();
        }
        catch (final Exception e)
        {
            LOG.error(e);
        }

        return false;
    }


    public static List<SessionEntry> getSessionEntries(final DatabaseConnectionInfo databaseConnectionInfo)
    {
        try (final SessionManager manager = new SessionManager(databaseConnectionInfo))
        {
            return manager.getSessionEntries();
        }
        catch (final Exception e)
        {
            LOG.error(e);
        }

        // Collections.emptyList is immutable, so a caller that wants to add entries must copy the
        // result first.
        return Collections.emptyList();
    }

    public static void updateSessionEntry(final DatabaseConnectionInfo databaseConnectionInfo, final SessionEntry sessionEntry)
    {
        try (final SessionManager manager = new SessionManager(databaseConnectionInfo))
        {
            // SQLExceptions that updateSessionEntry and deleteSessionEntry rethrow end up here as
            // a log entry, so a failed write stays invisible to the caller.
            manager.updateSessionEntry(sessionEntry);
        }
        catch (final Exception e)
        {
            LOG.error(e);
        }
    }

    public static void deleteSessionEntry(final DatabaseConnectionInfo databaseConnectionInfo, final SessionEntry sessionEntry)
    {
        try (final SessionManager manager = new SessionManager(databaseConnectionInfo))
        {
            manager.deleteSessionEntry(sessionEntry);
        }
        catch (final Exception e)
        {
            LOG.error(e);
        }
    }
}
