/*
 * Static factories for server table columns, with a private constructor so the class is not
 * instantiated.
 */
package de.torrono.firebird_konvertierungs_tool.server.ui;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ServerUI {

    public static <T> ServerTableColumn<T> column(String text) {
        ServerTableColumn<T> col = new ServerTableColumn<>(text);
        // Sorting by header is off, so rows keep the order of the item list.
        col.setSortable(false);
        return col;
    }

    public static <T> ServerTableColumn<T> readOnlyColumn(String text) {
        ServerTableColumn<T> col = column(text);
        // Builds on column(), so read-only columns are unsortable as well.
        col.setEditable(false);
        return col;
    }

}
