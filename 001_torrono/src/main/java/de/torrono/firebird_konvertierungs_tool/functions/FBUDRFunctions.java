/*
 * Holds a fixed catalogue of Firebird ALTER FUNCTION statements, each rebinding an already
 * declared SQL function to an external routine run by the UDR engine. Each constant carries one
 * statement as a text block, and the constructor normalizes it once when the enum is initialized.
 * Callers turn a function name into a constant through of, which yields an empty Optional instead
 * of throwing when the name is unknown or null. Callers then read the statement through the
 * Lombok-generated getSql() and execute it. The enum holds no mutable state, so lookups and reads
 * can happen in any order.
 */
package de.torrono.firebird_konvertierungs_tool.functions;

import java.util.Optional;

import lombok.Getter;

/**
 * Lombok generates getSql() for the sql field at type level, and no setter exists because the
 * field is final.
 */
@Getter
public enum FBUDRFunctions {
    /**
     * Each constant's name equals the function name inside its statement, which is what lets of
     * map a database function name straight to its statement. EXTERNAL NAME uses Firebird's
     * 'module!entry point' form, and here the module is udf_compat. DIV takes two INTEGER
     * arguments but declares a DOUBLE PRECISION result.
     */
    DIV("""
            ALTER FUNCTION DIV (N1 INTEGER, N2 INTEGER)
               RETURNS DOUBLE PRECISION
               EXTERNAL NAME 'udf_compat!UC_div'
               ENGINE UDR;
            """),
    /**
     * UDF_FRAC and FRAC bind to the same udf_compat entry point with the same signature, so both
     * SQL names end up calling one external routine.
     */
    UDF_FRAC("""
            ALTER FUNCTION UDF_FRAC (VAL DOUBLE PRECISION)
               RETURNS DOUBLE PRECISION
               EXTERNAL NAME 'udf_compat!UC_frac'
               ENGINE UDR;
            """),
    /**
     * From here on most entries point into the gdi_udr module. Their text parameters and results
     * are declared with CHARACTER SET WIN1252, so the database converts text passed to or returned
     * from these routines to and from that character set.
     */
    BLOBTOSTR("""
            ALTER FUNCTION BLOBTOSTR (MEMO BLOB SUB_TYPE TEXT)
               RETURNS VARCHAR(32760) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_BlobToStr'
               ENGINE UDR;
            """),
    LISTVALUE("""
            ALTER FUNCTION LISTVALUE (B BLOB SUB_TYPE TEXT, S VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_ListValue'
               ENGINE UDR;
            """),
    LISTLINE("""
            ALTER FUNCTION LISTLINE (BIN BLOB SUB_TYPE TEXT, NAME VARCHAR(255) CHARACTER SET WIN1252, NFOUND SMALLINT)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_ListLine'
               ENGINE UDR;
            """),
    COMMATEXTVALUE("""
            ALTER FUNCTION COMMATEXTVALUE (TEXT VARCHAR(10000) CHARACTER SET WIN1252, NAME VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_CommaTextValue'
               ENGINE UDR;
            """),
    /**
     * Unlike the neighbouring blob helpers, SCANBLOB returns INTEGER rather than text.
     */
    SCANBLOB("""
            ALTER FUNCTION SCANBLOB (B BLOB SUB_TYPE TEXT, S VARCHAR(1000) CHARACTER SET WIN1252)
               RETURNS INTEGER
               EXTERNAL NAME 'gdi_udr!fn_ScanBlob'
               ENGINE UDR;
            """),
    BLOBSUBFIELD("""
            ALTER FUNCTION BLOBSUBFIELD (B BLOB SUB_TYPE TEXT, VAL1 VARCHAR(255) CHARACTER SET WIN1252, VAL2 VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_BlobSubField'
               ENGINE UDR;
            """),
    /**
     * A constant's name and its entry point can differ: STRTOINT binds to fn_ValToInt and
     * STRTOFLOAT to fn_ValToDouble, so searching the entry point names will not find these
     * constants.
     */
    STRTOINT("""
            ALTER FUNCTION STRTOINT (VAL VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS INTEGER
               EXTERNAL NAME 'gdi_udr!fn_ValToInt'
               ENGINE UDR;
            """),
    STRTOFLOAT("""
            ALTER FUNCTION STRTOFLOAT (VAL VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS DOUBLE PRECISION
               EXTERNAL NAME 'gdi_udr!fn_ValToDouble'
               ENGINE UDR;
            """),
    STRTODATETIME("""
            ALTER FUNCTION STRTODATETIME (SZ VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS TIMESTAMP
               EXTERNAL NAME 'gdi_udr!fn_StrToDateTime'
               ENGINE UDR;
            """),
    FLOATTOSTR("""
            ALTER FUNCTION FLOATTOSTR (VAL DOUBLE PRECISION)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_FloatToStr'
               ENGINE UDR;
            """),
    REPLACESTR("""
            ALTER FUNCTION REPLACESTR (VON VARCHAR(255) CHARACTER SET WIN1252, NACH VARCHAR(255) CHARACTER SET WIN1252, TEXT VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_ReplaceStr'
               ENGINE UDR;
            """),
    /**
     * STRREPLACE and STRREPLACEL take their parameters in the same order. The L variant widens
     * TEXT and the result from VARCHAR(255) to VARCHAR(32760), so longer text needs STRREPLACEL.
     */
    STRREPLACE("""
            ALTER FUNCTION STRREPLACE (VON VARCHAR(255) CHARACTER SET WIN1252, NACH VARCHAR(255) CHARACTER SET WIN1252, TEXT VARCHAR(255) CHARACTER SET WIN1252, AALL SMALLINT, IGNCASE SMALLINT)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_StrReplace'
               ENGINE UDR;
            """),
    STRREPLACEL("""
            ALTER FUNCTION STRREPLACEL (VON VARCHAR(255) CHARACTER SET WIN1252, NACH VARCHAR(255) CHARACTER SET WIN1252, TEXT VARCHAR(32760) CHARACTER SET WIN1252, AALL SMALLINT, IGNCASE SMALLINT)
               RETURNS VARCHAR(32760) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_StrReplaceL'
               ENGINE UDR;
            """),
    GETDAYOFWEEK("""
            ALTER FUNCTION GETDAYOFWEEK (DATUM TIMESTAMP, MODE INTEGER)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_GetDayofWeek'
               ENGINE UDR;
            """),
    WEEKOFDATE("""
            ALTER FUNCTION WEEKOFDATE (TS TIMESTAMP)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_WeekOfDate'
               ENGINE UDR;
            """),
    DATEOFWEEK("""
            ALTER FUNCTION DATEOFWEEK (SZ VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS TIMESTAMP
               EXTERNAL NAME 'gdi_udr!fn_DateOfWeek'
               ENGINE UDR;
            """),
    GETDATETIME("""
            ALTER FUNCTION GETDATETIME (TS TIMESTAMP)
               RETURNS DOUBLE PRECISION
               EXTERNAL NAME 'gdi_udr!fn_GetDateTime'
               ENGINE UDR;
            """),
    GETDATETIMESTR("""
            ALTER FUNCTION GETDATETIMESTR (SZ VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS DOUBLE PRECISION
               EXTERNAL NAME 'gdi_udr!fn_GetDateTimeStr'
               ENGINE UDR;
            """),
    FORMATDATE("""
            ALTER FUNCTION FORMATDATE (FORMAT VARCHAR(255) CHARACTER SET WIN1252, VAL VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_FormatDate'
               ENGINE UDR;
            """),
    /**
     * DATESTRTOJAHRMO and JAHRMOTODATE are declared as a pair, string to INTEGER and INTEGER back
     * to TIMESTAMP. JAHRMOTODATESTR takes the same INTEGER and returns text.
     */
    DATESTRTOJAHRMO("""
            ALTER FUNCTION DATESTRTOJAHRMO (SZ VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS INTEGER
               EXTERNAL NAME 'gdi_udr!fn_DateStrToJahrMo'
               ENGINE UDR;
            """),
    JAHRMOTODATE("""
            ALTER FUNCTION JAHRMOTODATE (SZ INTEGER)
               RETURNS TIMESTAMP
               EXTERNAL NAME 'gdi_udr!fn_JahrMoToDate'
               ENGINE UDR;
            """),
    JAHRMOTODATESTR("""
            ALTER FUNCTION JAHRMOTODATESTR (SZ INTEGER)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_JahrMoToDateStr'
               ENGINE UDR;
            """),
    MASKDATE("""
            ALTER FUNCTION MASKDATE (S VARCHAR(255) CHARACTER SET WIN1252, T TIMESTAMP)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_MaskDate'
               ENGINE UDR;
            """),
    MASKDOUBLE("""
            ALTER FUNCTION MASKDOUBLE (C VARCHAR(255) CHARACTER SET WIN1252, D DOUBLE PRECISION)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_MaskDouble'
               ENGINE UDR;
            """),
    MASKSTRING("""
            ALTER FUNCTION MASKSTRING (VAL1 VARCHAR(255) CHARACTER SET WIN1252, VAL2 VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_MaskString'
               ENGINE UDR;
            """),
    /**
     * PROZENT indents its clause lines by two spaces instead of three. That relative indentation
     * survives into the stored statement, so the SQL differs only in whitespace that SQL parsing
     * ignores.
     */
    PROZENT("""
            ALTER FUNCTION PROZENT (WERT1 DOUBLE PRECISION, WERT2 DOUBLE PRECISION)
              RETURNS DOUBLE PRECISION
              EXTERNAL NAME 'gdi_udr!fn_Prozent'
              ENGINE UDR;
            """),
    KONTENBEREICH("""
            ALTER FUNCTION KONTENBEREICH (KONTONR DOUBLE PRECISION, BEREICH VARCHAR(255) CHARACTER SET WIN1252, NKFILTER VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_Kontenbereich'
               ENGINE UDR;
            """),
    /**
     * The cost-splitting entries use VARCHAR(10000) for their text results, wider than the 255
     * used by most other string functions.
     */
    KSTBETRAGVERTEILEN("""
            ALTER FUNCTION KSTBETRAGVERTEILEN (AUFTEILUNG VARCHAR(10000) CHARACTER SET WIN1252, BETRAG DOUBLE PRECISION)
               RETURNS VARCHAR(10000) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_KstBetragVerteilen'
               ENGINE UDR;
            """),
    KSTTOAUFTEILUNG("""
            ALTER FUNCTION KSTTOAUFTEILUNG (KOSTST DOUBLE PRECISION, KONTONR DOUBLE PRECISION, KOSTART DOUBLE PRECISION, BETRAG DOUBLE PRECISION, KOSTTR VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS VARCHAR(10000) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_KstToAufteilung'
               ENGINE UDR;
            """),
    KSTTOAUFTEILUNG2("""
            ALTER FUNCTION KSTTOAUFTEILUNG2 (KOSTST DOUBLE PRECISION, KONTONR DOUBLE PRECISION, KOSTART DOUBLE PRECISION, BETRAG DOUBLE PRECISION, MENGE DOUBLE PRECISION, KOSTTR VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS VARCHAR(10000) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_KstToAufteilung2'
               ENGINE UDR;
            """),
    KSTMENGENSTORNO("""
            ALTER FUNCTION KSTMENGENSTORNO (AUFTEILUNG VARCHAR(10000) CHARACTER SET WIN1252)
               RETURNS VARCHAR(10000) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_KstMengenStorno'
               ENGINE UDR;
            """),
    TRIML("""
            ALTER FUNCTION TRIML (C VARCHAR(32760) CHARACTER SET WIN1252)
               RETURNS VARCHAR(32760) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_TrimL'
               ENGINE UDR;
            """),
    ISDATE("""
            ALTER FUNCTION ISDATE (SZ VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS INTEGER
               EXTERNAL NAME 'gdi_udr!fn_IsDate'
               ENGINE UDR;
            """),
    VERSION("""
            ALTER FUNCTION VERSION (VAL VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_Version'
               ENGINE UDR;
            """),
    /**
     * The entry point names keep their own spelling and capitalization, for example fn_UNCpath and
     * fn_Filepath, so they must be copied exactly when adding or changing an entry.
     */
    GETUNCPATH("""
            ALTER FUNCTION GETUNCPATH (UNCPFAD VARCHAR(10000) CHARACTER SET WIN1252)
               RETURNS VARCHAR(10000) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_UNCpath'
               ENGINE UDR;
            """),
    GETFILEPATH("""
            ALTER FUNCTION GETFILEPATH (UNCPFAD VARCHAR(10000) CHARACTER SET WIN1252)
               RETURNS VARCHAR(10000) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_Filepath'
               ENGINE UDR;
            """),
    DISKFREE("""
            ALTER FUNCTION DISKFREE (UNCPFAD VARCHAR(10000) CHARACTER SET WIN1252)
               RETURNS DOUBLE PRECISION
               EXTERNAL NAME 'gdi_udr!fn_DiskFree'
               ENGINE UDR;
            """),
    DISKSIZE("""
            ALTER FUNCTION DISKSIZE (NAME VARCHAR(255) CHARACTER SET WIN1252)
               RETURNS DOUBLE PRECISION
               EXTERNAL NAME 'gdi_udr!fn_DiskSize'
               ENGINE UDR;
            """),
    ABLAUF_TAG("""
            ALTER FUNCTION ABLAUF_TAG (DATUM TIMESTAMP, TAGE INTEGER, ABG_ORD INTEGER, TAGE_AO INTEGER, MONATE_AO INTEGER)
               RETURNS TIMESTAMP
               EXTERNAL NAME 'gdi_udr!fn_Ablauf_Tag'
               ENGINE UDR;
            """),
    /**
     * HWCODE declares an empty parameter list, so it takes no input.
     */
    HWCODE("""
            ALTER FUNCTION HWCODE ()
               RETURNS VARCHAR(255) CHARACTER SET WIN1252
               EXTERNAL NAME 'gdi_udr!fn_HWCode'
               ENGINE UDR;
            """),
    /**
     * TIMESTAMPTOFLOAT and FLOATTOTIMESTAMP have mirrored signatures, TIMESTAMP to DOUBLE
     * PRECISION and back.
     */
    TIMESTAMPTOFLOAT("""
            ALTER FUNCTION TIMESTAMPTOFLOAT (TS TIMESTAMP)
               RETURNS DOUBLE PRECISION
               EXTERNAL NAME 'gdi_udr!fn_TimeStampToFloat'
               ENGINE UDR;
            """),
    FLOATTOTIMESTAMP("""
            ALTER FUNCTION FLOATTOTIMESTAMP (VAL DOUBLE PRECISION)
               RETURNS TIMESTAMP
               EXTERNAL NAME 'gdi_udr!fn_FloatToTimeStamp'
               ENGINE UDR;
            """),
    FRAC("""
            ALTER FUNCTION FRAC (VAL DOUBLE PRECISION)
               RETURNS DOUBLE PRECISION
               EXTERNAL NAME 'udf_compat!UC_frac'
               ENGINE UDR;
            """),
    /**
     * ASCII_CHAR2 is the only entry returning fixed-width CHAR(2). Its trailing semicolon ends the
     * constant list, so a new entry goes before it, with a comma after the constant that precedes
     * it.
     */
    ASCII_CHAR2("""
            ALTER FUNCTION ASCII_CHAR2 (I INTEGER)
               RETURNS CHAR(2)
               EXTERNAL NAME 'gdi_udr!fn_Ascii_Char2'
               ENGINE UDR;
            """);

    /**
     * Holds the statement after normalization, still including the ENGINE UDR; terminator and the
     * final newline from the text block.
     */
    private final String sql;

    /**
     * Runs once per constant during enum initialization, so each statement is normalized once and
     * every later getSql() call returns the same string.
     */
    FBUDRFunctions(String sql) {
        // The text block's own rules already remove the shared indentation. The first line then
        // starts at column zero, so stripIndent finds no common leading whitespace to take away.
        // For example, "   RETURNS DOUBLE PRECISION" keeps its three leading spaces. What
        // stripIndent still does is drop trailing spaces on each line and turn every line
        // terminator into \n.
        this.sql = sql.stripIndent();
    }

    /**
     * Looks up a constant by its exact, case-sensitive name through the enum's valueOf. of("DIV")
     * gives an Optional holding DIV, while of("div") or of("DIVIDE") give an empty Optional.
     * Callers must therefore upper-case names that come in another case.
     */
    public static Optional<FBUDRFunctions> of(String name) {
        try {
            // valueOf throws IllegalArgumentException for a name with no matching constant and
            // NullPointerException for a null name.
            return Optional.of(valueOf(name));
        } catch (Exception e) {
            // An empty Optional tells the caller there is no UDR statement for that function name.
            return Optional.empty();
        }
    }
}
