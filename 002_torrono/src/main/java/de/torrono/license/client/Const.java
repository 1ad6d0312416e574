/*
 * Holds shared constants for the license client: file locations, HTTP header names and endpoint
 * paths, status codes, crypto names, configuration keys and one preconfigured JSON mapper. Other
 * classes read these values directly. ApiClientImpl appends the path constants to the configured
 * base URL and compares each response against the two status codes.
 */
package de.torrono.license.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Set;

public class Const {
    /**
     * Pattern used as the mapper's date format, so java.util.Date values serialise as a two-digit
     * day, a two-digit month and a four-digit year, separated by hyphens.
     */
    static final SimpleDateFormat jsonDateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * CREATE_NEW makes opening fail with FileAlreadyExistsException when the file already exists,
     * and DELETE_ON_CLOSE removes the file once its channel is closed.
     */
    public static final Set<OpenOption> OPEN_OPTIONS = Set.of(StandardOpenOption.CREATE_NEW, StandardOpenOption.READ, StandardOpenOption.WRITE,
            StandardOpenOption.DELETE_ON_CLOSE);
    /**
     * Resolved against the working directory when the class is initialised, so this file and the
     * two below live wherever the process was started.
     */
    public static final Path CONF_FILE = Path.of("license.conf").toAbsolutePath();
    public static final Path JWT_FILE = Path.of("license.jwt").toAbsolutePath();
    public static final Path TMP_FILE = Path.of("license.jwt.tmp").toAbsolutePath();
    public static final String JWT_BASE_URL = "https://license.vendor.example/api/jwt";
    public static final String INSTALL_HASH_HEADER = "install_hash";
    public static final String LICENSE_VERSION_HEADER = "license_version";
    public static final String SERIAL_NUMBER_HEADER = "serial_number";
    public static final String REFRESH_TOKEN_HEADER = "refresh_token";
    public static final String PRODUCT_ABBREVIATION_HEADER = "product_abbreviation";
    public static final String PRODUCT_VERSION_HEADER = "product_version";
    public static final String LICENSE_PASSWORD_HEADER = "license_password";
    public static final String AUTHORIZATION_HEADER = "authorization";
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String RESOURCE_VERSION_HEADER = "resource_version";
    public static final String LICENSE_OEM_HEADER = "license_oem";
    /**
     * JavaTimeModule lets the mapper handle java.time types, while the date format applies only to
     * java.util.Date values.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper().registerModule(new JavaTimeModule()).setDateFormat(jsonDateFormatter);
    public static final JsonNode EMPTY = OBJECT_MAPPER.createObjectNode();
    public static final String REFRESH = "/refresh";
    /**
     * Ends with a slash because the program number is appended directly after it.
     */
    public static final String ACCOUNT = "/account/";
    public static final String SYNC_LICENSE_VALUE_MONTHLY = "/update/syncLicenseValueMonthly";
    public static final String TIME_RELATED_UPDATE = "/update/time-related";
    public static final String TIME_RELATED_DELETE = "/update/time-related/delete";
    public static final int HTTP_STATUS_OK = 200;
    /**
     * okOrThrow treats this status as a list of license choices for the caller to pick from.
     */
    public static final int HTTP_STATUS_MULTIPLE_CHOICES = 300;
    public static final String WINDOWS_LINE_BREAK = "\r\n";
    public static final int HTTP_CONNECTION_TIMEOUT = 3;
    public static final int FS_UTIL_TIMEOUT = 3;
    public static final int EXIT_CODE_OK = 0;
    public static final String FSUTIL = "fsutil";
    public static final String FILE = "file";
    public static final String QUERYFILEID = "queryfileid";
    public static final String SHA3_256 = "SHA3-256";
    /**
     * Captures, in the named group id, a 0x prefix followed by one or more ASCII letters or
     * digits.
     */
    public static final String FILE_ID_REGEX = "(?<id>0x[0-9a-zA-Z]+)";
    public static final String ID_RSA_PUB_ONLINE = "/online/id_rsa.pub";
    public static final String ID_RSA_OFFLINE = "/offline/id_rsa";
    public static final String ID_RSA_PUB_OFFLINE = "/offline/id_rsa.pub";
    public static final String RSA = "RSA";
    public static final String AUTOFILL_PROGNR = "autofill.prognr";
    public static final String AUTOFILL_SERIAL_NUMBER = "autofill.serialNumber";
    public static final String LICENSE_API_VALIDATE_CERTIFICATE = "license-api.validate-certificate";
    public static final String PROFILE = "profile";
    public static final String LICENSE_API_URL = "license-api.url";

    private Const() {
    }

    /**
     * This hash should never be calculated and used as an installHash.
     */
    public static final String IMPOSSIBLE_INSTALL_HASH = "d3646e5db7e879cbcbcc20132da90cf3ff0ad61334fb43ecb9099fdd0ac67935";
}
