/*
 * Reads the current user's registry for install directories under the GDI root key and returns
 * those that exist locally. Each subkey of the root is checked first for an install-path string
 * value. Only when that value is missing are the subkey names beneath its InstVerz key taken as
 * paths. A registry error ends the scan but keeps the paths collected so far.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import lombok.experimental.UtilityClass;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hilfsklasse für den Zugriff auf die Windows-Registry
 *
 */
@UtilityClass
public class RegistryUtils {

	private static final Logger LOG = LogManager.getLogger(RegistryUtils.class);

	// Pfad der Registry um die GDI Installationen zu finden
	private final String ROOT = "SOFTWARE\\GDI";
	private final String INSTALL_PATH = "Install_Pfad";
	private final String INSTALL_DIR = "InstVerz";

	/**
	 * Sucht nach GDI Installationen auf diesem Rechner
	 *
	 * @return Menge an GDI Installationspfaden
	 */
	public Set<Path> findGDIInstallLocations() {
		// A TreeSet sorts the paths and drops duplicates when two subkeys name the same directory;
		// off Windows it is returned empty.
		var pathList = new TreeSet<Path>();

		// Ohne Windows gibt es keine Registry und damit keine Installationspfade
		if (!Platform.isWindows())
			return pathList;

		try {

			if (Advapi32Util.registryKeyExists(WinReg.HKEY_CURRENT_USER, ROOT)) {
				var keys = List.of(Advapi32Util.registryGetKeys(WinReg.HKEY_CURRENT_USER, ROOT));

				for (String key : keys) {
					var regPath = ROOT + "\\" + key;
					var installDir = regPath + "\\" + INSTALL_DIR;

					// The value takes precedence: a subkey with both an install-path value and an
					// InstVerz key uses only the value.
					if (Advapi32Util.registryValueExists(WinReg.HKEY_CURRENT_USER, regPath, INSTALL_PATH)) {
						var value = Advapi32Util.registryGetStringValue(WinReg.HKEY_CURRENT_USER, regPath, INSTALL_PATH);
						var path = Path.of(value);

						// Netzwerkpfade und nicht gefundene Installationspfade ignorieren
						if (!path.toString().startsWith("\\\\") && Files.exists(path, LinkOption.NOFOLLOW_LINKS))
							pathList.add(path);

					} else if (Advapi32Util.registryKeyExists(WinReg.HKEY_CURRENT_USER, installDir)) {
						// Here the subkey names themselves are the directory paths, not values
						// stored under them.
						var childKeys = Advapi32Util.registryGetKeys(WinReg.HKEY_CURRENT_USER, installDir);

						for (String childKey : childKeys) {
							var path = Path.of(childKey);

							// Netzwerkpfade und nicht gefundene Installationspfade ignorieren
							if (!path.toString().startsWith("\\\\") && Files.exists(path, LinkOption.NOFOLLOW_LINKS))
								pathList.add(path);
						}
					}
				}
			}

		} catch (Exception e) {
			LOG.error("Fehler beim Auslesen der Registry", e);
		}

		return pathList;
	}
}
