/*
 * Extends Version with the server's full version text and its server name, both taken from the
 * Firebird driver's GDSServerVersion in of. Ordering and matching are inherited, so only the four
 * numbers take part in them; the two strings are used for display through getServerDescription.
 */
package de.torrono.firebird_konvertierungs_tool.version;

import java.util.Objects;

import org.firebirdsql.gds.impl.GDSServerVersion;

/**
 * {@link Version}, die die Serverversion enthält. Zusätzlich enthält die Serverversion noch die
 * komplette Versionsbezeichnung sowie den Servernamen.
 */
public class FBServerVersion extends Version implements Comparable<Version>
{
    private final String fullVersion;
    private final String serverName;

    public FBServerVersion(final Integer major, final Integer minor, final Integer patch, final Integer build, final String fullVersion, final String serverName)
    {
        super(major, minor, patch, build);
        // Both strings are required, and a null throws NullPointerException, so
        // getServerDescription never prints null.
        this.fullVersion = Objects.requireNonNull(fullVersion);
        this.serverName = Objects.requireNonNull(serverName);
    }

    public static FBServerVersion of(final GDSServerVersion gdsServerVersion)
    {
        // The variant fills the patch slot.
        return new FBServerVersion(gdsServerVersion.getMajorVersion(),
                                   gdsServerVersion.getMinorVersion(),
                                   gdsServerVersion.getVariant(),
                                   gdsServerVersion.getBuildNumber(),
                                   gdsServerVersion.getFullVersion(),
                                   gdsServerVersion.getServerName());
    }

    public String getFullVersion()
    {
        return this.fullVersion;
    }

    public String getServerName()
    {
        return this.serverName;
    }

    public String getServerDescription()
    {
        // For example, server name A and full version B give "A - B".
        return this.serverName + " - " + this.fullVersion;
    }
}
