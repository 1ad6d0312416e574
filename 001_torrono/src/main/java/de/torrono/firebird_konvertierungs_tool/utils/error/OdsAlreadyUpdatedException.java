/*
 * Unchecked exception signalling that the ODS has already been updated; as a RuntimeException it
 * needs no throws clause, and every constructor only forwards the message, cause and the
 * suppression and stack-trace flags to RuntimeException.
 */
package de.torrono.firebird_konvertierungs_tool.utils.error;

/**
 * Exception, welche ausdrückt, dass das ODS bereits aktualisiert wurde.
 */
public class OdsAlreadyUpdatedException extends RuntimeException
{
    public OdsAlreadyUpdatedException()
    {
    }

    public OdsAlreadyUpdatedException(final String message)
    {
        super(message);
    }

    public OdsAlreadyUpdatedException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    public OdsAlreadyUpdatedException(final Throwable cause)
    {
        super(cause);
    }

    protected OdsAlreadyUpdatedException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace)
    {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
