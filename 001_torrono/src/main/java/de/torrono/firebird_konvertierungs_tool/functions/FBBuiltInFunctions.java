/*
 * Lists legacy UDF names that match a Firebird built-in function. Lookups through valueOf are
 * case-sensitive, so a database function name must be compared in upper case to match a constant.
 */
package de.torrono.firebird_konvertierungs_tool.functions;

/**
 * Legacy UDFs (ib_udf) whose name is also a Firebird built-in function. Dropping the external
 * function lets the same SQL name resolve to the built-in, so dependent objects keep working after
 * they are restored. The constant names are the database function names.
 */
public enum FBBuiltInFunctions {
    ABS,
    ACOS,
    ASCII_CHAR,
    ASCII_VAL,
    ASIN,
    ATAN,
    ATAN2,
    BIN_AND,
    BIN_OR,
    BIN_XOR,
    CEILING,
    COS,
    COSH,
    COT,
    FLOOR,
    LN,
    LOG,
    LOG10,
    LPAD,
    MOD,
    PI,
    RAND,
    ROUND,
    RPAD,
    SIGN,
    SIN,
    SINH,
    SQRT,
    TAN,
    TANH
}
