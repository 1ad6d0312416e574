package de.torrono.firebird_konvertierungs_tool.utils;

import com.kichik.pecoff4j.ResourceDirectory;
import com.kichik.pecoff4j.ResourceEntry;
import com.kichik.pecoff4j.constant.ResourceType;
import com.kichik.pecoff4j.io.DataReader;
import com.kichik.pecoff4j.io.PEParser;
import com.kichik.pecoff4j.resources.VersionInfo;
import com.kichik.pecoff4j.util.ResourceHelper;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.VerRsrc;
import com.sun.jna.platform.win32.VersionUtil;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import de.torrono.firebird_konvertierungs_tool.FileMetaInfo;
import de.torrono.firebird_konvertierungs_tool.version.Version;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.val;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.util.Objects.nonNull;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ExeFileUtils {

    private static final Logger LOG = LogManager.getLogger(ExeFileUtils.class);

    /**
     * Builds the version from the four fixed-file-info parts. Any runtime failure is logged and
     * rethrown.
     */
    public static Version getFileVersion(@NonNull final Path path) {
        LOG.info("[{}] Ermittle Dateiversion", path);

        try {
            // Off Windows the fixed file info comes from the PE file itself (pecoff4j).
            val fileInfoStructure = Platform.isWindows() ? VersionUtil.getFileVersionInfo(path.toString()) : readFixedFileInfo(path);
            val version = Version.of(
                    fileInfoStructure.getFileVersionMajor(),
                    fileInfoStructure.getFileVersionMinor(),
                    fileInfoStructure.getFileVersionRevision(),
                    fileInfoStructure.getFileVersionBuild()
            );

            LOG.info("[{}] Dateiversion: {}", path, version);

            return version;
        } catch (final RuntimeException e) {
            LOG.error("[%s] Dateiversion konnte nicht ermittelt werden".formatted(path), e);
            throw e;
        }
    }

    public static FileMetaInfo getFileMetaInfo(@NonNull final Path path) {
        LOG.info("[{}] Versuche Metadaten auszulesen", path);
        try {
            if (!Platform.isWindows()) {
                return readFileMetaInfo(path);
            }
            final com.sun.jna.platform.win32.Version WIN32_VERSION = com.sun.jna.platform.win32.Version.INSTANCE;
            final String executablePathString = path.toString();

            // Fetch the buffer size needed to hold the version resource for the executable
            final int infoSize = WIN32_VERSION.GetFileVersionInfoSize(executablePathString, null);
            // A size of 0 means the file has no version resource or could not be read; the Win32
            // last error goes into the message.
            if (infoSize == 0) {
                throw new RuntimeException("Error %d in function \"getApplicationName\"".formatted(Native.getLastError()));
            }

            // Allocate a chunk of memory of the correct size to hold the resource (as a byte array)
            final Pointer buffer = new Memory(infoSize);

            // Load the actual version resource into the buffer
            if (!WIN32_VERSION.GetFileVersionInfo(executablePathString, 0, infoSize, buffer)) {
                throw new RuntimeException("Error %d in function \"getApplicationName\"".formatted(Native.getLastError()));
            }

            //
            // Query the buffer to identify the types of metadata found therein.
            //
            // The metadata is organised according to the language used to describe the metadata. Since a version
            // resource can have multiple languages in it, we have to extract the list of languages specified in the
            // resource and query each language individually.
            //
            // Start by reading the Translation, which is an array of DWORD entries containing language and codepage
            // pairs.
            //
            final PointerByReference pValue = new PointerByReference();
            // Receives the length in bytes of the Translation array.
            final IntByReference pLen = new IntByReference();

            if (!WIN32_VERSION.VerQueryValue(buffer, "\\VarFileInfo\\Translation", pValue, pLen)) {
                throw new RuntimeException("Error %d in function \"getLanguageCodes\"".formatted(Native.getLastError()));
            }

            // Each Translation entry is a DWORD, so loop over them.

            final Pointer pTranslation = pValue.getValue();
            // Each entry takes 4 bytes; for example, a length of 8 gives two translations.
            final int numOfTranslations = pLen.getValue() / 4;

            for (int i = 0; i < numOfTranslations; i++) {
                //
                // The codepage and language ID are stored in a single DWORD, with each value encoded
                // into 16 bits of the DWORD. Split them out and re-encode them in the format used for querying the
                // string version info.
                //
                final int translation = pTranslation.getInt(i * 4);
                // The low 16 bits hold the language ID and the high 16 bits the code page. For
                // example, 0x04B00409 gives language 0x0409, code page 0x04B0 and the key
                // "040904b0".
                final int languageCode = translation & 0xFFFF;
                // The mask is needed because >> sign-extends. Without it, a code page with the top
                // bit set would become negative and print as more than four hex digits.
                final int codePage = (translation >> 16) & 0xFFFF;
                // Lower-case hex, each half zero-padded to four digits, as the StringFileInfo key
                // requires.
                final String fileInfoLanguageCode = String.format("%04x%04x", languageCode, codePage);

                //
                // We use the language ID and code page to query the appropriate string fields for this resource.
                //
                final String query = "\\StringFileInfo\\" + fileInfoLanguageCode;
                // Reused for all six queries; each successful query overwrites them.
                final PointerByReference pMetaInfoData = new PointerByReference();
                final IntByReference pMetaInfoLen = new IntByReference();

                String fileDescription = null;
                String applicationName = null;
                String companyName = null;
                String legalCopyright = null;
                String internalName = null;
                String originalFileName = null;

                // A missing key leaves its field null. getWideString reads UTF-16 up to the
                // terminator.
                if (WIN32_VERSION.VerQueryValue(buffer, query + "\\FileDescription", pMetaInfoData, pMetaInfoLen)) {
                    fileDescription = pMetaInfoData.getValue().getWideString(0);
                }

                if (WIN32_VERSION.VerQueryValue(buffer, query + "\\ProductName", pMetaInfoData, pMetaInfoLen)) {
                    applicationName = pMetaInfoData.getValue().getWideString(0);
                }

                if (WIN32_VERSION.VerQueryValue(buffer, query + "\\CompanyName", pMetaInfoData, pMetaInfoLen)) {
                    companyName = pMetaInfoData.getValue().getWideString(0);
                }

                if (WIN32_VERSION.VerQueryValue(buffer, query + "\\InternalName", pMetaInfoData, pMetaInfoLen)) {
                    internalName = pMetaInfoData.getValue().getWideString(0);
                }

                if (WIN32_VERSION.VerQueryValue(buffer, query + "\\LegalCopyright", pMetaInfoData, pMetaInfoLen)) {
                    legalCopyright = pMetaInfoData.getValue().getWideString(0);
                }

                if (WIN32_VERSION.VerQueryValue(buffer, query + "\\OriginalFileName", pMetaInfoData, pMetaInfoLen)) {
                    originalFileName = pMetaInfoData.getValue().getWideString(0);
                }

                // An original file name alone does not count as a match; the loop moves on to the
                // next translation.
                if (nonNull(fileDescription) || nonNull(applicationName) || nonNull(companyName) || nonNull(internalName) || nonNull(legalCopyright)) {
                    return new FileMetaInfo(
                            fileDescription,
                            applicationName,
                            companyName,
                            internalName,
                            legalCopyright,
                            originalFileName
                    );
                }

            }
        } catch (final RuntimeException e) {
            // Only runtime exceptions are logged here, and they are rethrown.
            LOG.error("[%s] Metadaten konnten nicht ausgelesen werden".formatted(path), e);
            throw e;
        }

        // Reached when there are no translations or none has usable strings.
        return null;
    }

    /**
     * Off Windows: reads the version resource from the PE file with pecoff4j. Like GetFileVersionInfoSize, a file
     * without one fails with a RuntimeException.
     */
    private static VersionInfo readVersionInfo(final Path path) {
        try {
            final ResourceDirectory resources = PEParser.parse(path.toFile()).getImageData().getResourceTable();
            val entries = Objects.isNull(resources) ? new ResourceEntry[0] : ResourceHelper.findResources(resources, ResourceType.VERSION_INFO);
            if (entries.length == 0) {
                throw new RuntimeException("No version resource in \"%s\"".formatted(path));
            }
            return VersionInfo.read(new DataReader(entries[0].getData()));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static VerRsrc.VS_FIXEDFILEINFO readFixedFileInfo(final Path path) {
        val fixedFileInfo = readVersionInfo(path).getFixedFileInfo();
        val fileInfoStructure = new VerRsrc.VS_FIXEDFILEINFO();
        fileInfoStructure.dwFileVersionMS = new WinDef.DWORD(Integer.toUnsignedLong(fixedFileInfo.getFileVersionMS()));
        fileInfoStructure.dwFileVersionLS = new WinDef.DWORD(Integer.toUnsignedLong(fixedFileInfo.getFileVersionLS()));
        return fileInfoStructure;
    }

    /**
     * Off Windows, the same rules as the Windows path: the translations of "VarFileInfo\Translation" in order (a
     * missing Translation fails), keys matched ignoring case as VerQueryValue does, the first translation with any of
     * the five strings other than the original file name wins, else null.
     */
    private static FileMetaInfo readFileMetaInfo(final Path path) {
        val versionInfo = readVersionInfo(path);
        val translation = Optional.ofNullable(versionInfo.getVarFileInfo()).stream().flatMap(v -> v.getVars().stream())
                .filter(v -> "Translation".equalsIgnoreCase(v.getKey())).findFirst()
                .orElseThrow(() -> new RuntimeException("No translation in the version resource of \"%s\"".formatted(path)));
        for (final int value : translation.getValues()) {
            final String languageCode = String.format("%04x%04x", value & 0xFFFF, (value >> 16) & 0xFFFF);
            final Map<String, String> strings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Optional.ofNullable(versionInfo.getStringFileInfo()).stream().flatMap(i -> i.getTables().stream())
                    .filter(t -> languageCode.equalsIgnoreCase(t.getKey())).findFirst()
                    .ifPresent(t -> t.getStrings().forEach(p -> strings.putIfAbsent(p.getKey(), p.getValue())));
            val metaInfo = new FileMetaInfo(strings.get("FileDescription"), strings.get("ProductName"), strings.get("CompanyName"),
                    strings.get("InternalName"), strings.get("LegalCopyright"), strings.get("OriginalFileName"));
            if (nonNull(metaInfo.fileDescription()) || nonNull(metaInfo.applicationName()) || nonNull(metaInfo.companyName())
                    || nonNull(metaInfo.internalName()) || nonNull(metaInfo.legalCopyright())) {
                return metaInfo;
            }
        }
        return null;
    }

}
