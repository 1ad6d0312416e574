/*
 * Base for the product-specific controllers that find and prepare a product's clients. getByPath
 * scans the Mandanten folder under a product directory and passes each subdirectory to the
 * subclass's getMandantByPath, keeping only non-null results. The other methods work on the
 * clients already stored on the product. They collect the servers named in readable text-file
 * configs and prepare every config.
 */
package de.torrono.firebird_konvertierungs_tool.mandant.controller;

import de.torrono.firebird_konvertierungs_tool.InitSelection;
import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.mandant.MandantTxt;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.utils.LocalhostUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class MandantController {
    protected final Product product;

    /**
     * Returns an empty list, never null, when the product path or its Mandanten folder is missing
     * or is a link, or when the folder has no subdirectories. An IOException from listing the
     * folder propagates to the caller.
     */
    public List<Mandant> getByPath(Path productPath) throws IOException {
        if (Objects.isNull(productPath) || !Files.isDirectory(productPath, LinkOption.NOFOLLOW_LINKS)) {
            return Collections.emptyList();
        }

        Path mandantenPath = productPath.resolve("Mandanten");
        if (!Files.isDirectory(mandantenPath, LinkOption.NOFOLLOW_LINKS)) {
            return Collections.emptyList();
        }

        List<Path> paths = new ArrayList<>();
        // Try-with-resources closes the directory stream before the per-directory checks run;
        // plain files and links inside the folder are dropped by the filter.
        try (Stream<Path> stream = Files.list(mandantenPath)) {
            stream.filter(p -> Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS)).forEach(paths::add);
        }

        if (paths.isEmpty()) {
            return Collections.emptyList();
        }

        List<Mandant> list = new ArrayList<>(paths.size());
        for (Path path : paths) {
            Mandant mandant = getMandantByPath(path);
            if (Objects.nonNull(mandant)) {
                list.add(mandant);
            }
        }

        return list;
    }

    /**
     * Reads a client text file, passing the local host name and the product's default port through
     * to the mapper.
     */
    protected MandantTxt mandantTxtFromFile(Path filePath) throws IOException {
        return MandantTxtMapper.readFromFile(filePath, LocalhostUtils.HOST_NAME, product.getController().getDesignController().getDefaultPort());
    }

    public Set<ServerConnectionInfo> getServerConnectionInfoList() {
        // A set, so clients that name an equal server add it only once.
        Set<ServerConnectionInfo> serverConnectionInfoSet = new HashSet<>();
        for (Mandant mandant : product.getMandanten()) {
            for (DatabaseConfig databaseConfig : mandant.getDatabaseConfigList()) {
                if (databaseConfig instanceof MandantTxtDatabaseConfig mandantTxtDatabaseConfig) {
                    MandantTxt mandantTxt = mandantTxtDatabaseConfig.getMandantTxt().getFile();
                    // A file that could not be read has no content and names no server.
                    if (Objects.nonNull(mandantTxt)) {
                        serverConnectionInfoSet.add(map(mandantTxt));
                    }
                }
            }
        }
        return serverConnectionInfoSet;
    }

    protected ServerConnectionInfo map(MandantTxt mandantTxt) {
        return new ServerConnectionInfo(mandantTxt.getHost(), mandantTxt.getPort().intValue(), mandantTxt.getUsername(), mandantTxt.getPassword());
    }

    protected abstract Mandant getMandantByPath(Path path);

    public void setupDatabaseConfig() {
        for (Mandant mandant : product.getMandanten()) {
            // Clearing first keeps hasError below from reflecting an earlier call.
            mandant.clearError();
            for (DatabaseConfig databaseConfig : mandant.getDatabaseConfigList()) {
                databaseConfig.getController().setupConfig(product.getMinDataVersion());
            }
            // Only clients without error that are not already updated get a new selection:
            // selected unless the initial mode is CURRENT_PRODUCT_WITHOUT_MANDANTEN. The others
            // keep their previous selection.
            if (!mandant.hasError() && !mandant.isAlreadyUpdated()) {
                mandant.setSelected(InitSelection.INIT_SELECTION != InitSelection.CURRENT_PRODUCT_WITHOUT_MANDANTEN);
            }
        }
    }

}
