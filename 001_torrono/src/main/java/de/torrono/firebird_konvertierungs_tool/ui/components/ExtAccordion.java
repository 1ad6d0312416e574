package de.torrono.firebird_konvertierungs_tool.ui.components;

import javafx.scene.control.Accordion;
import javafx.scene.control.TitledPane;

/**
 * The type Ext accordion.
 */
public class ExtAccordion extends Accordion {
    /**
     * The current expanded pane index.
     */
    private int currentExpandedPaneIndex = -1;

    /**
     * Expand first pane.
     */
    public void expandFirstPane() {
        // An empty accordion is left unchanged.
        if (!getPanes().isEmpty()) {
            expandPaneWithIndex(0);
        }
    }

    /**
     * Expand next pane.
     */
    public void expandNextPane() {
        int paneCount = getPanes().size();

        // Counts from the last pane expanded through these methods, not from a pane the user
        // opened by clicking. With no such pane yet, the index is -1 and the first pane opens.
        if (paneCount > 0 && currentExpandedPaneIndex + 1 < paneCount) {
            expandPaneWithIndex(currentExpandedPaneIndex + 1);
        }
    }

    /**
     * Expand last pane.
     */
    public void expandLastPane() {
        int paneCount = getPanes().size();

        if (paneCount > 0) {
            expandPaneWithIndex(paneCount - 1);
        }
    }

    /**
     * Returns if the pane with the index 0 is expanded.
     *
     * @return true if the first pane is expanded, otherwise false.
     */
    public boolean isFirstPaneExpanded() {
        int index = getPanes().indexOf(getExpandedPane());
        return index == 0;
    }

    /**
     * Returns if the last pane with the index getPanes().size()-1 is expanded.
     *
     * @return true if this is expanded, otherwise false.
     */
    public boolean isLastPaneExpanded() {
        int index = getPanes().indexOf(getExpandedPane());
        // With no panes, size - 1 and indexOf both give -1, so this returns true.
        return index == getPanes().size() - 1;
    }

    private void expandPaneWithIndex(int index) {
        setExpandedPane(getPanes().get(index));
        // This is the only place that tracks the index; setExpandedPane calls from elsewhere leave
        // it unchanged.
        currentExpandedPaneIndex = index;
    }
}
