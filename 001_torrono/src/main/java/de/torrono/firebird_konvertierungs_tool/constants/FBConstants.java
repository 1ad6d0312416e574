package de.torrono.firebird_konvertierungs_tool.constants;

import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.util.Set;

public class FBConstants {

    /** Firebird default SQL-Code */
    public static final String HY000 = "HY000";

    /** SQL-Codes, welche andeuten, dass etwas beim Login bzw. bei der Authentifizierung nicht gestimmt hat */
    public static final Set<String> AUTH_EX_SQL_CODES = Set.of("28000", HY000);

    /** Firebird Error code */
    public static final Set<Integer> AUTH_EX_ISC_ERROR_CODES = Set.of(335544472, 335544792);

    /** Mindestanforderung, welche erfüllt werden muss, um die Konvertierungs-DB anzulegen und zu verarbeiten */
    public static final Version MIN_FIREBIRD_VERSION = Version.of(5, 0, 3);
}
