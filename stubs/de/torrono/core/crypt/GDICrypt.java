/*
 * Stand-in for the maker's library class de.torrono.core.crypt.GDICrypt, which no registry serves.
 * Own code, written from the converter's callers only (config-file mappers and the session table):
 * xorCrypt encodes the user name and password fields of the config files. It is its own inverse,
 * so the same call encodes and decodes, and it keeps a value on one trimmed text line.
 */
package de.torrono.core.crypt;

public final class GDICrypt {

    private static final String KEY = "FirebirdKonvertierung";

    private GDICrypt() {
    }

    /**
     * XORs the low four bits of each printable ASCII character (except the space) with the key.
     * A character is only changed when the result is printable too, so line breaks, '=' splits at
     * the start of a value and trimming never see a changed character, and applying it twice gives
     * the input back. Null stays null.
     */
    public static String xorCrypt(final String value) {
        if (value == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            final char x = (char) (c ^ (KEY.charAt(i % KEY.length()) & 0x0F));
            sb.append(isPrintable(c) && isPrintable(x) ? x : c);
        }
        return sb.toString();
    }

    private static boolean isPrintable(final char c) {
        return c > 0x20 && c < 0x7F;
    }
}
