/*
 * Builds one indented row of the explorer tree: a type glyph, a name label with a tooltip, and
 * optionally an error or check glyph. Subclasses set the glyph icon and add their own nodes.
 * getChildrenOrder gives each node a rank and reorderChildren sorts the children by it, so nodes
 * may be added in any order. setThrowables stores the errors for the row, picks which status glyph
 * is present, and sets a click on the error glyph to open an alert listing the messages.
 */
package de.torrono.firebird_konvertierungs_tool.product.ui.explorer.items;

import de.torrono.firebird_konvertierungs_tool.constants.StringConstants;
import de.torrono.firebird_konvertierungs_tool.constants.UIConstants;
import de.torrono.firebird_konvertierungs_tool.ui.ExtendedHBox;
import de.torrono.firebird_konvertierungs_tool.ui.FontAwesomeGlyph;
import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;
import de.torrono.firebird_konvertierungs_tool.utils.error.OdsAlreadyUpdatedException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class ExplorerItem extends ExtendedHBox {
    /**
     * Left inset per indent level; e.g. indentCount 2 gives a left padding of 50.
     */
    public static final double INDENT = 25.0;

    protected final Glyph typeGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.QUESTION);
    protected final Glyph errorGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.EXCLAMATION_CIRCLE, Color.RED);
    protected final Glyph checkGlyph = new FontAwesomeGlyph(FontAwesome.Glyph.CHECK_CIRCLE, Color.GREEN);
    protected final Label nameLabel = new Label();
    protected final Tooltip tooltip = new Tooltip();
    protected final Tooltip errorTooltip = new Tooltip("Klicken Sie hier für mehr Informationen");
    /**
     * Errors currently held for the row; the error glyph's click handler reads this list when
     * clicked.
     */
    protected final List<Throwable> throwables = new ArrayList<>();

    public ExplorerItem(int indentCount) {
        super(new Insets(0, 0, 0, indentCount * INDENT), UIConstants.SPACING_5, Pos.CENTER_LEFT);

        this.typeGlyph.setFontSize(18);
        this.errorGlyph.setFontSize(18);
        this.checkGlyph.setFontSize(18);
        this.nameLabel.setTooltip(this.tooltip);

        add(this.typeGlyph, Priority.NEVER);
        add(this.nameLabel, Priority.NEVER);
        this.errorGlyph.setTooltip(this.errorTooltip);
        this.errorTooltip.setFont(Font.font(this.nameLabel.getFont().getSize()));
    }

    /**
     * Ranks the base nodes for reorderChildren; unknown nodes, including those a subclass adds
     * without overriding this, get 0 and sort before the type glyph.
     */
    protected int getChildrenOrder(Node n){
        if(n == this.typeGlyph){
            return 1;
        }

        if(n == this.nameLabel){
            return 2;
        }

        if(n == this.errorGlyph || n == this.checkGlyph){
            return 3;
        }

        return 0;
    }

    public void setName(String s) {
        this.nameLabel.setText(s);
    }

    /**
     * The tooltip keeps the full path while the label shows only its last element; returns this so
     * calls can be chained.
     */
    public ExplorerItem setPath(Path p) {
        this.tooltip.setText(p.toString());
        this.nameLabel.setText(p.getFileName().toString());
        return this;
    }

    /**
     * Null clears the status glyphs through an empty list; the call goes to any override of
     * setThrowables.
     */
    public void setThrowable(Throwable t) {
        if (Objects.isNull(t)) {
            setThrowables(Collections.emptyList());
        } else {
            setThrowables(Collections.singletonList(t));
        }
    }

    protected void reorderChildren(){
        getChildren().sort(Comparator.comparingInt(this::getChildrenOrder));
    }

    /**
     * The entries are copied, so later changes to throwableList do not affect this row. Counts are keyed by
     * message, so distinct exceptions with equal messages are counted together.
     */
    public ExplorerItem setThrowables(List<Throwable> throwableList) {
        this.throwables.clear();
        this.throwables.addAll(throwableList);
        Map<String, Integer> throwableCount = new HashMap<>();
        AtomicBoolean isAlreadyUpdated = new AtomicBoolean(false);
        this.throwables.forEach(t -> {
            // Tallies occurrences per message for the alert, e.g. messages A, A, B give A→2 and
            // B→1; null messages share one key.
            throwableCount.put(t.getMessage(), throwableCount.getOrDefault(t.getMessage(), 0) + 1);

            if (t instanceof OdsAlreadyUpdatedException) {
                isAlreadyUpdated.set(true);
            }
        });

        // Any OdsAlreadyUpdatedException outranks the other errors: only the check glyph is shown,
        // and the method returns before the click handler is set.
        if (isAlreadyUpdated.get()) {
            if (!getChildren().contains(this.checkGlyph)) {
                getChildren().add(this.checkGlyph);
            }
            getChildren().remove(this.errorGlyph);
            reorderChildren();
            return this;
        }

        // Empty list: no status glyph; otherwise the error glyph replaces the check glyph. The
        // contains check keeps the same node from being added twice.
        if (throwableList.isEmpty()) {
            getChildren().removeAll(this.checkGlyph, this.errorGlyph);
        } else {
            getChildren().remove(this.checkGlyph);
            if (!getChildren().contains(this.errorGlyph)) {
                getChildren().add(this.errorGlyph);
            }
        }
        reorderChildren();

        // Replaces any earlier handler; it captures the counts from this call but reads
        // this.throwables at click time.
        this.errorGlyph.setOnMouseClicked(e -> {
            Alert alert = new Alert(Alert.AlertType.ERROR, "", ButtonType.OK);
            UIUtils.initAlert(alert);
            alert.setTitle(StringConstants.APPLICATION_TITLE);
            StringBuilder text = new StringBuilder();

            // One error: its message, then its cause's message in parentheses with no space
            // between them.
            if (this.throwables.size() == 1) {
                Throwable t = throwables.get(0);
                text.append(t.getMessage());

                if (Objects.nonNull(t.getCause())) {
                    text.append("(").append(t.getCause().getMessage()).append(")");
                }
            } else {
                // each distinct message is listed once, with the number of its occurrences
                Set<String> mapped = new HashSet<>();
                for (Throwable throwable : this.throwables) {
                    if (!mapped.contains((throwable.getMessage()))) {
                        if (!text.toString().isBlank()) {
                            text.append("\n");
                        }
                        // E.g. A, A, B produce the lines "A (2x)" and "B (1x)"; a null message
                        // prints as "null".
                        text.append(throwable.getMessage()).append(" (").append(throwableCount.get(throwable.getMessage())).append("x)");
                        if (Objects.nonNull(throwable.getCause())) {
                            text.append("(").append(throwable.getCause().getMessage()).append(")");
                        }
                    }

                    mapped.add(throwable.getMessage());
                }
            }

            alert.setContentText(text.toString());
            alert.showAndWait();
        });

        return this;
    }
}
