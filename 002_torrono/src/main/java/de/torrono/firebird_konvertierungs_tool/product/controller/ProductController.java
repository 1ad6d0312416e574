package de.torrono.firebird_konvertierungs_tool.product.controller;

import de.torrono.firebird_konvertierungs_tool.File;
import de.torrono.firebird_konvertierungs_tool.FileMetaInfo;
import de.torrono.firebird_konvertierungs_tool.config.DatabaseConfig;
import de.torrono.firebird_konvertierungs_tool.config.MandantTxtDatabaseConfig;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller class to manage and manipulate product data and its associated configurations.
 * Provides methods for handling product information, server connections, database configurations,
 * file and file store operations, and more. Acts as a coordinator between various controllers
 * such as `DesignController`, `MandantController`, and `LexikonController`.
 */
@Data
public abstract class ProductController {
    private static final Logger LOG = LogManager.getLogger(ProductController.class);
    protected final DesignController designController;
    protected final MandantController mandantController;
    protected final Product product;
    protected final LexikonController lexikonController;

    /**
     * Constructs a new instance of {@code ProductController}, initializing
     * its dependencies and associating it with an existing {@code MandantController}.
     * The product is retrieved from the {@code MandantController}, and it initializes
     * a {@code LexikonController} and {@code DesignController} associated with the product.
     *
     * @param mandantController the {@code MandantController} associated with this product controller,
     *                          used for managing mandant-specific operations.
     */
    protected ProductController(final MandantController mandantController) {
        this.mandantController = mandantController;
        // The product must be set before the lexikon and design controllers are built, since both
        // receive it.
        product = mandantController.getProduct();
        lexikonController = new LexikonController(product);
        designController = new DesignController(product);
    }

    /**
     * Retrieves a {@code Product} instance based on the provided file system path.
     * The method validates the directory structure,
     * then attempts to identify a supported product based on predefined criteria.
     *
     * @param path the file system path to search for a supported product. Must be a valid directory
     *             containing the necessary structure, such as executable files and specific subdirectories.
     * @return a {@code Product} instance if a product is successfully identified at the given path,
     * or {@code null} if the path is invalid, the directory structure is incomplete,
     * or no matching product is found.
     */
    public static Product getByPath(final Path path) {
        try {
            // Symbolic links are not followed, so a linked folder or subfolder counts as missing
            // and the path is rejected.
            if (Objects.isNull(path) || !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
                return null;
            } else if (!Files.isDirectory(path.resolve("Metadaten"), LinkOption.NOFOLLOW_LINKS)) {
                return null;
            } else if (!Files.isDirectory(path.resolve("Mandanten"), LinkOption.NOFOLLOW_LINKS)) {
                return null;
            } else if (!Files.isDirectory(path.resolve("Design"), LinkOption.NOFOLLOW_LINKS)) {
                return null;
            }
            // Only the top level of the folder is listed; the stream is closed by
            // try-with-resources.
            try (Stream<Path> stream = Files.list(path)) {
                final List<Path> exeFiles = stream
                        .filter(p -> FileUtils.hasFileExtension(p, "exe"))
                        .toList();
                // check every executable if it's a product we can handle
                for (final var exeFile : exeFiles) {
                    // Metadata is read once per exe, before each product type is tried; a null
                    // result disables the metadata branch below.
                    final String fileName = exeFile.getFileName().toString();
                    // get information about exe file
                    final FileMetaInfo metaInfo = ExeFileUtils.getFileMetaInfo(path.resolve(fileName));
                    // check if it's a product we know
                    for (final var productTyp : EGDIProduct.values()) {
                        // only these products can be handled
                        if (productTyp == EGDIProduct.BLINE
                                || productTyp == EGDIProduct.ZEIT
                                || productTyp == EGDIProduct.FIBU) {
                            // Case-sensitive substring match on the file name, so "BLine.exe" also
                            // matches "OldBLine.exe". The first candidate whose readFromDisk
                            // succeeds is returned, so the listing order of exe files decides
                            // between several matches.
                            if (fileName.contains(productTyp.getExeName())) {
                                // Needs a public no-argument constructor on the product class.
                                final Product newProduct = productTyp.getProductClass().getConstructor().newInstance();
                                newProduct.setPath(path);
                                newProduct.setExeName(fileName);
                                // A false result does not end the search; the next product type
                                // and exe are still tried.
                                if (newProduct.getController().readFromDisk(newProduct)) {
                                    LOG.info("Produkt {} ({}) {} wurde gefunden", newProduct.getType().getFullName(), newProduct.getVersion(), newProduct.getPath());
                                    return newProduct;
                                }
                            } else if (Objects.nonNull(metaInfo) && Objects.nonNull(productTyp.getFileMetaInfoSearch())) {
                                // && binds tighter than ||, so it is enough if any one of the
                                // three fields contains the search string.
                                final boolean metaInfoMatches = metaInfo.fileDescription() != null && metaInfo.fileDescription().contains(productTyp.getFileMetaInfoSearch())
                                        || metaInfo.applicationName() != null && metaInfo.applicationName().contains(productTyp.getFileMetaInfoSearch())
                                        || metaInfo.internalName() != null && metaInfo.internalName().contains(productTyp.getFileMetaInfoSearch());
                                // The original file name in the metadata must still equal the
                                // expected exe name, ignoring case.
                                if (productTyp.getExeName().equalsIgnoreCase(metaInfo.originalFileName()) && metaInfoMatches) {
                                    final Product newProduct = productTyp.getProductClass().getConstructor().newInstance();
                                    newProduct.setPath(path);
                                    newProduct.setExeName(fileName);
                                    if (newProduct.getController().readFromDisk(newProduct)) {
                                        LOG.info("Produkt {} ({}) {} wurde gefunden", newProduct.getType().getFullName(), newProduct.getVersion(), newProduct.getPath());
                                        return newProduct;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // Any exception, including reflection and read failures, ends the whole scan and
            // yields null instead of skipping only the failing exe.
            LOG.error("Fehler bei der Ordnerprüfung \"%s\"".formatted(path), e);
        }
        return null;
    }

    /**
     * Retrieves a set containing information about all server connections.
     * Combines server connection information from both the mandant and design controllers.
     *
     * @return a {@code Set} of {@code ServerConnectionInfo} objects representing all server connections.
     *         Includes details such as host, port, and authentication information.
     */
    public Set<ServerConnectionInfo> getServerConnectionInfoList() {
        // Design entries are added into the set returned by the mandant controller; entries equal
        // to existing ones are kept once.
        var set = mandantController.getServerConnectionInfoList();
        set.addAll(designController.getServerConnectionInfoList());
        return set;
    }

    /**
     * Reads and initializes product-specific data from disk, including version information,
     * design configurations, Lexikon settings, and associated Mandant details.
     *
     * @param product the {@code Product} instance to be initialized, containing the path and executable name.
     * @return a boolean indicating success (true) or failure (false) of the operation.
     * @throws IOException               if an I/O error occurs during file access.
     * @throws InvocationTargetException if an invoked constructor throws an exception.
     * @throws NoSuchMethodException     if a required constructor cannot be found.
     * @throws InstantiationException    if an error occurs during an instantiation.
     * @throws IllegalAccessException    if access to a constructor or method is denied.
     */
    protected boolean readFromDisk(Product product) throws IOException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        final var exePath = product.getPath().resolve(product.getExeName());
        // read version from EXE file
        product.setVersion(ExeFileUtils.getFileVersion(exePath));
        // A version below the minimum does not abort the read: the error is stored on the product
        // and it is still returned as found.
        if (!product.getVersion().isGreaterThanOrEqualTo(product.getMinProductVersion())) {
            product.setVersionThrowable(new RuntimeException("Das Produkt kann nicht konvertiert werden, da die "
                    + "Mindestversion %s nicht erfüllt wurde. Bitte installieren sie die aktuellste Produktversion".formatted(product.getMinProductVersion())));
        }
        // read design.txt file
        File<DesignTxt> designTxt = designController.getByPath(product.getPath(), product.getType());
        // Without a design.txt the product is rejected and no mandanten are read.
        if (Objects.isNull(designTxt)) {
            return false;
        }
        product.setDesignTxt(designTxt);
        product.setLexikonTxt(lexikonController.getLexikonTxtPath(product.getPath()));
        product.setLexikonDB(lexikonController.getLexikonDBPath(product.getPath()));
        // read mandant information
        product.getMandanten().clear();
        product.getMandanten().addAll(getMandantController().getByPath(product.getPath()));

        return true;
    }

    /**
     * Updates the server configuration information in the {@code design.txt} file.
     * Groups servers by their major-minor version and updates the {@code DesignTxt} file accordingly
     * with applicable server details, handling localhost priority and default fallbacks.
     * The method also determines and sets the default Firebird version for the updated configuration.
     * I/O errors while writing the file are logged.
     *
     * @throws IOException if the design file cannot be read or written; it is logged first.
     */
    public void updateDesignTxt() throws IOException {
        // Requires a design.txt on the product, which readFromDisk ensures for products found by
        // getByPath.
        LOG.info("Aktualisiere \"{}\"", product.getDesignTxt().getPath());
        try {
            // A set, so a server used as source and target in several configs is written once, as
            // far as ServerInfo equality treats them as the same.
            final var servers = new HashSet<ServerInfo>();
            // gather information about all servers
            product.getMandanten().stream()
                    // ignore invalid mandanten
                    .filter(Predicate.not(Mandant::hasError))
                    // gather server information
                    .forEach(mandant -> {
                        mandant.getDatabaseConfigList().stream()
                                .map(DatabaseConfig::getSourceServer)
                                .filter(Objects::nonNull)
                                .forEach(servers::add);
                        mandant.getDatabaseConfigList().stream()
                                .map(DatabaseConfig::getTargetServer)
                                .filter(Objects::nonNull)
                                .forEach(servers::add);
                    });
            // group servers based on their compatible version
            final var serverGroups = servers.stream()
                    .collect(Collectors.groupingBy(serverInfo -> serverInfo.getVersion().onlyMajorMinor())).values();
            // update design.txt file
            final DesignTxt designTxt = product.getDesignTxt().getFile();
            // Old entries are dropped so servers no longer in use do not remain in the file.
            designTxt.setDeprecatedPort(null); // clear old port number
            designTxt.getPrefixedProperties().clear(); // clear old entries
            // add servers to design.txt
            for (final List<ServerInfo> list : serverGroups) {
                if (!list.isEmpty()) {
                    if (list.size() == 1) {
                        // just one item, so just add it
                        final var server = list.get(0);
                        addProperties(designTxt, server, false);
                    } else { // multiple items in that group
                        // prefer a localhost server if there is one
                        final var localServer = list.stream().filter(s -> LocalhostUtils.isLocalHost(s.getServerConnectionInfo().getHost())).findFirst();
                        if (localServer.isPresent()) {
                            addProperties(designTxt, localServer.get(), false);
                        } else { // fallback, just add the first one
                            addProperties(designTxt, list.get(0), false);
                        }
                    }
                }
            }
            // determine highest version to use as default one
            final var maxPrefix = designTxt.getPrefixedProperties().keySet().stream().max(Comparator.naturalOrder());
            maxPrefix.ifPresent(designTxt::setDefaultFBVersion);
            // write file to disk
            designController.writeDesignTxt();
        } catch (final IOException e) {
            LOG.error("Fehler beim Aktualisieren von \"%s\"".formatted(product.getDesignTxt().getPath()), e);
            throw e;
        }
    }

    /**
     * Adds property configuration for a server based on the provided `ServerInfo`.
     * The method sets library names, username, password, port, and version details
     * in the `PrefixedProperties` object. The configuration can use default values if specified.
     *
     * @param designTxt     the DesignTxt object where the property configuration will be set
     * @param serverInfo    the ServerInfo object containing server details such as username, password, port, and version
     * @param defaultValues whether to use default configuration values instead of those from ServerInfo
     */
    protected void addProperties(final DesignTxt designTxt, final ServerInfo serverInfo, final boolean defaultValues) {
        // Version 2.5 gives the prefix FB25, version 5.0 gives FB50; there is one entry per
        // prefix, and a later put replaces an earlier one.
        final String prefix = "FB%d%d".formatted(serverInfo.getVersion().getMajor(), serverInfo.getVersion().getMinor());
        final var properties = new DesignTxt.PrefixedProperties();
        // Versions matching neither 5.0 nor 2.5 get no library name.
        if (serverInfo.getVersion().matches(Version.of(5, 0))) {
            properties.setLibraryName("fbclient50.dll");
        } else if (serverInfo.getVersion().matches(Version.of(2, 5))) {
            properties.setLibraryName("fbclient25.dll");
        }
        // Every call in updateDesignTxt passes false, so there the values come from the connection
        // info.
        if (defaultValues) {
            properties.setUsername("SYSDBA");
            properties.setPassword("<Neuanlage>");
            properties.setPort(23056);
        } else {
            properties.setUsername(serverInfo.getServerConnectionInfo().getUsername());
            properties.setPassword(serverInfo.getServerConnectionInfo().getPassword());
            properties.setPort(serverInfo.getServerConnectionInfo().getPort());
        }
        // The ODS version is derived from the server version by FBUtils.mapFB, not read from the
        // server.
        final Version odsVersion = FBUtils.mapFB(serverInfo.getVersion());
        properties.setOdsMajorVersion(odsVersion.getMajor());
        properties.setOdsMinorVersion(odsVersion.getMinor());
        designTxt.getPrefixedProperties().put(prefix, properties);
    }

    /**
     * Sets up the database configuration for a product and its associated Mandant controller.
     * If the product is marked as selectable, sets the selected state of the product to true.
     */
    public void setupDatabaseConfig() {
        // Mandant configuration runs first; the product is only marked selected if it allows
        // selection.
        getMandantController().setupDatabaseConfig();
        if (product.isSelectable()) {
            product.setSelected(true);
        }
    }

    /**
     * Retrieves all local file paths associated with the product and its mandanten.
     * Collects paths for database configurations and additional files, ensuring localhost validation.
     * The result includes paths for local databases, related mandant configurations, the lexikon.txt file
     * *(if applicable)*, and the design.txt file.
     *
     * @return a list of {@link Path} objects representing file paths for local databases,
     * mandant configurations, and configuration files.
     */
    public List<Path> getAllFilePaths() {
        final List<Path> pathList = new ArrayList<>();
        // Only selected mandanten without errors contribute, and only databases whose source
        // server is local, because getFileStores reads these paths from the local file system.
        product.getMandantenWithoutError()
                .stream()
                // ignore unselected mandanten
                .filter(Mandant::isSelected)
                // only use local files
                .forEach(mandant -> mandant.getDatabaseConfigList()
                        .stream()
                        .filter(databaseConfig -> LocalhostUtils.isLocalHost(databaseConfig.getSourceServer().getServerConnectionInfo().getHost()))
                        .forEach(databaseConfig -> {
                            pathList.add(databaseConfig.getDatabasePath());
                            // Configs backed by a mandant.txt also contribute that file.
                            if (databaseConfig instanceof MandantTxtDatabaseConfig mandantTxtDatabaseConfig) {
                                pathList.add(mandantTxtDatabaseConfig.getMandantTxt().getPath());
                            }
                        }));
        // add additional files that are not available in the database
        if (Objects.nonNull(product.getLexikonTxt())) {
            pathList.add(product.getLexikonTxt());
        }
        pathList.add(product.getDesignTxt().getPath()); // design.txt file

        // Paths are not deduplicated; a database shared by two configs appears twice and is
        // counted twice by getFileStores.
        return pathList;
    }

    /**
     * Retrieves the file stores and calculates the total size of all files associated
     * with the product. The method collects all relevant file paths using {@code getAllFilePaths},
     * processes each file, and aggregates its size based on its file store.
     *
     * @return a map of {@link FileStore} to the cumulative size of files (in bytes) stored on that file store.
     * @throws IOException if an error occurs while accessing files or their file stores.
     */
    public Map<FileStore, Long> getFileStores() throws IOException {
        try {
            final List<Path> pathList = getAllFilePaths();
            final Map<FileStore, Long> map = new HashMap<>();
            for (final Path path : pathList) {
                // A missing file makes getFileStore or size throw, which ends the whole
                // calculation.
                final var fileStore = Files.getFileStore(path);
                final long size = Files.size(path);
                // Sizes add up per file store; e.g. a 100 MB database and a 2 KB mandant.txt on
                // one drive give a single entry of 100 MB plus 2 KB.
                map.compute(fileStore, (fs, oldSize) -> {
                    if (Objects.isNull(oldSize)) {
                        return size;
                    } else {
                        return oldSize + size;
                    }
                });
            }
            return map;
        } catch (final IOException e) {
            // Logged here and rethrown so the caller still sees the failure.
            LOG.error("Fehler bei der Speicherplatzberechnung für Produkt \"%s\"".formatted(product.getPath()), e);
            throw e;
        }
    }
}
