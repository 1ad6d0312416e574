package de.torrono.firebird_konvertierungs_tool.config.controller;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.constants.StringConstants;
import de.torrono.firebird_konvertierungs_tool.mandant.MandantTxt;
import de.torrono.firebird_konvertierungs_tool.mandant.controller.MandantTxtMapper;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.utils.ZipUtils;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MandantTxtDatabaseConfigController extends DatabaseConfigController {
    private static final Logger LOG = LogManager.getLogger(MandantTxtDatabaseConfigController.class);

    public MandantTxtDatabaseConfigController(MandantTxtDatabaseConfig config) {
        super(config);
    }

    @Override
    public boolean isDatabaseServerValidSource(ServerInfo server) {
        final MandantTxtDatabaseConfig config = (MandantTxtDatabaseConfig) databaseConfig;

        final MandantTxt mandantTxt = config.getMandantTxt().getFile();
        final ServerConnectionInfo serverConnectionInfo = server.getServerConnectionInfo();
        return Objects.equals(mandantTxt.getPort(), serverConnectionInfo.getPort())
                && mandantTxt.getHost().equalsIgnoreCase(serverConnectionInfo.getHost());
    }

    @Override
    protected String getHost() {
        if (Objects.nonNull(databaseConfig)) {
            final MandantTxtDatabaseConfig config = (MandantTxtDatabaseConfig) databaseConfig;
            if (Objects.nonNull(config.getMandantTxt()) && Objects.nonNull(config.getMandantTxt().getFile())) {
                final MandantTxt mandantTxt = config.getMandantTxt().getFile();
                return mandantTxt.getHost();
            }
        }
        return null;
    }

    @Override
    protected Integer getPort() {
        if (Objects.nonNull(databaseConfig)) {
            final MandantTxtDatabaseConfig config = (MandantTxtDatabaseConfig) databaseConfig;
            if (Objects.nonNull(config.getMandantTxt()) && Objects.nonNull(config.getMandantTxt().getFile())) {
                final MandantTxt mandantTxt = config.getMandantTxt().getFile();
                return mandantTxt.getPort();
            }
        }
        return null;
    }

    @Override
    protected boolean isDatabaseServerValidTarget(ServerInfo server) {
        final MandantTxtDatabaseConfig config = (MandantTxtDatabaseConfig) databaseConfig;
        final MandantTxt mandantTxt = config.getMandantTxt().getFile();
        return mandantTxt.getHost().equalsIgnoreCase(server.getServerConnectionInfo().getHost());
    }

    @Override
    protected String getTargetServerHost() {
        final MandantTxt mandantTxt = ((MandantTxtDatabaseConfig) databaseConfig).getMandantTxt().getFile();
        return mandantTxt.getHost();
    }

    @Override
    public void saveConfig() throws IOException {
        final MandantTxtDatabaseConfig config = (MandantTxtDatabaseConfig) databaseConfig;
        final MandantTxt mandantTxt = config.getMandantTxt().getFile();

        final ServerConnectionInfo serverConnectionInfo = config.getTargetServer().getServerConnectionInfo();
        mandantTxt.setHost(serverConnectionInfo.getHost());
        mandantTxt.setPort(serverConnectionInfo.getPort());
        mandantTxt.setUsername(serverConnectionInfo.getUsername());
        mandantTxt.setPassword(serverConnectionInfo.getPassword());
        mandantTxt.setSqlDialect(config.getSqlDialect());
        mandantTxt.setFbVersion(config.getTargetServer().getVersion().getFullVersion());
        if (config.getTargetServer().getVersion().matches(Version.of(5, 0))) {
            mandantTxt.setLibraryName(StringConstants.FBCLIENT50DLL);
        }

        try {
            LOG.info("Sichere \"{}\"", config.getMandantTxt().getPath());
            ZipUtils.moveFileIntoZip(config.getMandantTxt().getPath(), Data.getZipPath());

            LOG.info("Aktualisiere \"{}\"", config.getMandantTxt().getPath());
            MandantTxtMapper.writeToFile(config.getMandantTxt().getPath(), mandantTxt);

        } catch (IOException e) {
            LOG.error("Fehler beim Verarbeiten von \"%s\"".formatted(config.getMandantTxt().getPath()), e);
            throw e;
        }
    }

    @Override
    public List<Throwable> getErrors() {
        final List<Throwable> errors = super.getErrors();

        final MandantTxtDatabaseConfig config = (MandantTxtDatabaseConfig) databaseConfig;
        if (Objects.nonNull(config.getMandantTxt()) && Objects.nonNull(config.getMandantTxt().getThrowable())) {
            errors.add(config.getMandantTxt().getThrowable());
        }
        return errors;
    }
}
