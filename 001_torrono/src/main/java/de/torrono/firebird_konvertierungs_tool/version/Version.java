package de.torrono.firebird_konvertierungs_tool.version;

import java.util.Comparator;
import java.util.Objects;

/**
 * Klasse, um eine Version (wie bspw. "1.0") in Form von bis zu 4 Ganzzahlen darzustellen. Zusätzlich können diese Versionen eine Reihenfolge haben (d.h. {@link Comparable}). Die Reihenfolge
 * wird anhand von Major, Minor, Patch und Build berechnet.
 */
public class Version implements Comparable<Version>
{
    /**
     * @see #of(int)
     * @see #of(int, int)
     * @see #of(int, int, int)
     * @see #of(int, int, int, int)
     */
    public static final Version EMPTY = new Version(null, null, null, null);

    protected final Integer major;
    protected final Integer minor;
    protected final Integer patch;
    protected final Integer build;

    /**
     * Unlike the of factories, this does no range check, so any Integer, null included, is stored
     * as given.
     */
    public Version(final Integer major, final Integer minor, final Integer patch, final Integer build)
    {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = build;
    }

    protected static void requireNonNegative(final int value, final String name)
    {
        // Zero passes; only values below zero are rejected.
        if (value < 0)
        {
            throw new IllegalArgumentException(name + " version must be greater than or equal to zero");
        }
    }

    /**
     * Versucht, die Versionsnummer mit der Syntax <i>Major[.Minor[.Patch[.Build]]]</i>
     * aus einem gegebenen String auszuwerten. Wird bspw. text = "&nbsp;" oder null angegeben, ist das Ergebnis dann <code>null</code>.
     *
     * @param text der Text, der ausgewertet werden soll
     * @return Instanz von Version mit dem Ergebnis der Auswertung oder <code>null</code>, wenn text <code>null</code> ist oder {@link String#isBlank()} für text <code>true</code> liefert.
     * @throws IllegalArgumentException wenn text nicht leer ist, aber nicht in der geforderten Syntax ist
     */
    public static Version parse(final String text) throws IllegalArgumentException
    {
        if (Objects.isNull(text) || text.isBlank())
        {
            return null;
        }

        // String.split drops trailing empty parts, so "1." parses as Version 1. In "1..2" the
        // empty middle part is kept and makes Integer.valueOf throw NumberFormatException, a
        // subclass of IllegalArgumentException.
        final String[] version = text.split("\\.");
        // A text of only dots, such as ".", splits into zero parts and ends up here, as does
        // anything with more than four parts, such as 1.2.3.4.5.
        if ((version.length > 4) || (version.length <= 0))
        {
            throw new IllegalArgumentException("The given string does not match the expected format (<major>.<minor?>.<patch?>.<build?>)");
        }

        // Each part must be a plain integer, and whitespace or letters make Integer.valueOf throw.
        // For example, "2.5" gives major 2 and minor 5, with patch and build absent.
        final Integer major = Integer.valueOf(version[0]);
        final Integer minor = version.length >= 2 ? Integer.valueOf(version[1]) : null;
        final Integer patch = version.length >= 3 ? Integer.valueOf(version[2]) : null;
        final Integer build = version.length == 4 ? Integer.valueOf(version[3]) : null;

        return new Version(major, minor, patch, build);
    }

    public static Version of(final int major)
    {
        requireNonNegative(major, "Major");
        return new Version(major, null, null, null);
    }

    public static Version of(final int major, final int minor)
    {
        requireNonNegative(major, "Major");
        requireNonNegative(minor, "Minor");
        return new Version(major, minor, null, null);
    }

    public static Version of(final int major, final int minor, final int patch)
    {
        requireNonNegative(major, "Major");
        requireNonNegative(minor, "Minor");
        requireNonNegative(patch, "Patch");
        return new Version(major, minor, patch, null);
    }

    public static Version of(final int major, final int minor, final int patch, final int build)
    {
        requireNonNegative(major, "Major");
        requireNonNegative(minor, "Minor");
        requireNonNegative(patch, "Patch");
        requireNonNegative(build, "Build");
        return new Version(major, minor, patch, build);
    }

    public Version onlyMajorMinor()
    {
        return new Version(this.major, this.minor, null, null);
    }

    public boolean hasMajor()
    {
        return Objects.nonNull(this.major);
    }

    public boolean hasMinor()
    {
        return Objects.nonNull(this.minor);
    }

    public boolean hasPatch()
    {
        return Objects.nonNull(this.patch);
    }

    public boolean hasBuild()
    {
        return Objects.nonNull(this.build);
    }

    /**
     * Absent parts read as 0; use hasMajor to tell a missing part from an explicit 0.
     */
    public int getMajor()
    {
        return Objects.nonNull(this.major) ? this.major : 0;
    }

    public int getMinor()
    {
        return Objects.nonNull(this.minor) ? this.minor : 0;
    }

    public int getPatch()
    {
        return Objects.nonNull(this.patch) ? this.patch : 0;
    }

    public int getBuild()
    {
        return Objects.nonNull(this.build) ? this.build : 0;
    }

    @Override
    public int compareTo(final Version o)
    {
        return Comparator.nullsFirst(
                                     Comparator
                                               .comparingInt(Version::getMajor)
                                               .thenComparingInt(Version::getMinor)
                                               .thenComparingInt(Version::getPatch)
                                               .thenComparingInt(Version::getBuild)
                                    ).compare(this, o);
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();

        // The nesting stops at the first absent part, so a version with major 1, no minor and
        // patch 3 prints as 1.
        if (this.hasMajor())
        {
            sb.append(this.getMajor());
            if (this.hasMinor())
            {
                sb.append(".").append(this.getMinor());
                if (this.hasPatch())
                {
                    sb.append(".").append(this.getPatch());
                    if (this.hasBuild())
                    {
                        sb.append(".").append(this.getBuild());
                    }
                }
            }
        }

        final String s = sb.toString();
        if (s.isBlank())
        {
            return "%d.%d.%d.%d".formatted(this.getMajor(), this.getMinor(), this.getPatch(), this.getBuild());
        }

        return s;
    }

    /**
     * @param other die andere Version
     * @return <code>true</code> wenn diese Version größer als oder gleich der anderen Version ist
     */
    public boolean isGreaterThanOrEqualTo(final Version other)
    {
        return this.compareTo(other) >= 0;
    }

    /**
     * @param other die andere Version
     * @return <code>true</code> wenn diese Version kleiner als oder gleich der anderen Version ist
     */
    public boolean isLessThanOrEqualTo(final Version other)
    {
        return this.compareTo(other) <= 0;
    }

    /**
     * Prüft, ob diese Version zur anderen Version passt. Major muss in beiden Versionen vorhanden sein (oder in beiden fehlen) und übereinstimmen;
     * Minor, Patch und Build werden nur verglichen, solange sie in beiden Versionen vorhanden sind.
     *
     * @param other die andere Version
     * @return <code>true</code> wenn die in beiden Versionen vorhandenen Teile übereinstimmen
     */
    public boolean matches(final Version other)
    {
        if (Objects.isNull(other))
        {
            return false;
        }

        // Both sides must agree on whether major is present; two versions without a major both
        // read 0 and so match, for example EMPTY matches EMPTY.
        if (this.hasMajor() != other.hasMajor())
        {
            return false;
        }

        if (this.getMajor() != other.getMajor())
        {
            return false;
        }

        // Once either side lacks a part, the remaining parts are ignored: 1.2 matches 1.2.5, but
        // 1.2.5 does not match 1.3.
        if (!this.hasMinor() || !other.hasMinor())
        {
            return true;
        }

        if (this.getMinor() != other.getMinor())
        {
            return false;
        }

        if (!this.hasPatch() || !other.hasPatch())
        {
            return true;
        }

        if (this.getPatch() != other.getPatch())
        {
            return false;
        }

        if (!this.hasBuild() || !other.hasBuild())
        {
            return true;
        }

        return this.getBuild() == other.getBuild();
    }

}
