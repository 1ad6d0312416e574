/*
 * Adds the product's configuration file to the shared product loading and keeps that file's
 * connection data in line with the mandants' target servers. readFromDisk runs the common loading
 * and then attaches the configuration file. updateBlineCfg later reads host and database from that
 * file, looks up the matching target server among the loaded mandants, and writes the file back
 * through the same cfg controller. It therefore has to run after readFromDisk.
 */
package de.torrono.firebird_konvertierungs_tool.product.controller;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.bline_cfg.BlineCfg;
import de.torrono.firebird_konvertierungs_tool.bline_cfg.controller.BLineCfgController;
import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.constants.StringConstants;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.mandant.controller.BLineMandantController;
import de.torrono.firebird_konvertierungs_tool.product.BLine;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class BLineController extends ProductController {
    private static final Logger LOG = LogManager.getLogger(BLineController.class);

    /**
     * Built on the same product as the mandant controller, so reading and writing the
     * configuration file both act on that product.
     */
    protected final BLineCfgController bLineCfgController;

    public BLineController(BLine product) {
        // The base constructor takes the product from this mandant controller, so this.product and
        // the cfg controller's product are the same object.
        super(new BLineMandantController(product));
        this.bLineCfgController = new BLineCfgController(product);
    }

    @Override
    protected boolean readFromDisk(Product product) throws IOException, InvocationTargetException,
            NoSuchMethodException, InstantiationException, IllegalAccessException {
        // The result of the common loading is returned unchanged, and the configuration file is
        // attached even when that loading failed.
        boolean result = super.readFromDisk(product);
        File<BlineCfg> blineCfg = bLineCfgController.getByPath(product.getPath());
        ((BLine) product).setBlineCfg(blineCfg);

        return result;
    }

    public void updateBlineCfg() {
        BLine bLine = (BLine) this.product;
        // Nothing is changed or written when no configuration file has been loaded.
        if (Objects.nonNull(bLine.getBlineCfg()) && Objects.nonNull(bLine.getBlineCfg().getFile())) {
            LOG.info("Aktualisiere \"{}\"", bLine.getBlineCfg().getPath());
            try {
                BlineCfg cfg = bLine.getBlineCfg().getFile();
                String host = cfg.getServerConnectionInfo().getHost();
                Path databasePath = Path.of(cfg.getDatabase());

                // take the connection data of the first target server matching database path and host
                outer:
                for (Mandant mandant : bLine.getMandanten()) {
                    for (DatabaseConfig databaseConfig : mandant.getDatabaseConfigList()) {
                        // Paths are compared with Path.equals, so the database entry in the file
                        // must name the same path as the database config.
                        if (!databaseConfig.getDatabasePath().equals(databasePath)) continue;
                        if (Objects.nonNull(databaseConfig.getTargetServer()) &&
                                Objects.nonNull(databaseConfig.getTargetServer().getServerConnectionInfo())) {
                            ServerConnectionInfo info = databaseConfig.getTargetServer().getServerConnectionInfo();
                            // Host names are matched ignoring case, so "SERVER1" matches
                            // "server1".
                            if (info.getHost().equalsIgnoreCase(host)) {
                                ServerConnectionInfo cfgInfo = cfg.getServerConnectionInfo();
                                cfgInfo.setPort(info.getPort());
                                cfgInfo.setUsername(info.getUsername());
                                cfgInfo.setPassword(info.getPassword());

                                // The 5.0 check looks at the target server version, while the 2.5
                                // check looks at the database version; any other combination
                                // clears the library name.
                                if (databaseConfig.getTargetServer().getVersion().matches(Version.of(5, 0))) {
                                    cfg.setLibraryName(this.product.getPath()
                                            .resolve(StringConstants.FBCLIENT50DLL).toString());
                                } else if (databaseConfig.getVersionInfo().databaseVersion().matches(Version.of(2, 5))) {
                                    cfg.setLibraryName(this.product.getPath()
                                            .resolve(StringConstants.FBCLIENT25DLL).toString());
                                } else {
                                    cfg.setLibraryName(null);
                                }

                                // Leaves both loops at the first match, so later mandants cannot
                                // overwrite the copied values.
                                break outer;
                            }
                        }
                    }
                }
                // The file is written even if no target server matched, in which case it keeps its
                // previous connection data.
                bLineCfgController.writeBlineCfg();
            } catch (IOException e) {
                // Write failures leave this method as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }
}
