package de.torrono.firebird_konvertierungs_tool.ui.log;

import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedVBox;
import de.torrono.firebird_konvertierungs_tool.utils.TextProvider;

import java.util.Objects;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.web.WebView;

import org.w3c.dom.Element;

/**
 * Shows the log file in a WebView, appends text as LogTask delivers it and shows the total line
 * count below.
 */
public class LogViewerScene extends Scene {

	private final ExtendedVBox vBox;
	private final WebView webView = new WebView();
	private final Label label = new Label("Protokoll wird geladen...");
	private final Thread thread;
	private final LogTask logTask;
	private Element textHtmlElement;
	private final StringBuilder textBeforeLoad = new StringBuilder();

	public LogViewerScene() {
		super(new ExtendedVBox(UIConstants.PADDING_TRBL_10, UIConstants.SPACING_10, Pos.TOP_RIGHT));

		this.getStylesheets().add(getClass().getResource("/assets/styles.css").toExternalForm());

		vBox = (ExtendedVBox) this.getRoot();

		vBox.add(webView, Priority.ALWAYS);
		vBox.add(label, Priority.NEVER);

		// The target element is only known after the page has loaded; until then it is null and
		// the text read so far is kept for it.
		webView.getEngine().documentProperty().addListener((observable, oldValue, newValue) -> {
			textHtmlElement = newValue.getElementById("text");
			textHtmlElement.setTextContent(textBeforeLoad.toString());
		});
		webView.getEngine().loadContent(TextProvider.LOG_HTML_PAGE);

		logTask = new LogTask(text -> {
			// Before the page has loaded and the element is found, the text is kept for it.
			if (Objects.isNull(textHtmlElement)) {
				textBeforeLoad.append(text);
			} else {
				textHtmlElement.setTextContent(textHtmlElement.getTextContent() + text);
				// Counts lines over the whole text, formatted with the locale's grouping
				// separator.
				label.setText("%,d Zeilen".formatted(textHtmlElement.getTextContent().lines().count()));
				// Keeps the view scrolled to the newest entries.
				webView.getEngine().executeScript("window.scrollTo({top: document.body.scrollHeight, left: 0, behavior: \"instant\"});");
			}
		});

		thread = new Thread(logTask);
		// Daemon thread, so the endless polling loop does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

}
