package de.torrono.firebird_konvertierungs_tool.constants;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class StringConstants {
    /** Anwendungstitel */
    public static final String APPLICATION_TITLE = "GDI Firebird-Konverter";

    public static final String FBCLIENT25DLL = "fbclient25.dll";
    public static final String FBCLIENT50DLL = "fbclient50.dll";
    public static final String DESIGN_TXT_PW_INIT = "<Neuanlage>";

    // Dateinamen
    public static final String MANDANT_TXT = "Mandant.txt";
}
