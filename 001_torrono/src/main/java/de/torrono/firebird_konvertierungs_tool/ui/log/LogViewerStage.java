/*
 * Holds the single log window, created once at class load with a fixed title, a 1000 by 400 size,
 * the log scene and the main icon.
 */
package de.torrono.firebird_konvertierungs_tool.ui.log;

import de.torrono.firebird_konvertierungs_tool.utils.IconProvider;

import javafx.stage.Stage;

public class LogViewerStage extends Stage {

	public static final LogViewerStage INSTANCE = new LogViewerStage();

	private LogViewerStage() {
		setTitle("GDI Firebird-Konverter - Protokoll");
		setWidth(1000);
		setHeight(400);
		setScene(new LogViewerScene());
		getIcons().add(IconProvider.MAIN_ICON);
	}

}
