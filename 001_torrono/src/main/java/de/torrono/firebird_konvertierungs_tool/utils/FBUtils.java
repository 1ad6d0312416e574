/*
 * Static helpers that drive Firebird servers through Jaybird service managers. createFBManager
 * fills a manager from connection data, and shutdown, start, backupDatabase and restoreDatabase
 * each build on it. checkServerInfo and scanPorts probe servers and record the version, any error
 * and whether the system user exists on ServerInfo objects. scanPorts runs one scan per host and
 * port on a thread pool. Backup and restore send the verbose service log through a pipe to a
 * reader thread that logs each line. mapODS and mapFB translate between on-disk structure versions
 * and server versions.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import de.torrono.firebird_konvertierungs_tool.constants.AuthConstants;
import de.torrono.firebird_konvertierungs_tool.constants.FBConstants;
import de.torrono.firebird_konvertierungs_tool.database.DatabaseConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.utils.database.DatabaseUtils;
import de.torrono.firebird_konvertierungs_tool.version.FBServerVersion;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.util.Pair;

import lombok.experimental.UtilityClass;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.firebirdsql.management.FBBackupManager;
import org.firebirdsql.management.FBMaintenanceManager;
import org.firebirdsql.management.FBServiceManager;
import org.firebirdsql.management.MaintenanceManager;

@UtilityClass
public class FBUtils {

  private final Logger LOG = LogManager.getLogger(FBUtils.class);

  /**
   * Multiplied by 1000 for setSoTimeout, which takes milliseconds, and passed unchanged to
   * setConnectTimeout, which takes seconds.
   */
  private final int TIMEOUT = 3;  //seconds

  public <T extends FBServiceManager> T createFBManager(
      DatabaseConnectionInfo databaseConnectionInfo, T manager) {
    return createFBManager(databaseConnectionInfo, manager, false);
  }

  /**
   * Copies host, port, user, password and database path into the given manager and returns that
   * same instance, so callers can pass a new manager inline. Timeouts are set only when
   * withTimeout is true.
   */
  public <T extends FBServiceManager> T createFBManager(
      DatabaseConnectionInfo databaseConnectionInfo,
      T manager,
      boolean withTimeout
  ) {
    var serverConnectionInfo = databaseConnectionInfo.serverConnectionInfo();

    //set hostname
    manager.setServerName(serverConnectionInfo.getHost());

    //set port number
    manager.setPortNumber(serverConnectionInfo.getPort());

    //set database name
    manager.setDatabase(databaseConnectionInfo.databasePath());

    //set login data
    manager.setUser(serverConnectionInfo.getUsername());
    // The pattern matches only when the path contains none of Ö Ü Ä ö ü ä ß. For example,
    // "C:/Daten/Müller.fdb" fails the match and switches the connection to WIN1252, while
    // "C:/db/data.fdb" keeps the driver default.
    if (!databaseConnectionInfo.databasePath().matches("[^ÖÜÄöüäß]*")) {
      manager.setEncoding("WIN1252");
    }

    manager.setPassword(serverConnectionInfo.getPassword());
    if (withTimeout) {
      manager.setSoTimeout(TIMEOUT * 1000);
      manager.setConnectTimeout(TIMEOUT);
    }
    return manager;
  }

  /**
   * Maps an ODS version to its Firebird release, e.g. ODS 11.2 gives 2.5 and ODS 13.1 gives 5.0.
   * Any version not in the table gives Version.EMPTY, so callers must check for it. mapFB holds
   * the inverse table, and the two must change together.
   */
  public Version mapODS(Version odsVersion) {
    LOG.info("Konvertiere ODS Version {}.{} in FB-Version",
        odsVersion.getMajor(), odsVersion.getMinor());
    if (odsVersion.matches(Version.of(11, 0))) {
      return Version.of(2, 0);
    }
    if (odsVersion.matches(Version.of(11, 1))) {
      return Version.of(2, 1);
    }
    if (odsVersion.matches(Version.of(11, 2))) {
      return Version.of(2, 5);
    }
    if (odsVersion.matches(Version.of(12))) {
      return Version.of(3, 0);
    }
    if (odsVersion.matches(Version.of(13, 0))) {
      return Version.of(4, 0);
    }
    if (odsVersion.matches(Version.of(13, 1))) {
      return Version.of(5, 0);
    }
    return Version.EMPTY;
  }

  /**
   * Inverse of mapODS: 3.0 gives ODS 12, and an unknown version gives Version.EMPTY.
   */
  public Version mapFB(Version fbVersion) {
    LOG.info("Konvertiere FB-Version {}.{} in ODS-Version",
        fbVersion.getMajor(), fbVersion.getMinor());
    if (fbVersion.matches(Version.of(2, 0))) {
      return Version.of(11, 0);
    }
    if (fbVersion.matches(Version.of(2, 1))) {
      return Version.of(11, 1);
    }
    if (fbVersion.matches(Version.of(2, 5))) {
      return Version.of(11, 2);
    }
    if (fbVersion.matches(Version.of(3, 0))) {
      return Version.of(12);
    }
    if (fbVersion.matches(Version.of(4, 0))) {
      return Version.of(13, 0);
    }
    if (fbVersion.matches(Version.of(5, 0))) {
      return Version.of(13, 1);
    }
    return Version.EMPTY;
  }

  /**
   * Drops all attachments through DatabaseUtils first, then forces the shutdown with zero wait.
   * Failures are logged with the connection string and rethrown unchanged.
   */
  public void shutdown(
      DatabaseConnectionInfo databaseConnectionInfo
  ) throws SQLException {
    DatabaseUtils.killAllConnections(databaseConnectionInfo);
    LOG.info("[{}] Fahre Datenbank herunter",
        databaseConnectionInfo.getConnectionString());
    try {
      var manager = createFBManager(
          databaseConnectionInfo,
          new FBMaintenanceManager()
      );
      // This call already connects, so a wrong password or an unreachable host fails here, before
      // any shutdown is attempted.
      var serverVersion = manager.getServerVersion();
      // Servers from 2.1 on take the extended call with an operation mode; older servers only know
      // the legacy SHUTDOWN_FORCE form.
      if (serverVersion.isEqualOrAbove(2, 1)) {
        manager.shutdownDatabase(
            MaintenanceManager.OPERATION_MODE_FULL_SHUTDOWN,
            MaintenanceManager.SHUTDOWNEX_FORCE,
            0
        );
      } else {
        manager.shutdownDatabase(MaintenanceManager.SHUTDOWN_FORCE, 0);
      }

    } catch (SQLException ex) {
      LOG.error(
          "[%s] Datenbank konnte nicht heruntergefahren werden"
              .formatted(
                  databaseConnectionInfo.getConnectionString()
              ),
          ex);
      throw ex;
    }
  }

  public void start(
      DatabaseConnectionInfo databaseConnectionInfo
  ) throws SQLException {
    start(databaseConnectionInfo, MaintenanceManager.OPERATION_MODE_NORMAL);
  }

  /**
   * operationOnDatabase is a MaintenanceManager operation mode and is used only on servers 2.1 and
   * above; older servers get the parameterless call.
   */
  public void start(
      DatabaseConnectionInfo databaseConnectionInfo,
      byte operationOnDatabase
  ) throws SQLException {
    LOG.info("[{}] Starte Datenbank", databaseConnectionInfo.getConnectionString());
    try {
      var manager = createFBManager(
          databaseConnectionInfo,
          new FBMaintenanceManager()
      );
      var serverVersion = manager.getServerVersion();
      if (serverVersion.isEqualOrAbove(2, 1)) {
        manager.bringDatabaseOnline(operationOnDatabase);
      } else {
        manager.bringDatabaseOnline();
      }
    } catch (SQLException ex) {
      LOG.error(
          "[%s] Datenbank konnte nicht gestartet werden"
              .formatted(
                  databaseConnectionInfo.getConnectionString()
              ),
          ex);
      throw ex;
    }
  }

  /**
   * Probes one server with its stored credentials and writes the outcome into the given ServerInfo
   * instead of throwing. On success the version is set and the throwable cleared. On any failure
   * the password is cleared, the version set to null and the exception stored.
   */
  public void checkServerInfo(ServerInfo server) {
    LOG.info("Bereite Verbindungsversuch vor");
    var manager = new FBServiceManager();
    ServerConnectionInfo serverConnectionInfo = server.getServerConnectionInfo();
    var hostname = serverConnectionInfo.getHost();
    manager.setServerName(hostname);
    LOG.info("Setze Host auf {}", manager.getServerName());
    var port = serverConnectionInfo.getPort();
    manager.setPortNumber(port);
    LOG.info("Setze Port auf {}", manager.getPortNumber());

    manager.setUser(serverConnectionInfo.getUsername());
    manager.setPassword(serverConnectionInfo.getPassword());
    manager.setSoTimeout(TIMEOUT * 1000);
    manager.setConnectTimeout(TIMEOUT);
    try {
      var serverVersion = manager.getServerVersion();
      // For 4.0 and later, a second version call with the AuthConstants system user sets the
      // availability flag. A failure there only sets the flag to false and does not count as a
      // connection error.
      if (serverVersion.isEqualOrAbove(4, 0)) {
        // check if GDI Setup
        manager.setUser(AuthConstants.getGDISystemUser());
        manager.setPassword(AuthConstants.getGDISystemUserPassword());
        try {
          manager.getServerVersion();
          server.setGdiSystemUserAvailable(true);
          LOG.info("Installation {} stammt von einem GDI Setup", serverVersion.getFullVersion());
        } catch (SQLException ex) {
          server.setGdiSystemUserAvailable(false);
          LOG.warn("Installation {} stammt nicht von einem GDI Setup", serverVersion.getFullVersion());
        }
      }
      server.setVersion(FBServerVersion.of(serverVersion));
      server.setThrowable(null);
    } catch (Exception ex) {
      serverConnectionInfo.setPassword(null);
      server.setVersion(null);
      server.setThrowable(ex);
      LOG.error("Es konnte keine Verbindung aufgebaut werden!", ex);
    }
  }

  /**
   * Scans the caller's entries plus localhost on ports 23049 to 23066 and 3050, each distinct host
   * and port once and in parallel. It returns the servers that answered, including those where
   * login failed. The input set is copied and left unchanged. If any scan is interrupted or
   * throws, the result is an empty list.
   */
  public List<ServerInfo> scanPorts(Set<ServerConnectionInfo> givenServers) {
    LOG.info("Starte Suche nach Firebird Servern");
    Set<ServerConnectionInfo> servers = new HashSet<>(givenServers);
    //scan localhost on ports 23049-23066 and 3050
    IntStream.concat(IntStream.rangeClosed(23049, 23066), IntStream.of(3050))
        .forEach(port -> {
          servers.add(new ServerConnectionInfo("localhost", port, null, null));
        });

    //group by host and port
    Map<Pair<String, Integer>, List<ServerConnectionInfo>> mapByHostPort = servers
        .stream()
        .collect(Collectors.groupingBy(
            i -> {
              // Mapping "localhost" to LocalhostUtils.HOST_NAME puts the added localhost entries
              // in the same group as caller entries that use that name on the same port, so all
              // credentials of such a group are tried in one scan.
              String host = i.getHost().equals("localhost") ? LocalhostUtils.HOST_NAME : i.getHost();
              return new Pair<>(host, i.getPort());
            }
        ));
    // One thread per processor. The 19 localhost ports alone can exceed that, so scans queue, and
    // each login attempt may wait up to the timeout.
    ExecutorService pool = Executors
        .newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    try {
      var futures = new ArrayList<Future<ServerInfo>>();
      for (var entry : mapByHostPort.entrySet()) {
        String host = entry.getKey().getKey();
        int port = entry.getKey().getValue();
        var list = entry.getValue();
        futures.add(pool.submit(() -> scan(host, port, list)));
      }

      // iterate over futures and check if server exists
      var result = new ArrayList<ServerInfo>();
      // Futures are read in submission order, and get() blocks until that scan ends. A null result
      // means no usable server and is skipped.
      for (var future : futures) {
        var possibleServer = future.get();
        if (Objects.nonNull(possibleServer)) {
          result.add(possibleServer);
        }
      }
      return result;
    } catch (InterruptedException | ExecutionException ex) {
      LOG.error("Fehler bei der Suche nach Firebird Servern", ex);
      return Collections.emptyList();
    } finally {
      // shutdown() does not interrupt running scans, so after an early error return the remaining
      // scans still finish in the background.
      pool.shutdown();
    }
  }

  public void backupDatabase(
      DatabaseConnectionInfo databaseConnectionInfo
  ) throws SQLException, IOException, InterruptedException {
    backupDatabase(databaseConnectionInfo, null);
  }

  /**
   * Runs a verbose backup whose log goes into a pipe that a daemon thread reads line by line,
   * logging each line with the connection string. A null backupPath is derived from the database
   * path: in "C:/db/data.fdb" the last dot is at 10, giving "C:/db/data.fbk", and "data" without a
   * dot gives "data.fbk".
   */
  public void backupDatabase(
      DatabaseConnectionInfo databaseConnectionInfo,
      String backupPath
  ) throws SQLException, IOException, InterruptedException {
    LOG.info("[{}] Beginne Backup",
        databaseConnectionInfo.getConnectionString());
    // Resources close in reverse order, so the pipe's output end closes first and lets the
    // reader's hasNextLine see end of input.
    try (var inputStream = new PipedInputStream();
        var scanner = new Scanner(inputStream);
        var outputStream = new PipedOutputStream(inputStream)
    ) {
      var manager = createFBManager(
          databaseConnectionInfo,
          new FBBackupManager()
      );
      manager.setVerbose(true);
      if (Objects.nonNull(backupPath)) {
        manager.setBackupPath(backupPath);
      } else {
        var fbkPos = databaseConnectionInfo.databasePath().lastIndexOf(".");
        if (fbkPos < 0) {
          manager.setBackupPath("%s.fbk".formatted(
              databaseConnectionInfo.databasePath()));
        } else {
          manager.setBackupPath("%s.fbk".formatted(
              databaseConnectionInfo.databasePath().substring(0, fbkPos)));
        }
      }
      manager.setLogger(outputStream);
      // The pipe must be read by a thread other than the writer, or the writer blocks once the
      // pipe buffer fills. The daemon flag keeps this thread from holding the JVM open.
      var scannerThread = new Thread(() -> {
        try {
          while (scanner.hasNextLine()) {
            String backupLog = scanner.nextLine();
            LOG.info("[{}] {}", databaseConnectionInfo.getConnectionString(),
                backupLog);
          }
        } catch (IllegalStateException ex) {
          LOG.error("Fehler beim Auslesen des Backup-Logs", ex);
        }
      });
      scannerThread.setDaemon(true);
      scannerThread.start();
      manager.backupDatabase();
      outputStream.flush();
      // Gives the reader one second to log the remaining lines before the streams close under it.
      TimeUnit.SECONDS.sleep(1);
    } catch (IOException | SQLException ex) {
      LOG.error("[%s] Backup fehlgeschlagen ".formatted(
              databaseConnectionInfo.getConnectionString()),
          ex);
      throw ex;
    } catch (InterruptedException e) {
      LOG.error("Thread wurde unterbrochen");
      throw e;
    }
  }

  public void restoreDatabase(
      DatabaseConnectionInfo databaseConnectionInfo
  ) throws SQLException, IOException, InterruptedException {
    restoreDatabase(databaseConnectionInfo, null);
  }

  /**
   * Restores with replace enabled, so an existing database at the target path is overwritten. The
   * .fbk path is backupPath or is derived as in backupDatabase, and logging uses the same pipe and
   * reader thread. The .fbk file is deleted only after a successful restore and only when the
   * server name is local, since only then does the path refer to this machine's file system.
   */
  public void restoreDatabase(
      DatabaseConnectionInfo databaseConnectionInfo,
      String backupPath
  ) throws SQLException, IOException, InterruptedException {
    LOG.info("[{}] Beginne Restore",
        databaseConnectionInfo.getConnectionString());
    try (var inputStream = new PipedInputStream();
        var scanner = new Scanner(inputStream);
        var outputStream = new PipedOutputStream(inputStream)
    ) {
      var manager = createFBManager(
          databaseConnectionInfo,
          new FBBackupManager()
      );
      manager.setVerbose(true);
      var fbkPos = databaseConnectionInfo.databasePath().lastIndexOf(".");
      String fbkPath;
      if (Objects.nonNull(backupPath)) {
        fbkPath = backupPath;
      } else {
        if (fbkPos < 0) {
          fbkPath = "%s.fbk".formatted(databaseConnectionInfo.databasePath());
        } else {
          fbkPath = "%s.fbk".formatted(
              databaseConnectionInfo.databasePath().substring(0, fbkPos));
        }
      }
      manager.setBackupPath(fbkPath);
      manager.setRestoreReplace(true);
      manager.setLogger(outputStream);
      var scannerThread = new Thread(() -> {
        try {
          while (scanner.hasNextLine()) {
            String restoreLog = scanner.nextLine();
            LOG.info("[{}] {}", databaseConnectionInfo.getConnectionString(),
                restoreLog);
          }
        } catch (IllegalStateException ex) {
          LOG.error("Fehler beim Auslesen des Restore-Logs", ex);
        }
      });
      scannerThread.setDaemon(true);
      scannerThread.start();
      manager.restoreDatabase();
      outputStream.flush();
      TimeUnit.SECONDS.sleep(1);
      if (LocalhostUtils.isLocalHost(manager.getServerName())) {
        // remove fbk file on localhost
        LOG.info("Lösche Datei \"{}\"", fbkPath);
        Path restoreFile = Path.of(fbkPath);
        Files.deleteIfExists(restoreFile);
      }
    } catch (IOException | SQLException ex) {
      LOG.error("[%s] Restore fehlgeschlagen ".formatted(
              databaseConnectionInfo.getConnectionString()),
          ex);
      throw ex;
    } catch (InterruptedException e) {
      LOG.error("Thread wurde unterbrochen");
      throw e;
    }
  }

  /**
   * This will scan a specific host and port for a known firebird server, trying each given
   * authentication and finally the old super user.
   *
   * @param host                    the host to scan
   * @param port                    the port to scan
   * @param serverConnectionInfos   the list of connection information
   * @return a server info, or null if no firebird server was found
   */
  private ServerInfo scan(
      String host,
      int port,
      List<ServerConnectionInfo> serverConnectionInfos
  ) {
    LOG.info("Prüfe Firebird Server (Host: {}, Port: {})", host, port);
    var manager = new FBServiceManager();
    manager.setSoTimeout(TIMEOUT * 1000);
    manager.setConnectTimeout(TIMEOUT);
    manager.setServerName(host);
    manager.setPortNumber(port);

    LOG.info("Filtere mögliche Authentifizierungsverfahren");
    // Only pairs with a non-blank user and password are tried, and distinct() drops repeats. The
    // added localhost entries carry no credentials and contribute no pairs.
    var possibleFullAuthenticationAttempts = new ArrayList<Pair<String, String>>();
    serverConnectionInfos
        .stream()
        .filter(i -> Objects.nonNull(i.getUsername())
            && !i.getUsername().isBlank()
            && Objects.nonNull(i.getPassword())
            && !i.getPassword().isBlank()
        )
        .map(i -> new Pair<>(i.getUsername(), i.getPassword()))
        .distinct()
        .forEach(possibleFullAuthenticationAttempts::add);

    // Appending the old super-user pair when it is missing guarantees at least one attempt, and an
    // appended pair is always the last one tried.
    if (possibleFullAuthenticationAttempts.stream().noneMatch(
        pair -> pair.getKey().equals(AuthConstants.getOldSuperUser())
            && pair.getValue().equals(AuthConstants.getOldSuperUserPassword())
    )) {
      possibleFullAuthenticationAttempts.add(new Pair<>(
          AuthConstants.getOldSuperUser(),
          AuthConstants.getOldSuperUserPassword()
      ));
    }
    int authenticationTryCounter = 1;
    for (var authentication : possibleFullAuthenticationAttempts) {
      LOG.info("Authentifiziere mit Methode {}", authenticationTryCounter++);
      manager.setUser(authentication.getKey());
      manager.setPassword(authentication.getValue());
      try {
        var serverVersion = manager.getServerVersion();

        LOG.info("Firebird {} gefunden", serverVersion.getFullVersion());
        // ServerInfo is built while the manager still holds the working credentials, before they
        // are replaced for the system-user probe.
        var serverInfo = ServerInfo.fromManager(manager, FBServerVersion.of(serverVersion));
        if (serverVersion.isEqualOrAbove(4, 0)) {
          // check if GDI Setup
          manager.setUser(AuthConstants.getGDISystemUser());
          manager.setPassword(AuthConstants.getGDISystemUserPassword());
          try {
            manager.getServerVersion();
            serverInfo.setGdiSystemUserAvailable(true);
            LOG.info("Installation {} stammt von einem GDI Setup", serverVersion.getFullVersion());
          } catch (SQLException ex) {
            serverInfo.setGdiSystemUserAvailable(false);
            LOG.warn("Installation {} stammt nicht von einem GDI Setup", serverVersion.getFullVersion());
          }
        }
        return serverInfo;
      } catch (SQLException e) {
        // Only an error whose SQL state and ISC code are both in the FBConstants authentication
        // sets counts as a failed login and moves on to the next pair. Any other error returns
        // null at once.
        if (FBConstants.AUTH_EX_SQL_CODES.contains(e.getSQLState()) &&
            FBConstants.AUTH_EX_ISC_ERROR_CODES.contains(e.getErrorCode())) {
          // check for last authentication attempt
          if (authentication == possibleFullAuthenticationAttempts.get(possibleFullAuthenticationAttempts.size() - 1)) {
            var serverInfo = new ServerInfo();
            var serverConnectionInfo = serverInfo.getServerConnectionInfo();
            serverConnectionInfo.setHost(manager.getServerName());
            serverConnectionInfo.setPort(manager.getPortNumber());
            LOG.warn("Authentifizierung fehlgeschlagen");
            return serverInfo;
          }
        } else {
          LOG.warn("Verbindungsfehler: {}", e.getLocalizedMessage());
          // no further checks
          return null;
        }
      }
    }
    return null;
  }
}
