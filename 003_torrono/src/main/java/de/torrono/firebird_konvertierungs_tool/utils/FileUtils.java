package de.torrono.firebird_konvertierungs_tool.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FileUtils
{
	private static final Logger LOG = LogManager.getLogger(FileUtils.class);

	/**
	 * Gibt die Dateiendung in lower case zurück, wenn die Datei eine Endung besitzt
	 */
	private static String getFileExtension(@NonNull String fileName)
	{
		int pos = fileName.lastIndexOf(".");

		if (pos < 0)
		{
			return fileName.toLowerCase(); // keine Endung gefunden, ganzer Dateiname wird zurückgegeben
		}

		if (fileName.length() > pos + 1)
		{
			return fileName.substring(pos + 1).toLowerCase();
		}

		// A name ending in a dot, such as "a.", has no extension, so this returns null.
		return null;
	}

	/**
	 * Gibt True zurück wenn die Datei die erwartete Dateiendung hat.
	 */
	public static boolean hasFileExtension(@NonNull Path path, @NonNull String expectedFileExtension)
	{
		String fileName = path.getFileName().toString();
		// Both sides go through the same normalisation, so "txt" and ".txt" both match "a.TXT". A
		// file named exactly "txt" with no dot also matches. Two trailing-dot names both give null
		// and compare equal.
		return Objects.equals(getFileExtension(fileName), getFileExtension(expectedFileExtension));
	}

	/**
	 * Liefert den FilePath ohne Dateiendung
	 */
	public static Path removeExtension(@NonNull Path path)
	{
		String fileName = path.getFileName().toString();
		int pos = fileName.lastIndexOf(".");

		if (pos < 0)
		{
			// keine Endung gefunden, kompletter Filename wird zurückgegeben
			return path;
		}

		// Only the last extension is cut, so "a/b.tar.gz" becomes "a/b.tar".
		String nameWithoutExtension = fileName.substring(0, pos);
		return path.getParent() != null ? path.getParent().resolve(nameWithoutExtension) : Path.of(nameWithoutExtension);
	}

	@Deprecated
	public static long getFreeDiskSize(Path path) throws IOException
	{
		try
		{
			LOG.info("Ermittle freien Festplattenspeicherplatz");

			FileStore fileStore = Files.getFileStore(path);
			LOG.info("Festplatte: {}", fileStore.name());

			long size = fileStore.getUsableSpace();
			LOG.info("Freier Speicherplatz: {}", org.apache.commons.io.FileUtils.byteCountToDisplaySize(size));

			return size;
		}
		catch (IOException e)
		{
			// The error is logged and rethrown, so callers still see the failure.
			LOG.error("Freier Festplattenspeicher für Datei %s konnte nicht ermittelt werden".formatted(path), e);
			throw e;
		}
	}

	/**
	 * Durchsucht das Verzeichnis C:/GDI nach Unterverzeichnissen
	 */
	public static Set<Path> findGDIInstallations()
	{
		LOG.info("Durchsuche C:\\GDI");

		// The try-with-resources closes the directory handle that Files.list holds open. Absolute
		// (off Windows C:/GDI lies in the working folder), so the duplicate check of a product
		// added by hand sees the same path as for a chosen folder.
		try (Stream<Path> stream = Files.list(Path.of("C:/GDI").toAbsolutePath()))
		{
			return stream.filter(Files::isDirectory).collect(Collectors.toSet());
		}
		catch (IOException e)
		{
			LOG.error("Fehler beim Durchsuchen von C:\\GDI", e);
			// A missing or unreadable C:/GDI yields an empty set, not an exception.
			return Collections.emptySet();
		}
	}

	/**
	 * Liest alle Zeilen einer Datei ein. Es wird zuerst nach UTF-8 codiert.
	 * Falls die Datei nicht UTF-8 ist wird nach Cp1252 erneut gelesen.
	 *
	 * @return alle Zeilen
	 */
	public static List<String> readAllLines(Path path) throws IOException
	{
		try
		{
			return Files.readAllLines(path, StandardCharsets.UTF_8);
		}
		catch (MalformedInputException e)
		{
			return Files.readAllLines(path, Charset.forName("Cp1252"));
		}
	}
}
