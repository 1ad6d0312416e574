package de.torrono.firebird_konvertierungs_tool.constants;

import java.nio.charset.Charset;

public class CharsetConstants {
    private CharsetConstants() {
    }

    public static final Charset CHARSET_WIN1252 = Charset.forName("Cp1252");
}
