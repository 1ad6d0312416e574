package de.torrono.firebird_konvertierungs_tool.design.controller;

import de.torrono.firebird_konvertierungs_tool.Data;
import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.design.DesignTxt;
import de.torrono.firebird_konvertierungs_tool.product.EGDIProduct;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.utils.ZipUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@RequiredArgsConstructor
public class DesignController {

    private static final Logger LOG = LogManager.getLogger(DesignController.class);

    protected final Product product;

    public File<DesignTxt> getByPath(Path productPath, EGDIProduct productType) {
        // With NOFOLLOW_LINKS, a symbolic link is not treated as a directory, so a linked product
        // or Design folder also yields null.
        if (Objects.isNull(productPath) || !Files.isDirectory(productPath, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }

        var designPath = productPath.resolve("Design");
        if (!Files.isDirectory(designPath, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }

        var designTxtFileName = productType.getDesignTxtFileName();
        if (Objects.isNull(designTxtFileName) || designTxtFileName.isBlank()) {
            return null;
        }

        var designTxtPath = designPath.resolve(designTxtFileName);
        if (!Files.isRegularFile(designTxtPath, LinkOption.NOFOLLOW_LINKS)) {
            return null;
        }

        // On a read failure the wrapper is still returned, with its path and throwable set and
        // setFile never called, so callers must check the throwable.
        var file = new File<DesignTxt>();
        file.setPath(designTxtPath);
        try {
            file.setFile(DesignTxtMapper.readFromFile(designTxtPath));
        } catch (IOException e) {
            LOG.error("Fehler beim Einlesen von \"%s\"".formatted(designTxtPath), e);
            file.setThrowable(e);
        }

        return file;
    }

    public void writeDesignTxt() throws IOException {
        // The current file goes to ZipUtils.moveFileIntoZip before the new content is written; an
        // IOException from that step propagates without being logged here.
        ZipUtils.moveFileIntoZip(product.getDesignTxt().getPath(), Data.getZipPath());
        try {
            DesignTxtMapper.writeToFile(product.getDesignTxt().getPath(), product.getDesignTxt().getFile());
        } catch (IOException e) {
            LOG.error("Fehler beim Aktualisieren von \"%s\"".formatted(product.getDesignTxt().getPath()), e);
            // Rethrown after logging so the caller still sees the failure.
            throw e;
        }
    }

    /**
     * Only groups with a port and a non-blank username and password become entries, each aimed at
     * localhost. A missing design file wrapper, missing content or a null map gives an empty set.
     */
    public Set<ServerConnectionInfo> getServerConnectionInfoList() {
        return Optional.of(product)
                       .map(Product::getDesignTxt)
                       .map(File::getFile)
                       .map(DesignTxt::getPrefixedProperties)
                       .orElse(Collections.emptyMap())
                       .values()
                       .stream()
                       .filter(p -> Objects.nonNull(p.getPort()))
                       .filter(p -> Objects.nonNull(p.getUsername()) && !p.getUsername().isBlank())
                       .filter(p -> Objects.nonNull(p.getPassword()) && !p.getPassword().isBlank())
                       .map(properties -> new ServerConnectionInfo(
                               "localhost",
                               properties.getPort(),
                               properties.getUsername(),
                               properties.getPassword()
                       ))
                       .collect(Collectors.toSet());
    }

    /**
     * Sources in priority order: deprecatedPort, then the port of the group keyed by
     * defaultFBVersion, then a fixed fallback. Example: deprecatedPort null and defaultFBVersion
     * "A" mapping to a group with port 3050 gives 3050; if group "A" is absent or has no port, the
     * result is 23053.
     */
    public Integer getDefaultPort() {
        Integer port = null;

        if (Objects.nonNull(product) && Objects.nonNull(product.getDesignTxt()) && Objects.nonNull(product.getDesignTxt().getFile())) {
            var designTxt = product.getDesignTxt().getFile();
            if (Objects.nonNull(designTxt.getDeprecatedPort())) {
                port = designTxt.getDeprecatedPort();
            }

            if (Objects.isNull(port) && Objects.nonNull(designTxt.getDefaultFBVersion())) {
                var properties = designTxt.getPrefixedProperties().get(designTxt.getDefaultFBVersion());
                if (Objects.nonNull(properties) && Objects.nonNull(properties.getPort())) {
                    port = properties.getPort();
                }
            }
        }

        if (Objects.isNull(port)) {
            // Also applies when the product, its design file or that file's content is null.
            port = 23053;
        }

        return port;
    }

}
