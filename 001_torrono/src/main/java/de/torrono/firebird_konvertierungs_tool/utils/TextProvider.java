/*
 * Holds the fixed German interface texts as constants: three text blocks, plus a welcome message
 * read once as UTF-8 from a classpath resource when the class is initialised. If that resource
 * cannot be read, class initialisation fails, so the first access to any constant of this class
 * throws.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.experimental.UtilityClass;

/**
 * Klasse für den Zugriff auf Text-Ressourcen
 *
 */
@UtilityClass
public class TextProvider {

	/**
	 * Willkommensnachricht, aus einer Textdatei geladen
	 */
	public static final String WELCOME_INFO;

	/**
	 * Hinweis, der bei der Server-Instanz-Auswahl angezeigt wird
	 */
	public static final String FB_SERVER_SELECTION_REQUIREMENTS = """
			Wählen Sie hier Ihre Firebird Ziel-Instanz aus.
			Bitte beachten Sie folgende Punkte:
			 - Wählen Sie nur eine Firebird Instanz pro Server aus
			 - Wählen Sie ab Firebird 5.0 nur GDI Editionen aus
			""".stripIndent();

	/**
	 * Hinweis, der bei der Auswahl des Verzeichnis des Sicherungsarchives angezeigt wird
	 */
	public static final String ZIP_PATH_INFO = """
			Wählen Sie hier einen Speicherort für Ihr Sicherungsarchiv aus.
			Alle, während der Konvertierung geänderten, Dateien werden in diesem Archiv gesichert, wodurch keine Daten verloren gehen!
			""".stripIndent();

	/**
	 * HTML-Seite, die für das Protokoll verwendet wird
	 */
	public static final String LOG_HTML_PAGE = """
			<!DOCTYPE html>
			<html lang="de">
			  <head>
			    <meta charset="utf-8">
			    <meta name="viewport" content="width=device-width, initial-scale=1.0">
			    <title>GDI Firebird-Konverter Protokoll</title>
			    <style>
			        #text {
			          color: black;
			          font-size: 15px;
			          font-family: Consolas;
			        }
			        body {
			          margin: 0;
			          padding: 10px;
			        }
			    </style>
			  </head>
			  <body>
			    <pre id="text"></pre>
			  </body>
			</html>
			""".stripIndent();

	// Statischer Block um Infotext beim Laden der Klasse einzulesen
	static {
		// Lade Willkommensnachricht aus Textdatei
		var file = "/assets/text/welcome-info.txt";

		// A missing resource yields null rather than an exception, hence the explicit
		// FileNotFoundException; both streams are closed by try-with-resources.
		try (var in = TextProvider.class.getResourceAsStream(file)) {
			if (!Objects.nonNull(in))
				throw new FileNotFoundException(file);

			try (var out = new ByteArrayOutputStream()) {
				in.transferTo(out);
				// WELCOME_INFO is a blank final, so it must be assigned exactly once here; the
				// catch below rethrows, which leaves no path where it stays unassigned.
				WELCOME_INFO = out.toString(StandardCharsets.UTF_8);
			}

		} catch (Exception e) {
			// A RuntimeException thrown from a static initialiser reaches callers as
			// ExceptionInInitializerError.
			throw new RuntimeException(e);
		}

	}

}
