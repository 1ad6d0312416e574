/*
 * Controls a database configured through a LexikonTxt file. The server lookup hooks return false
 * or null. Saving copies the target server's connection data into that file and writes it back.
 */
package de.torrono.firebird_konvertierungs_tool.config.controller;

import de.torrono.firebird_konvertierungs_tool.config.LexikonTxtDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.lexikon.LexikonTxt;
import de.torrono.firebird_konvertierungs_tool.lexikon.controller.LexikonTxtMapper;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;

import java.io.IOException;

public class LexikonTxtDatabaseConfigController extends DatabaseConfigController {
    public LexikonTxtDatabaseConfigController(final LexikonTxtDatabaseConfig config) {
        super(config);
    }

    @Override
    protected boolean isDatabaseServerValidSource(final ServerInfo serverInfo) {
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
    protected boolean isDatabaseServerValidTarget(final ServerInfo serverInfo) {
        return false;
    }

    @Override
    protected String getTargetServerHost() {
        return null;
    }

    @Override
    public void saveConfig() throws IOException {
        // The cast cannot fail, because the only constructor takes a LexikonTxtDatabaseConfig.
        var config = (LexikonTxtDatabaseConfig) this.databaseConfig;
        LexikonTxt lexikonTxt = config.getLexikonTxt().getFile();
        // A target server must already be set on the config, as setupConfig does when it finds
        // one; otherwise this call fails.
        ServerConnectionInfo serverConnectionInfo = config.getTargetServer().getServerConnectionInfo();
        // Host, port, username and password all come from the target server, so the file then
        // points at the server the database was converted for.
        lexikonTxt.setHost(serverConnectionInfo.getHost());
        lexikonTxt.setPort(serverConnectionInfo.getPort());
        lexikonTxt.setUsername(serverConnectionInfo.getUsername());
        lexikonTxt.setPassword(serverConnectionInfo.getPassword());
        // The file object is written to the path held next to it in the config.
        LexikonTxtMapper.writeToFile(config.getLexikonTxt().getPath(), lexikonTxt);
    }
}
