/*
 * Reads Firebird metadata and system tables over one JDBC connection inherited from
 * AbstractManager, and makes the schema changes of a conversion run: it lists and ends other
 * attachments, reads and stamps the version record in GDIDEF, adds a column, and replaces external
 * UDF functions. convertUDFFunctions is the central workflow. It calls getDependencies,
 * getTriggers, getProcedures and getFunctions to find the objects that reference functions about
 * to be dropped, rewrites those objects, drops or re-creates the functions listed in the
 * FB*Functions enums, and then restores the dependents. The loader methods turn object and
 * parameter names into trimmed upper case so that those name comparisons line up. Every log line
 * is prefixed with the JDBC connection string. Most read or change failures are logged and
 * rethrown; hasTable turns them into false, and the per-object DDL steps of the conversion log
 * them and continue.
 */
package de.torrono.firebird_konvertierungs_tool.utils.database;

import de.torrono.firebird_konvertierungs_tool.database.ConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.functions.FBBuiltInFunctions;
import de.torrono.firebird_konvertierungs_tool.functions.FBDeletableFunctions;
import de.torrono.firebird_konvertierungs_tool.functions.FBNativeFunctions;
import de.torrono.firebird_konvertierungs_tool.functions.FBUDRFunctions;
import de.torrono.firebird_konvertierungs_tool.reorg.DefaultValuedParameter;
import de.torrono.firebird_konvertierungs_tool.reorg.NamelessParameter;
import de.torrono.firebird_konvertierungs_tool.reorg.Parameter;
import de.torrono.firebird_konvertierungs_tool.reorg.dependency.Dependency;
import de.torrono.firebird_konvertierungs_tool.reorg.function.Function;
import de.torrono.firebird_konvertierungs_tool.reorg.procedure.Procedure;
import de.torrono.firebird_konvertierungs_tool.reorg.trigger.Trigger;
import de.torrono.firebird_konvertierungs_tool.reorg.trigger.TriggerType;
import de.torrono.firebird_konvertierungs_tool.utils.AbstractManager;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseManager extends AbstractManager {

    /**
     * Table that holds the version records; modifyGDIDEF and getDataVersion write this same name
     * directly into their SQL.
     */
    public static final String GDIDEF_TABLE_NAME = "GDIDEF";

    private static final Logger LOG = LogManager.getLogger(DatabaseUtils.class);

    /**
     * The only call is to super, so any SQLException comes from AbstractManager while it handles
     * these connection settings.
     */
    public DatabaseManager(DatabaseConnectionInfo databaseConnectionInfo) throws SQLException {
        super(databaseConnectionInfo);
    }

    /**
     * Wraps an already open connection; none of the methods in this class close it.
     */
    public DatabaseManager(Connection connection) {
        super(connection);
    }

    // mon$attachments view

    public List<ConnectionInfo> getConnectionInfoList() throws SQLException {
        // Lists every other client attachment as ConnectionInfo records by querying the
        // MON$ATTACHMENTS monitoring table. The own attachment is excluded through
        // CURRENT_CONNECTION, and rows without a remote address are skipped. ORDER BY 2,1,3 refers
        // to select-list positions, so rows come ordered by remote address, then attachment name,
        // then remote process id. SQLExceptions here propagate without being logged.
        LOG.info("[{}] Prüfe offene Verbindungen", getJDBCConnectionString());

        List<ConnectionInfo> connectionList = new ArrayList<>();
        try (PreparedStatement stmt = connection.prepareStatement("""
                SELECT
                  MON$ATTACHMENT_NAME, MON$REMOTE_ADDRESS, MON$REMOTE_PID,
                  MON$TIMESTAMP, MON$REMOTE_PROCESS
                FROM MON$ATTACHMENTS
                WHERE MON$ATTACHMENT_ID <> CURRENT_CONNECTION
                    AND MON$REMOTE_ADDRESS IS NOT NULL
                ORDER BY 2,1,3;
                """.stripIndent())) {
            try (ResultSet resultSet = stmt.executeQuery()) {
                while (resultSet.next()) {
                    LocalDateTime timestamp = resultSet.getTimestamp("MON$TIMESTAMP").toLocalDateTime();
                    String remoteAddress = resultSet.getString("MON$REMOTE_ADDRESS");
                    // getLong yields 0 for SQL NULL, so wasNull is checked right after it to store
                    // null instead; a missing PID therefore stays distinguishable from a real PID
                    // of 0.
                    Long remotePID = resultSet.getLong("MON$REMOTE_PID");
                    if (resultSet.wasNull())
                        remotePID = null;
                    String remoteProcess = resultSet.getString("MON$REMOTE_PROCESS");
                    String attachmentName = resultSet.getString("MON$ATTACHMENT_NAME");

                    connectionList.add(new ConnectionInfo(timestamp, remoteAddress, remotePID, remoteProcess, attachmentName));
                }
            }
        }

        LOG.info("[{}] {} offene Verbindungen gefunden", getJDBCConnectionString(), connectionList.size());
        return connectionList;
    }

    // DDL metadata views

    public boolean hasTable(String tableName) {
        // The name is passed on as a JDBC name pattern, and the result must then contain it
        // exactly, so a wildcard such as '_' cannot make another table count; e.g. hasTable("A_B")
        // ignores a returned "AXB". Errors are logged and reported as false, so a caller cannot
        // tell a missing table from a failed lookup.
        try {
            return getTableList(tableName).contains(tableName);
        } catch (SQLException e) {
            LOG.error(e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * A null pattern means no name filter, so every table the driver reports is returned.
     */
    public Set<String> getTableList() throws SQLException {
        return getTableList(null);
    }

    /**
     * Collects the names of objects the driver reports with table type TABLE, so views and
     * anything reported under another type are left out. Names are kept exactly as returned, with
     * no trimming or case change, and the set holds each name once.
     */
    public Set<String> getTableList(String tableNamePattern) throws SQLException {
        LOG.info("[{}] Lese Tabellenstruktur", getJDBCConnectionString());

        Set<String> tables = new HashSet<>();
        try {
            // Null catalog and schema arguments mean no restriction on either.
            try (ResultSet resultSet = connection.getMetaData()
                    .getTables(null, null, tableNamePattern, new String[]{"TABLE"})) {
                while (resultSet.next()) {
                    tables.add(resultSet.getString("TABLE_NAME"));
                }
            }
        } catch (SQLException e) {
            LOG.error("[%s] Tabellenliste konnte nicht abgerufen werden"
                    .formatted(getJDBCConnectionString()), e);
            throw e;
        }
        return tables;
    }

    /**
     * A null column pattern selects every column of the table.
     */
    public Set<String> getColumnList(String tableName) throws SQLException {
        return getColumnList(tableName, null);
    }

    /**
     * tableName goes to getColumns as a pattern rather than a literal, so '%' or '_' in it act as
     * wildcards. A table that does not exist yields an empty set, not an error.
     */
    public Set<String> getColumnList(String tableName, String columnNamePattern) throws SQLException {
        LOG.info("[{}] Lese Spalten der Tabelle \"{}\"", getJDBCConnectionString(), tableName);

        Set<String> columns = new HashSet<>();
        try {
            try (ResultSet resultSet = connection.getMetaData().getColumns(null, null, tableName, columnNamePattern)) {
                while (resultSet.next()) {
                    columns.add(resultSet.getString("COLUMN_NAME"));
                }
            }
        } catch (SQLException e) {
            LOG.error("[%s] Spaltenliste konnte nicht abgerufen werden".formatted(getJDBCConnectionString()), e);
            throw e;
        }
        return columns;
    }

    // others

    public void killAllConnections() throws SQLException {
        // Ends every other attachment by deleting its row from MON$ATTACHMENTS, which Firebird
        // treats as a request to disconnect that attachment. CURRENT_CONNECTION spares the
        // attachment running this statement. A failure is logged and rethrown.
        LOG.info("[{}] Beende alle offenen Verbindungen", getJDBCConnectionString());
        try {
            try (PreparedStatement stmt = connection.prepareStatement("""
                    DELETE FROM MON$ATTACHMENTS
                    WHERE MON$ATTACHMENT_ID <> CURRENT_CONNECTION;
                    """.stripIndent())) {
                stmt.execute();
            }
        } catch (SQLException e) {
            LOG.error("[%s] Es konnten nicht alle offenen Verbindungen beendet werden".formatted(getJDBCConnectionString()), e);
            throw e;
        }
    }

    /**
     * Writes the given Firebird version string into column W4 of every GDIDEF row with SATZART
     * 'VI'. Unlike getDataVersion, it does not also filter on IND1, so all VI rows receive the
     * value. The update count is ignored, so zero matching rows passes silently.
     */
    public void modifyGDIDEF(String newFBVersion) throws SQLException {
        LOG.info("[{}] Aktualisiere Tabelle \"GDIDEF\"", getJDBCConnectionString());
        try {
            try (PreparedStatement stmt = connection.prepareStatement("UPDATE GDIDEF SET W4 = ? WHERE SATZART = ?;")) {
                stmt.setString(1, newFBVersion);
                stmt.setString(2, "VI");
                stmt.executeUpdate();
            }
        } catch (SQLException e) {
            LOG.error("[%s] Aktualisierung der Tabelle \"GDIDEF\" fehlgeschlagen".formatted(getJDBCConnectionString()),
                    e);
            throw e;
        }
    }

    /**
     * Reads F1 of the first GDIDEF row with SATZART 'VI' and IND1 'BLINE' and parses it with
     * Version.parse. If no row exists the result is null, so callers must handle a missing version
     * record. If several rows match, only the first one returned is used.
     */
    public Version getDataVersion() throws SQLException {
        LOG.info("[{}] Lese Tabelle \"GDIDEF\"", getJDBCConnectionString());
        try {
            try (PreparedStatement stmt = connection.prepareStatement("SELECT F1 FROM GDIDEF WHERE SATZART = 'VI' AND IND1 = 'BLINE';")) {
                try (ResultSet resultSet = stmt.executeQuery()) {
                    if (!resultSet.next())
                        return null;

                    return Version.parse(resultSet.getString(1));
                }
            }
        } catch (SQLException e) {
            LOG.error("[%s] Lesen der Tabelle \"GDIDEF\" fehlgeschlagen".formatted(getJDBCConnectionString()),
                    e);
            throw e;
        }
    }

    /**
     * Replaces the database's external functions in a fixed order. First it finds triggers,
     * procedures and functions that depend on a function about to be dropped and rewrites each
     * with toString(true), the form the log calls temporarily functionless. Then it drops the
     * existing FBBuiltInFunctions and FBDeletableFunctions entries, runs the getSql text of
     * existing FBUDRFunctions and FBNativeFunctions entries, and finally restores the dependents
     * with toString(false). Neutralizing first keeps the DROP statements from being blocked by
     * objects that still reference those functions. The metadata reads rethrow, but each DDL
     * failure is only logged, so a run can finish partly converted.
     */
    public void convertUDFFunctions() throws SQLException {
        LOG.info("[{}] Konvertiere UDF Funktionen", getJDBCConnectionString());
        DatabaseMetaData meta = connection.getMetaData();
        Set<String> functions = new HashSet<>();
        try (ResultSet resultSet = meta.getFunctions(null, null, null)) {
            while (resultSet.next()) {
                // Names are uppercased to match the toString values of the FB*Functions enums
                // compared below. The set doubles as a to-do list from which each handled name is
                // removed.
                String functionName = resultSet.getString("FUNCTION_NAME").toUpperCase();
                functions.add(functionName);
            }
        } catch (SQLException e) {
            LOG.error("[%s] Funktionsliste konnte nicht abgerufen werden".formatted(getJDBCConnectionString()), e);
            throw e;
        }

        // getDependencies builds a fresh ArrayList, which lets removeIf filter it in place here.
        List<Dependency> dependencies = getDependencies();

        List<Trigger> dependencyTriggers = new ArrayList<>();
        List<Procedure> dependencyProcedures = new ArrayList<>();
        List<Function> dependencyFunctions = new ArrayList<>();

        // This set holds exactly the names dropped later in this method; a dependency matters only
        // if it points at one of them.
        Set<String> dependencyRelevantFunctions = new HashSet<>();
        for (FBBuiltInFunctions value : FBBuiltInFunctions.values()) {
            dependencyRelevantFunctions.add(value.toString());
        }
        for (FBDeletableFunctions value : FBDeletableFunctions.values()) {
            dependencyRelevantFunctions.add(value.toString());
        }

        // remove not affected dependencies
        dependencies.removeIf(dependency -> !dependencyRelevantFunctions.contains(dependency.getDependentOn()));

        // After the filter, a trigger that depends only on a function listed in FBUDRFunctions,
        // and in neither dropped enum, is no longer in the list and is never rewritten.
        LOG.info("[{}] {} Abhängigkeiten gefunden", getJDBCConnectionString(), dependencies.size());

        // Triggers, procedures and functions are loaded only when some dependency survived the
        // filter. Each list is then cut down to the objects whose name equals the dependent name
        // of some dependency. Matching uses the name alone, so a procedure and a function with the
        // same name would both be kept.
        if (!dependencies.isEmpty()) {
            dependencies.forEach(d -> LOG.info(d.getDescription()));

            dependencyTriggers.addAll(getTriggers());
            dependencyTriggers.removeIf(trigger -> dependencies.stream()
                    .noneMatch(dependency -> Objects.equals(dependency.getName(), trigger.getName())));
            dependencyProcedures.addAll(getProcedures());
            dependencyProcedures.removeIf(procedure -> dependencies.stream()
                    .noneMatch(dependency -> Objects.equals(dependency.getName(), procedure.getName())));
            dependencyFunctions.addAll(getFunctions());
            dependencyFunctions.removeIf(function -> dependencies.stream()
                    .noneMatch(dependency -> Objects.equals(dependency.getName(), function.getName())));
        }

        // Each dependent trigger is re-issued from toString(true). A failing statement is logged
        // and the loop moves on, leaving that trigger unchanged, so it may still block the DROP of
        // its function below.
        if (!dependencyTriggers.isEmpty()) {
            LOG.info("[{}] {} Trigger-Abhängigkeiten werden temporär aufgelöst", getJDBCConnectionString(),
                    dependencyTriggers.size());
            for (Trigger trigger : dependencyTriggers) {
                try (PreparedStatement statement = connection.prepareStatement(trigger.toString(true))) {
                    statement.execute();
                    LOG.info("[{}] Trigger \"{}\" wurde temporär funktionslos gemacht", getJDBCConnectionString(), trigger.getName());
                } catch (SQLException e) {
                    LOG.error("[%s] Trigger %s konnte nicht geändert werden"
                            .formatted(getJDBCConnectionString(), trigger.getName()), e);
                }
            }
        }

        // Procedures get the same temporary rewrite, with the same log-and-continue handling.
        if (!dependencyProcedures.isEmpty()) {
            LOG.info("[{}] {} Procedure-Abhängigkeiten werden temporär aufgelöst", getJDBCConnectionString(),
                    dependencyProcedures.size());
            for (Procedure procedure : dependencyProcedures) {
                try (PreparedStatement statement = connection.prepareStatement(procedure.toString(true))) {
                    statement.execute();
                    LOG.info("[{}] Procedure \"{}\" wurde temporär funktionslos gemacht", getJDBCConnectionString(), procedure.getName());
                } catch (SQLException e) {
                    LOG.error("[%s] Procedure %s konnte nicht geändert werden"
                            .formatted(getJDBCConnectionString(), procedure.getName()), e);
                }
            }
        }

        // Dependent functions are rewritten the same way, also before any function is dropped or
        // converted.
        if (!dependencyFunctions.isEmpty()) {
            LOG.info("[{}] {} Function-Abhängigkeiten werden temporär aufgelöst", getJDBCConnectionString(),
                    dependencyFunctions.size());
            for (Function function : dependencyFunctions) {
                try (PreparedStatement statement = connection.prepareStatement(function.toString(true))) {
                    statement.execute();
                    LOG.info("[{}] Function \"{}\" wurde temporär funktionslos gemacht", getJDBCConnectionString(), function.getName());
                } catch (SQLException e) {
                    LOG.error("[%s] Function %s konnte nicht geändert werden"
                            .formatted(getJDBCConnectionString(), function.getName()), e);
                }
            }
        }

        // remove
        for (FBBuiltInFunctions function : FBBuiltInFunctions.values()) {
            String functionName = function.toString();
            // remove returns true only if the database actually has the function, so names that
            // are absent issue no DROP. Because the name leaves the set, a name listed in several
            // enums is handled only by the first loop that reaches it. A failed DROP still
            // consumes the name, so it is not reported later as remaining.
            if (functions.remove(functionName)) {
                // The name is inserted with formatted instead of being bound, because JDBC
                // parameters cannot stand for object names in DDL.
                try (PreparedStatement statement = connection.prepareStatement("DROP EXTERNAL FUNCTION %s;".formatted(functionName))) {
                    statement.execute();
                    LOG.info("[{}] Funktion {} wurde entfernt", getJDBCConnectionString(), functionName);
                } catch (SQLException e) {
                    LOG.error("[%s] Funktion %s konnte nicht entfernt werden"
                            .formatted(getJDBCConnectionString(), functionName), e);
                }
            }
        }

        // Deletable functions are dropped the same way; their names were also part of the
        // dependency filter above.
        for (FBDeletableFunctions function : FBDeletableFunctions.values()) {
            String functionName = function.toString();
            if (functions.remove(functionName)) {
                try (PreparedStatement statement = connection.prepareStatement("DROP EXTERNAL FUNCTION %s;".formatted(functionName))) {
                    statement.execute();
                    LOG.info("[{}] Funktion {} wurde entfernt", getJDBCConnectionString(), functionName);
                } catch (SQLException e) {
                    LOG.error("[%s] Funktion %s konnte nicht entfernt werden"
                            .formatted(getJDBCConnectionString(), functionName), e);
                }
            }
        }

        // convert
        for (FBUDRFunctions function : FBUDRFunctions.values()) {
            String functionName = function.toString();
            // UDR entries supply their own DDL through getSql, which is executed instead of a
            // DROP. The name is consumed from the set whether or not the statement succeeds.
            if (functions.remove(functionName)) {
                try (PreparedStatement statement = connection.prepareStatement(function.getSql())) {
                    statement.execute();
                    LOG.info("[{}] Funktion {} nach UDR konvertiert", getJDBCConnectionString(), functionName);
                } catch (SQLException e) {
                    LOG.error("[%s] Funktion %s konnte nicht konvertiert werden"
                            .formatted(getJDBCConnectionString(), functionName), e);
                }
            }
        }

        // Native replacements follow the same pattern; any name also listed in FBUDRFunctions was
        // already consumed above and is skipped here.
        for (FBNativeFunctions function : FBNativeFunctions.values()) {
            String functionName = function.toString();
            if (functions.remove(functionName)) {
                try (PreparedStatement statement = connection.prepareStatement(function.getSql())) {
                    statement.execute();
                    LOG.info("[{}] Funktion {} konvertiert", getJDBCConnectionString(), functionName);
                } catch (SQLException e) {
                    LOG.error("[%s] Funktion %s konnte nicht konvertiert werden"
                            .formatted(getJDBCConnectionString(), functionName), e);
                }
            }
        }

        // Remaining
        for (String function : functions) {
            // What is left appears in none of the four enums. E.g. for a database with functions A
            // and B, where only A is listed in FBBuiltInFunctions, A is dropped, B is logged here,
            // and B is left in place.
            LOG.info("[{}] Funktion {} wurde nicht konvertiert", getJDBCConnectionString(), function);
        }

        // Restoration runs only after every drop and conversion, in the same trigger, procedure,
        // function order, using toString(false) built from the objects as they were loaded before
        // the rewrite.
        if (!dependencyTriggers.isEmpty()) {
            LOG.info("[{}] {} Trigger-Abhängigkeiten werden wiederhergestellt", getJDBCConnectionString(),
                    dependencyTriggers.size());
            for (Trigger trigger : dependencyTriggers) {
                try (PreparedStatement statement = connection.prepareStatement(trigger.toString(false))) {
                    statement.execute();
                    LOG.info("[{}] Trigger \"{}\" wurde wiederhergestellt", getJDBCConnectionString(), trigger.getName());
                } catch (SQLException e) {
                    LOG.error("[%s] Trigger %s konnte nicht geändert werden"
                            .formatted(getJDBCConnectionString(), trigger.getName()), e);
                }
            }
        }

        if (!dependencyProcedures.isEmpty()) {
            LOG.info("[{}] {} Procedure-Abhängigkeiten werden wiederhergestellt", getJDBCConnectionString(),
                    dependencyProcedures.size());
            for (Procedure procedure : dependencyProcedures) {
                try (PreparedStatement statement = connection.prepareStatement(procedure.toString(false))) {
                    statement.execute();
                    LOG.info("[{}] Procedure \"{}\" wurde wiederhergestellt", getJDBCConnectionString(), procedure.getName());
                } catch (SQLException e) {
                    LOG.error("[%s] Procedure %s konnte nicht geändert werden"
                            .formatted(getJDBCConnectionString(), procedure.getName()), e);
                }
            }
        }

        // Dependent functions whose names appear in FBUDRFunctions or FBNativeFunctions are
        // skipped here, because the convert step already executed new definitions for those names;
        // only the remaining dependents are restored.
        if (!dependencyFunctions.isEmpty()) {
            Set<String> alreadyConvertedFunctions = new HashSet<>();
            for (FBUDRFunctions function : FBUDRFunctions.values()) {
                alreadyConvertedFunctions.add(function.toString());
            }
            for (FBNativeFunctions function : FBNativeFunctions.values()) {
                alreadyConvertedFunctions.add(function.toString());
            }

            // remove already converted functions
            dependencyFunctions.removeIf(function -> alreadyConvertedFunctions.contains(function.getName()));

            LOG.info("[{}] {} Function-Abhängigkeiten werden wiederhergestellt", getJDBCConnectionString(),
                    dependencyFunctions.size());
            for (Function function : dependencyFunctions) {
                try (PreparedStatement statement = connection.prepareStatement(function.toString(false))) {
                    statement.execute();
                    LOG.info("[{}] Function \"{}\" wurde wiederhergestellt", getJDBCConnectionString(), function.getName());
                } catch (SQLException e) {
                    LOG.error("[%s] Function %s konnte nicht geändert werden"
                            .formatted(getJDBCConnectionString(), function.getName()), e);
                }
            }
        }
    }

    // Procedures
    public List<Procedure> getProcedures() throws SQLException {
        // Builds Procedure objects in four passes over one list. Names come from
        // DatabaseMetaData.getProcedures, bodies from RDB$PROCEDURES, parameters from
        // getProcedureColumns, and nullability and character set from RDB$PROCEDURE_PARAMETERS.
        // Later passes look procedures up by the trimmed uppercase name set in the first pass, so
        // that normalization must stay. Every SQLException is logged and rethrown, so the caller
        // gets either the full list or an exception.
        LOG.info("[{}] Lade Procedures", getJDBCConnectionString());

        List<Procedure> procedures = new ArrayList<>();

        try (ResultSet resultSet = connection.getMetaData().getProcedures(null, null, null)) {
            while (resultSet.next()) {
                // coming from metadata (getProcedures)
                Procedure procedure = new Procedure();
                String name = resultSet.getString("PROCEDURE_NAME");
                if (Objects.nonNull(name))
                    name = name.toUpperCase().trim();
                procedure.setName(name);
                procedures.add(procedure);
            }
        } catch (SQLException e) {
            LOG.error("[%s] Procedure-Liste konnte nicht abgerufen werden".formatted(getJDBCConnectionString()), e);
            throw e;
        }

        // One prepared statement is reused for all procedures, and only the name parameter
        // changes. A procedure with no row keeps the body it was constructed with.
        try (PreparedStatement stmt = connection.prepareStatement("""
                SELECT RDB$PROCEDURE_SOURCE
                FROM RDB$PROCEDURES
                WHERE RDB$PROCEDURE_NAME = ?;
                """.stripIndent())) {
            // A procedure whose metadata name was null binds null here, and "= NULL" matches no
            // row.
            for (Procedure procedure : procedures) {
                stmt.setString(1, procedure.getName());

                try (ResultSet resultSet = stmt.executeQuery()) {
                    if (resultSet.next()) {
                        procedure.setBody(resultSet.getString(1));
                    }
                }
            }
        } catch (SQLException e) {
            LOG.error("[%s] Procedure Implementierungen konnten nicht abgerufen werden"
                    .formatted(getJDBCConnectionString()), e);
            throw e;
        }

        // getProcedureColumns is called once per procedure, with its name as a pattern. Parameters
        // are appended to the input or output list in the order the driver returns them, and their
        // position is stored separately.
        for (Procedure procedure : procedures) {
            try (ResultSet resultSet =
                         connection.getMetaData().getProcedureColumns(null, null, procedure.getName(), null)) {
                while (resultSet.next()) {
                    Parameter parameter = null;

                    // COLUMN_TYPE decides the class. Input rows become DefaultValuedParameter so a
                    // default can be attached, and output rows become plain Parameter. Any other
                    // kind leaves parameter null, and the row is skipped.
                    int inOut = resultSet.getInt("COLUMN_TYPE");
                    if (inOut == DatabaseMetaData.procedureColumnIn) {
                        parameter = new DefaultValuedParameter();
                    } else if (inOut == DatabaseMetaData.procedureColumnOut) {
                        parameter = new Parameter();
                    }

                    if (Objects.nonNull(parameter)) {
                        String name = resultSet.getString("COLUMN_NAME");
                        if (Objects.nonNull(name))
                            name = name.toUpperCase().trim();
                        parameter.setName(name);

                        String type = resultSet.getString("TYPE_NAME");
                        if (Objects.nonNull(type))
                            type = type.toUpperCase().trim();
                        parameter.setType(type);

                        // getInt returns 0 when the column is SQL NULL, so a parameter without an
                        // octet length, e.g. an INTEGER one, gets 0.
                        parameter.setCharLength(resultSet.getInt("CHAR_OCTET_LENGTH"));
                        parameter.setPosition(resultSet.getInt("ORDINAL_POSITION"));

                        if (parameter instanceof DefaultValuedParameter defaultValuedParameter) {
                            // Procedure input defaults come from the metadata column COLUMN_DEF,
                            // while getFunctions takes its defaults from RDB$DEFAULT_SOURCE.
                            String defaultValue = resultSet.getString("COLUMN_DEF");
                            if (Objects.nonNull(defaultValue))
                                defaultValue = defaultValue.trim();
                            defaultValuedParameter.setDefaultValue(defaultValue);

                            procedure.getInputParameters().add(defaultValuedParameter);
                        } else {
                            procedure.getOutputParameters().add(parameter);
                        }
                    }
                }
            } catch (SQLException e) {
                LOG.error("[%s] Procedure-Parameter konnten nicht abgerufen werden"
                        .formatted(getJDBCConnectionString()), e);
                throw e;
            }
        }

        try {
            // Adds what the metadata rows lack, namely the NOT NULL flag and the character set
            // name, looked up by procedure name and parameter name. A parameter without a matching
            // row keeps the nullable and character set values it already had.
            try (PreparedStatement stmt = connection.prepareStatement("""
                    SELECT
                        pp.RDB$PROCEDURE_NAME AS PNAME,
                        pp.RDB$NULL_FLAG AS N,
                        c.RDB$CHARACTER_SET_NAME AS CS
                    FROM RDB$PROCEDURE_PARAMETERS pp
                    LEFT JOIN RDB$TYPES t
                        ON pp.RDB$PARAMETER_TYPE = t.RDB$TYPE
                            AND t.RDB$FIELD_NAME = 'RDB$PARAMETER_TYPE'
                    LEFT JOIN RDB$FIELDS f
                        ON pp.RDB$FIELD_SOURCE = f.RDB$FIELD_NAME
                    LEFT JOIN RDB$CHARACTER_SETS c
                        ON f.RDB$CHARACTER_SET_ID = c.RDB$CHARACTER_SET_ID
                    WHERE pp.RDB$PROCEDURE_NAME = ? AND pp.RDB$PARAMETER_NAME = ?;
                    """.stripIndent())) {
                for (Procedure procedure : procedures) {
                    stmt.setString(1, procedure.getName());

                    for (Parameter inputParameter : procedure.getInputParameters()) {
                        stmt.setString(2, inputParameter.getName());

                        try (ResultSet resultSet = stmt.executeQuery()) {
                            if (resultSet.next()) {
                                // RDB$NULL_FLAG is 1 for NOT NULL parameters. getBoolean maps 1 to
                                // true and SQL NULL to false, so flag 1 gives nullable=false and a
                                // NULL flag gives nullable=true.
                                inputParameter.setNullable(!resultSet.getBoolean("N"));

                                String characterSet = resultSet.getString("CS");
                                if (Objects.nonNull(characterSet))
                                    characterSet = characterSet.toUpperCase().trim();
                                inputParameter.setCharacterSet(characterSet);
                            }
                        }
                    }

                    // Output parameters reuse the statement and the same mapping; only the second
                    // bound value changes per parameter.
                    for (Parameter outputParameter : procedure.getOutputParameters()) {
                        stmt.setString(2, outputParameter.getName());

                        try (ResultSet resultSet = stmt.executeQuery()) {
                            if (resultSet.next()) {
                                outputParameter.setNullable(!resultSet.getBoolean("N"));

                                String characterSet = resultSet.getString("CS");
                                if (Objects.nonNull(characterSet))
                                    characterSet = characterSet.toUpperCase().trim();
                                outputParameter.setCharacterSet(characterSet);
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {
            LOG.error("[%s] Procedure-Parameter konnten nicht erweitert werden"
                    .formatted(getJDBCConnectionString()), e);
            throw e;
        }

        return procedures;
    }

    // Functions
    public List<Function> getFunctions() throws SQLException {
        // Builds Function objects in three passes. Name and body come from
        // DatabaseMetaData.getFunctions, the body from the driver-specific column
        // JB_FUNCTION_SOURCE. Parameters come from getFunctionColumns, and nullability, character
        // set and input defaults from RDB$FUNCTION_ARGUMENTS. Every SQLException is logged and
        // rethrown.
        LOG.info("[{}] Lade Functions", getJDBCConnectionString());

        List<Function> functions = new ArrayList<>();

        try (ResultSet resultSet = connection.getMetaData().getFunctions(null, null, null)) {
            while (resultSet.next()) {
                Function function = new Function();
                String name = resultSet.getString("FUNCTION_NAME");
                if (Objects.nonNull(name))
                    name = name.toUpperCase().trim();
                function.setName(name);

                String body = resultSet.getString("JB_FUNCTION_SOURCE");
                if (Objects.nonNull(body))
                    body = body.trim();
                function.setBody(body);
                functions.add(function);
            }
        } catch (SQLException e) {
            LOG.error("[%s] Function-Liste konnte nicht abgerufen werden".formatted(getJDBCConnectionString()), e);
            throw e;
        }

        // Parameters are fetched per function, with the trimmed uppercase name from the first pass
        // as the pattern.
        for (Function function : functions) {
            try (ResultSet resultSet =
                         connection.getMetaData().getFunctionColumns(null, null, function.getName(), null)) {
                while (resultSet.next()) {
                    NamelessParameter parameter = null;

                    // Input arguments become DefaultValuedParameter and the return value a
                    // NamelessParameter; other column kinds are skipped. If several rows report a
                    // return value, each one replaces the previous one through setReturnParameter,
                    // so the last wins.
                    int inOut = resultSet.getInt("COLUMN_TYPE");
                    if (inOut == DatabaseMetaData.functionColumnIn) {
                        parameter = new DefaultValuedParameter();
                    } else if (inOut == DatabaseMetaData.functionReturn) {
                        parameter = new NamelessParameter();
                    }

                    if (Objects.nonNull(parameter)) {
                        // The instanceof test gives a name only to the input branch, a
                        // DefaultValuedParameter; a NamelessParameter return value skips naming.
                        if (parameter instanceof Parameter namedParameter) {
                            String name = resultSet.getString("COLUMN_NAME");
                            if (Objects.nonNull(name))
                                name = name.toUpperCase().trim();
                            namedParameter.setName(name);
                        }

                        String type = resultSet.getString("TYPE_NAME");
                        if (Objects.nonNull(type))
                            type = type.toUpperCase().trim();
                        parameter.setType(type);

                        parameter.setCharLength(resultSet.getInt("CHAR_OCTET_LENGTH"));
                        parameter.setPosition(resultSet.getInt("ORDINAL_POSITION"));

                        if (parameter instanceof DefaultValuedParameter defaultValuedParameter) {
                            function.getInputParameters().add(defaultValuedParameter);
                        } else {
                            function.setReturnParameter(parameter);
                        }
                    }
                }
            } catch (SQLException e) {
                LOG.error("[%s] Function-Parameter konnten nicht abgerufen werden"
                        .formatted(getJDBCConnectionString()), e);
                throw e;
            }
        }

        try {
            // Rows are matched by function name, argument name and position. IS NOT DISTINCT FROM
            // treats two NULLs as equal, so binding NULL for the name finds the unnamed return
            // argument, which a plain '=' comparison could never match.
            try (PreparedStatement stmt = connection.prepareStatement("""
                    SELECT
                        fa.RDB$FUNCTION_NAME AS FNAME,
                        fa.RDB$NULL_FLAG AS N,
                        c.RDB$CHARACTER_SET_NAME AS CS,
                        fa.RDB$DEFAULT_SOURCE AS DEF
                    FROM RDB$FUNCTION_ARGUMENTS fa
                    LEFT JOIN RDB$CHARACTER_SETS c
                        ON fa.RDB$CHARACTER_SET_ID = c.RDB$CHARACTER_SET_ID
                    WHERE fa.RDB$FUNCTION_NAME = ?
                        AND fa.RDB$ARGUMENT_NAME IS NOT DISTINCT FROM ?
                        AND fa.RDB$ARGUMENT_POSITION = ?
                    """.stripIndent())) {
                for (Function function : functions) {
                    stmt.setString(1, function.getName());

                    for (DefaultValuedParameter inputParameter : function.getInputParameters()) {
                        stmt.setString(2, inputParameter.getName());
                        // Binding the position relies on ORDINAL_POSITION from getFunctionColumns
                        // matching RDB$ARGUMENT_POSITION for the same argument.
                        stmt.setInt(3, inputParameter.getPosition());

                        try (ResultSet resultSet = stmt.executeQuery()) {
                            if (resultSet.next()) {
                                inputParameter.setNullable(!resultSet.getBoolean("N"));

                                String characterSet = resultSet.getString("CS");
                                if (Objects.nonNull(characterSet))
                                    characterSet = characterSet.toUpperCase().trim();
                                inputParameter.setCharacterSet(characterSet);

                                // Function input defaults come only from this query; the metadata
                                // pass above sets none.
                                String defaultValue = resultSet.getString("DEF");
                                if (Objects.nonNull(defaultValue))
                                    defaultValue = defaultValue.trim();
                                inputParameter.setDefaultValue(defaultValue);
                            }
                        }
                    }

                    // the return value has no argument name
                    NamelessParameter returnParameter = function.getReturnParameter();
                    // The name is bound as SQL NULL of type CHAR. The return value then receives
                    // nullability and character set, but no default value.
                    stmt.setNull(2, Types.CHAR);
                    stmt.setInt(3, returnParameter.getPosition());
                    try (ResultSet resultSet = stmt.executeQuery()) {
                        if (resultSet.next()) {
                            returnParameter.setNullable(!resultSet.getBoolean("N"));

                            String characterSet = resultSet.getString("CS");
                            if (Objects.nonNull(characterSet))
                                characterSet = characterSet.toUpperCase().trim();
                            returnParameter.setCharacterSet(characterSet);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            LOG.error("[%s] Function-Parameter konnten nicht erweitert werden"
                    .formatted(getJDBCConnectionString()), e);
            throw e;
        }

        return functions;
    }

    // Triggers
    public List<Trigger> getTriggers() throws SQLException {
        // Loads every row of RDB$TRIGGERS without a filter, so system triggers are included along
        // with user triggers; convertUDFFunctions later narrows the list by dependency name.
        LOG.info("[{}] Lade Triggers", getJDBCConnectionString());

        List<Trigger> triggers = new ArrayList<>();

        try (PreparedStatement stmt = connection.prepareStatement("""
                SELECT
                  t.RDB$TRIGGER_NAME AS TNAME,
                  t.RDB$RELATION_NAME AS RNAME,
                  t.RDB$TRIGGER_SEQUENCE AS POS,
                  t.RDB$TRIGGER_TYPE AS TYPE,
                  t.RDB$TRIGGER_SOURCE AS BODY,
                  t.RDB$TRIGGER_INACTIVE AS INACTIVE
                FROM RDB$TRIGGERS t;
                """.stripIndent())) {
            try (ResultSet resultSet = stmt.executeQuery()) {
                while (resultSet.next()) {
                    Trigger trigger = new Trigger();

                    String name = resultSet.getString("TNAME");
                    if (Objects.nonNull(name))
                        name = name.toUpperCase().trim();
                    trigger.setName(name);

                    String relation = resultSet.getString("RNAME");
                    if (Objects.nonNull(relation))
                        relation = relation.toUpperCase().trim();
                    trigger.setRelationName(relation);

                    trigger.setPosition(resultSet.getInt("POS"));

                    // The numeric RDB$TRIGGER_TYPE is compared with each TriggerType id. With no
                    // match the trigger type is never set. The loop does not stop early, so if two
                    // constants shared an id the later one would win.
                    int type = resultSet.getInt("TYPE");
                    for (TriggerType value : TriggerType.values()) {
                        if (value.getId() == type)
                            trigger.setTriggerType(value);
                    }

                    String body = resultSet.getString("BODY");
                    if (Objects.nonNull(body))
                        body = body.trim();
                    trigger.setBody(body);

                    // RDB$TRIGGER_INACTIVE goes through getBoolean: 1 gives an inactive trigger,
                    // and 0 or NULL gives an active one.
                    trigger.setActive(!resultSet.getBoolean("INACTIVE"));
                    triggers.add(trigger);
                }
            }
        } catch (SQLException e) {
            LOG.error("[%s] Trigger-Liste konnte nicht abgerufen werden"
                    .formatted(getJDBCConnectionString()), e);
            throw e;
        }

        return triggers;
    }

    // Dependencies
    public List<Dependency> getDependencies() throws SQLException {
        // Reads RDB$DEPENDENCIES and turns the numeric dependent and depended-on object types into
        // names through two joins on RDB$TYPES, limited to field RDB$OBJECT_TYPE. The WHERE clause
        // keeps only functions, triggers, procedures, UDFs and UDRs that depend on functions, UDFs
        // or UDRs. Because it tests the joined type names, rows whose type has no RDB$TYPES entry
        // are dropped even though the joins are LEFT joins.
        LOG.info("[{}] Lade Dependencies", getJDBCConnectionString());

        List<Dependency> dependencies = new ArrayList<>();

        try (PreparedStatement stmt = connection.prepareStatement("""
                SELECT
                    d.RDB$DEPENDENT_NAME AS D_NAME,
                    t.RDB$TYPE_NAME AS D_TYPE,
                    d.RDB$DEPENDED_ON_NAME AS D_O_NAME,
                    t2.RDB$TYPE_NAME AS D_O_TYPE
                FROM RDB$DEPENDENCIES d
                LEFT JOIN RDB$TYPES t
                    ON d.RDB$DEPENDENT_TYPE = t.RDB$TYPE
                    AND t.RDB$FIELD_NAME = 'RDB$OBJECT_TYPE'
                LEFT JOIN RDB$TYPES t2
                    ON d.RDB$DEPENDED_ON_TYPE = t2.RDB$TYPE
                    AND t2.RDB$FIELD_NAME = 'RDB$OBJECT_TYPE'
                WHERE t.RDB$TYPE_NAME IN ('FUNCTION','TRIGGER','PROCEDURE','UDF','UDR')
                    AND t2.RDB$TYPE_NAME IN ('FUNCTION','UDF','UDR');
                """.stripIndent())) {
            try (ResultSet resultSet = stmt.executeQuery()) {
                while (resultSet.next()) {
                    Dependency dependency = new Dependency();

                    // All four strings are trimmed and uppercased so they compare equal to the
                    // names from the other loaders and to the enum values used in
                    // convertUDFFunctions.
                    String name = resultSet.getString("D_NAME");
                    if (Objects.nonNull(name))
                        name = name.toUpperCase().trim();
                    dependency.setName(name);

                    String type = resultSet.getString("D_TYPE");
                    if (Objects.nonNull(type))
                        type = type.toUpperCase().trim();
                    dependency.setType(type);

                    String dependentOn = resultSet.getString("D_O_NAME");
                    if (Objects.nonNull(dependentOn))
                        dependentOn = dependentOn.toUpperCase().trim();
                    dependency.setDependentOn(dependentOn);

                    String dependentOnType = resultSet.getString("D_O_TYPE");
                    if (Objects.nonNull(dependentOnType))
                        dependentOnType = dependentOnType.toUpperCase().trim();
                    dependency.setDependentOnType(dependentOnType);

                    dependencies.add(dependency);
                }
            }
        } catch (SQLException e) {
            LOG.error("[%s] Dependency-Liste konnte nicht abgerufen werden"
                    .formatted(getJDBCConnectionString()), e);
            throw e;
        }

        return dependencies;
    }

    // others

    public void addLibraryNameColumn() throws SQLException {
        // Adds column LIBRARYNAME with domain GDI_CHAR255 to table SESSIONNAME only when
        // getColumnList does not already report it, so a repeated call issues no DDL. The check is
        // an exact, case-sensitive comparison with the names the driver returns. If SESSIONNAME
        // does not exist, the column set is empty, so the ALTER still runs and fails, and that
        // error is logged and rethrown.
        LOG.info("[{}] Prüfe Tabellenspalte \"{}\"", getJDBCConnectionString(), "LIBRARYNAME");
        Set<String> sessionNameColumns = getColumnList("SESSIONNAME");
        if (sessionNameColumns.stream().noneMatch(columnName -> "LIBRARYNAME".equals(columnName))) {
            LOG.info("[{}] Tabellenspalte \"{}\" existiert nicht und wird nun angelegt", getJDBCConnectionString()
                    , "LIBRARYNAME");
            try (PreparedStatement stmt = connection.prepareStatement("""
                    ALTER TABLE SESSIONNAME ADD LIBRARYNAME GDI_CHAR255;
                    """.stripIndent())) {
                stmt.execute();
            } catch (SQLException e) {
                LOG.error("[%s] Tabellenspalte \"%s\" konnte nicht hinzugefügt werden"
                        .formatted(getJDBCConnectionString(), "LIBRARYNAME"), e);
                throw e;
            }
        }
    }
}
