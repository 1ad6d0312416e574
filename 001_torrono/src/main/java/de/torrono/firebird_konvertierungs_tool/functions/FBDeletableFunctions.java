/*
 * Lists legacy UDF names that are dropped outright, unlike FBBuiltInFunctions, where a built-in of
 * the same name takes over. valueOf matches only the exact upper-case constant name.
 */
package de.torrono.firebird_konvertierungs_tool.functions;

/**
 * Legacy UDFs (ib_udf, fbudf) that are dropped without a replacement: Firebird offers their work
 * under another name (EXTRACT, DATEADD, COALESCE, NULLIF, TRUNC, POWER, RIGHT, CAST), so they are no
 * longer needed. The constant names are the database function names.
 */
public enum FBDeletableFunctions {
    DOW,
    SDOW,
    TRUNCATE,
    I64ROUND,
    I64TRUNCATE,
    ADDHOUR,
    ADDMINUTE,
    ADDSECOND,
    ADDMILLISECOND,
    GETEXACTTIMESTAMP,
    STRING2BLOB,
    SRIGHT,
    DPOWER,
    INVL,
    I64NVL,
    DNVL,
    SNVL,
    INULLIF,
    I64NULLIF,
    DNULLIF,
    SNULLIF
}
