/*
 * Detects a product installed in a folder and loads and maintains its on-disk data through
 * per-product controllers. getByPath checks the folder's layout, picks a product type from its
 * executables, and lets that product's controller fill it with readFromDisk, which subclasses
 * extend. The loaded mandants and design file then drive the later steps. updateDesignTxt rebuilds
 * the server entries of the design file, setupDatabaseConfig prepares the mandant database
 * settings, and getAllFilePaths and getFileStores list the local files and their total size per
 * file store. The product, mandant controller and design controller are shared by all these
 * methods.
 */
package de.torrono.firebird_konvertierungs_tool.product.controller;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.FileMetaInfo;
import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.constants.StringConstants;
import de.torrono.firebird_konvertierungs_tool.design.DesignTxt;
import de.torrono.firebird_konvertierungs_tool.design.controller.DesignController;
import de.torrono.firebird_konvertierungs_tool.lexikon.controller.LexikonController;
import de.torrono.firebird_konvertierungs_tool.mandant.Mandant;
import de.torrono.firebird_konvertierungs_tool.mandant.controller.MandantController;
import de.torrono.firebird_konvertierungs_tool.product.EGDIProduct;
import de.torrono.firebird_konvertierungs_tool.product.Product;
import de.torrono.firebird_konvertierungs_tool.server.ServerConnectionInfo;
import de.torrono.firebird_konvertierungs_tool.server.ServerInfo;
import de.torrono.firebird_konvertierungs_tool.utils.ExeFileUtils;
import de.torrono.firebird_konvertierungs_tool.utils.FBUtils;
import de.torrono.firebird_konvertierungs_tool.utils.FileUtils;
import de.torrono.firebird_konvertierungs_tool.utils.LocalhostUtils;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Data
public abstract class ProductController {
    private static final Logger LOG = LogManager.getLogger(ProductController.class);

    protected final DesignController designController;
    protected final MandantController mandantController;
    protected final Product product;
    protected final LexikonController lexikonController;

    /**
     * Subclasses pass in their own mandant controller and the product is taken from it, so every
     * controller built here works on that same product.
     */
    protected ProductController(MandantController mandantController) {
        this.mandantController = mandantController;
        this.product = mandantController.getProduct();
        this.lexikonController = new LexikonController(this.product);
        this.designController = new DesignController(product);
    }

    /**
     * Returns the first product whose controller reads it successfully. It returns null when the
     * path is not a directory (symlinks are not followed), lacks one of the Metadaten, Mandanten
     * or Design subfolders, holds no matching executable, or when any step throws.
     */
    public static Product getByPath(Path path) {
        try {
            if (Objects.isNull(path) ||
                    !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
                return null;
            }
            if (!Files.isDirectory(path.resolve("Metadaten"), LinkOption.NOFOLLOW_LINKS)) return null;
            if (!Files.isDirectory(path.resolve("Mandanten"), LinkOption.NOFOLLOW_LINKS)) return null;
            if (!Files.isDirectory(path.resolve("Design"), LinkOption.NOFOLLOW_LINKS)) return null;
            try (Stream<Path> stream = Files.list(path)) {
                // Only the top level of the folder is searched for .exe files.
                List<Path> exeFiles = stream.filter(p -> FileUtils.hasFileExtension(p, "exe")).toList();
                for (Path exeFile : exeFiles) {
                    String fileName = exeFile.getFileName().toString();
                    FileMetaInfo metaInfo = ExeFileUtils.getFileMetaInfo(path.resolve(fileName));
                    for (EGDIProduct productTyp : EGDIProduct.values()) {
                        // Only the BLINE and ZEIT types pass this check, and the metadata branch
                        // below sits inside it, so no other product type is ever created here.
                        if (productTyp == EGDIProduct.BLINE || productTyp == EGDIProduct.ZEIT) {
                            // First rule: the file name contains the type's executable name.
                            if (fileName.contains(productTyp.getExeName())) {
                                // The product is created through its public no-arg constructor and
                                // loaded by the controller it supplies, which may be a subclass of
                                // this one.
                                Product newProduct = productTyp.getProductClass().getConstructor().newInstance();
                                newProduct.setPath(path);
                                newProduct.setExeName(fileName);
                                // If reading fails, the search goes on with the next type and then
                                // the next executable.
                                if (newProduct.getController().readFromDisk(newProduct)) {
                                    LOG.info("Produkt {} ({}) {} wurde gefunden", newProduct.getType().getFullName(),
                                            newProduct.getVersion(), newProduct.getPath());
                                    return newProduct;
                                }
                            } else if (Objects.nonNull(metaInfo) && Objects.nonNull(productTyp.getFileMetaInfoSearch())) {
                                boolean metaInfoMatches = (metaInfo.fileDescription() != null && metaInfo.fileDescription().contains(productTyp.getFileMetaInfoSearch())) ||
                                        (metaInfo.applicationName() != null && metaInfo.applicationName().contains(productTyp.getFileMetaInfoSearch())) ||
                                        (metaInfo.internalName() != null && metaInfo.internalName().contains(productTyp.getFileMetaInfoSearch()));
                                if (productTyp.getExeName().equalsIgnoreCase(metaInfo.originalFileName()) && metaInfoMatches) {
                                    Product newProduct = productTyp.getProductClass().getConstructor().newInstance();
                                    newProduct.setPath(path);
                                    newProduct.setExeName(fileName);
                                    if (newProduct.getController().readFromDisk(newProduct)) {
                                        LOG.info("Produkt {} ({}) {} wurde gefunden",
                                                newProduct.getType().getFullName(),
                                                newProduct.getVersion(),
                                                newProduct.getPath());
                                        return newProduct;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the whole search with null rather than moving on to the next
            // executable.
            LOG.error("Fehler bei der Ordnerprüfung \"%s\"".formatted(path), e);
        }
        return null;
    }

    public Set<ServerConnectionInfo> getServerConnectionInfoList() {
        // Design entries are added into the set returned by the mandant controller, so entries
        // that compare equal are merged.
        Set<ServerConnectionInfo> set = mandantController.getServerConnectionInfoList();
        set.addAll(designController.getServerConnectionInfoList());
        return set;
    }

    /**
     * Returns false only when no design file is found. A version below the minimum is recorded on
     * the product as a throwable, and loading continues.
     */
    protected boolean readFromDisk(Product product) throws IOException, InvocationTargetException,
            NoSuchMethodException, InstantiationException, IllegalAccessException {
        Path exePath = product.getPath().resolve(product.getExeName());
        product.setVersion(ExeFileUtils.getFileVersion(exePath));
        if (!product.getVersion().isGreaterThanOrEqualTo(product.getMinProductVersion())) {
            product.setVersionThrowable(new RuntimeException("Das Produkt kann nicht konvertiert werden, da die " +
                    "Mindestversion %s nicht erfüllt wurde. Bitte installieren sie die aktuellste Produktversion"
                            .formatted(product.getMinProductVersion())));
        }

        File<DesignTxt> designTxt = designController.getByPath(product.getPath(), product.getType());
        if (Objects.isNull(designTxt)) return false;
        product.setDesignTxt(designTxt);

        product.setLexikonTxt(lexikonController.getLexikonTxtPath(product.getPath()));
        product.setLexikonDB(lexikonController.getLexikonDBPath(product.getPath()));

        // Clearing first keeps a repeated read from adding the same mandants twice.
        product.getMandanten().clear();
        product.getMandanten().addAll(getMandantController().getByPath(product.getPath()));

        return true;
    }

    public void updateDesignTxt() throws IOException {
        LOG.info("Aktualisiere \"{}\"", product.getDesignTxt().getPath());

        try {
            // get all db servers
            Set<ServerInfo> servers = new HashSet<>();
            // Mandants with errors contribute no servers. Source and target servers are gathered
            // alike, and the set merges servers that compare equal.
            product.getMandanten().stream().filter(Predicate.not(Mandant::hasError)).forEach(mandant -> {
                mandant.getDatabaseConfigList().stream().map(DatabaseConfig::getSourceServer).filter(Objects::nonNull)
                        .forEach(servers::add);
                mandant.getDatabaseConfigList().stream().map(DatabaseConfig::getTargetServer).filter(Objects::nonNull)
                        .forEach(servers::add);
            });

            // group servers by version
            Collection<List<ServerInfo>> serverGroups = servers.stream().
                    collect(Collectors.groupingBy(serverInfo -> serverInfo.getVersion().onlyMajorMinor())).values();

            DesignTxt designTxt = product.getDesignTxt().getFile();
            // Old entries are removed before rebuilding, so versions no longer used by any server
            // disappear from the file.
            designTxt.setDeprecatedPort(null);
            designTxt.getPrefixedProperties().clear();

            for (List<ServerInfo> list : serverGroups) {
                if (!list.isEmpty()) {
                    // if only one server --> take it
                    if (list.size() == 1) {
                        ServerInfo server = list.get(0);
                        addProperties(designTxt, server, false);
                    } else {
                        // find the one that is local
                        Optional<ServerInfo> localServer = list.stream().filter(s ->
                                LocalhostUtils.isLocalHost(s.getServerConnectionInfo().getHost())).findFirst();
                        if (localServer.isPresent()) {
                            addProperties(designTxt, localServer.get(), false);
                        } else {
                            // no local server --> just take the first one for the version
                            addProperties(designTxt, list.get(0), false);
                        }
                    }
                }
            }

            // The greatest prefix in string order becomes the default; for example, keys FB25 and
            // FB50 give FB50.
            Optional<String> maxPrefix = designTxt.getPrefixedProperties().keySet().stream()
                    .max(Comparator.naturalOrder());
            maxPrefix.ifPresent(designTxt::setDefaultFBVersion);

            // write updated design.txt to disk
            designController.writeDesignTxt();

        } catch (IOException e) {
            // Write failures are logged here and passed on to the caller.
            LOG.error("Fehler beim Aktualisieren von \"%s\"".formatted(product.getDesignTxt().getPath()), e);
            throw e;
        }
    }

    /**
     * Stores one prefixed entry for the server's version. The prefix joins major and minor, so
     * version 5.0 gives FB50 and replaces any entry already stored under that key. Library names
     * are set only for 5.0 and 2.5. With defaultValues, SYSDBA, the initial password constant and
     * port 23056 are used instead of the server's connection data; updateDesignTxt always passes
     * false.
     */
    protected void addProperties(DesignTxt designTxt, ServerInfo serverInfo, boolean defaultValues) {
        String prefix = "FB%d%d".formatted(serverInfo.getVersion().getMajor(), serverInfo.getVersion().getMinor());

        DesignTxt.PrefixedProperties properties = new DesignTxt.PrefixedProperties();
        if (serverInfo.getVersion().matches(Version.of(5, 0))) {
            properties.setLibraryName(StringConstants.FBCLIENT50DLL);
        } else if (serverInfo.getVersion().matches(Version.of(2, 5))) {
            properties.setLibraryName(StringConstants.FBCLIENT25DLL);
        }
        if (defaultValues) {
            properties.setUsername("SYSDBA");
            properties.setPassword(StringConstants.DESIGN_TXT_PW_INIT);
            properties.setPort(23056);
        } else {
            properties.setUsername(serverInfo.getServerConnectionInfo().getUsername());
            properties.setPassword(serverInfo.getServerConnectionInfo().getPassword());
            properties.setPort(serverInfo.getServerConnectionInfo().getPort());
        }
        // The ODS major and minor values come from FBUtils.mapFB applied to the server version.
        Version odsVersion = FBUtils.mapFB(serverInfo.getVersion());
        properties.setOdsMajorVersion(odsVersion.getMajor());
        properties.setOdsMinorVersion(odsVersion.getMinor());
        designTxt.getPrefixedProperties().put(prefix, properties);
    }

    public void setupDatabaseConfig() {
        getMandantController().setupDatabaseConfig();
        // Selection is only ever switched on here and is never cleared.
        if (product.isSelectable()) {
            product.setSelected(true);
        }
    }

    /**
     * Lists the database files on local source servers of selected, error-free mandants, plus the
     * mandant text file for text-based configs, then the lexikon text when present and always the
     * design file. The lexikon database is not included, and the same path may appear more than
     * once.
     */
    public List<Path> getAllFilePaths() {
        List<Path> pathList = new ArrayList<>();
        product.getMandantenWithoutError().stream().filter(Mandant::isSelected)
                .forEach(mandant -> {
                    mandant.getDatabaseConfigList().stream().filter(databaseConfig ->
                                    LocalhostUtils.isLocalHost(databaseConfig.getSourceServer().getServerConnectionInfo().getHost()))
                            .forEach(databaseConfig -> {
                                pathList.add(databaseConfig.getDatabasePath());
                                if (databaseConfig instanceof MandantTxtDatabaseConfig mandantTxtDatabaseConfig) {
                                    pathList.add(mandantTxtDatabaseConfig.getMandantTxt().getPath());
                                }
                            });
                });
        if (Objects.nonNull(product.getLexikonTxt())) {
            pathList.add(product.getLexikonTxt());
        }
        pathList.add(product.getDesignTxt().getPath());

        return pathList;
    }

    /**
     * Sums the sizes of all listed files per file store; for example, files of 100 and 50 bytes on
     * one store give 150. A missing or unreadable file aborts the sum, is logged and rethrown, and
     * no map is returned.
     */
    public Map<FileStore, Long> getFileStores() throws IOException {
        try {
            List<Path> pathList = getAllFilePaths();
            Map<FileStore, Long> map = new HashMap<>();
            for (Path path : pathList) {
                FileStore fileStore = Files.getFileStore(path);
                long size = Files.size(path);
                map.compute(fileStore, (fs, oldSize) -> {
                    // The first file seen on a store starts that store's total.
                    if (Objects.isNull(oldSize)) {
                        return size;
                    } else {
                        return oldSize + size;
                    }
                });
            }

            return map;
        } catch (IOException e) {
            LOG.error("Fehler bei der Speicherplatzberechnung für Produkt \"%s\"".formatted(product.getPath()), e);
            throw e;
        }
    }
}
