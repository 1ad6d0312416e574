/*
 * Controls a database whose settings come from a FibuGdi file. The server lookup hooks return
 * false or null. Saving writes the target server's port into that file.
 */
package de.torrono.firebird_konvertierungs_tool.config.controller;

import de.torrono.firebird_konvertierungs_tool.config.FibuGdiDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.fibu.FibuGdi;
import de.torrono.firebird_konvertierungs_tool.fibu.controller.FibuGdiMapper;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;

import java.io.IOException;

public class FibuGdiDatabaseConfigController extends DatabaseConfigController {
    public FibuGdiDatabaseConfigController(final FibuGdiDatabaseConfig config) {
        super(config);
    }

    @Override
    protected boolean isDatabaseServerValidSource(ServerInfo serverInfo) {
        return false;
    }

    @Override
    protected String getHost() {
        return null;
    }

    @Override
    protected Integer getPort() {
        return null;
    }

    @Override
    protected boolean isDatabaseServerValidTarget(ServerInfo serverInfo) {
        return false;
    }

    @Override
    protected String getTargetServerHost() {
        return null;
    }

    @Override
    public void saveConfig() throws IOException {
        // The cast cannot fail, because the only constructor takes a FibuGdiDatabaseConfig.
        var config = (FibuGdiDatabaseConfig) this.databaseConfig;
        FibuGdi fibuGdi = config.getFibuGdi().getFile();
        // A target server must already be set on the config, as setupConfig does when it finds
        // one; otherwise this call fails.
        ServerConnectionInfo serverConnectionInfo = config.getTargetServer().getServerConnectionInfo();
        fibuGdi.setFirebirdPort(serverConnectionInfo.getPort());
        // Only the port is changed; the file object keeps its other values and is written to its
        // stored path.
        FibuGdiMapper.writeToFile(config.getFibuGdi().getPath(), fibuGdi);
    }
}
