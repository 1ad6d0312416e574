package de.torrono.firebird_konvertierungs_tool.constants;

import de.torrono.core.crypt.GDICryptUtils;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AuthConstants {
    private static String oldSuperUser = null;
    private static String oldSuperUserPassword = null;

    private static String gdiSystemUser = null;
    private static String gdiSystemUserPassword = null;

    public static String getOldSuperUser() {
        if (Objects.isNull(oldSuperUser)) {
            try {
                oldSuperUser = GDICryptUtils.decrypt("");
            } catch (Exception e) {
                System.err.println(e.getLocalizedMessage());
            }
        }
        return oldSuperUser;
    }

    public static String getOldSuperUserPassword() {
        if (Objects.isNull(oldSuperUserPassword)) {
            try {
                oldSuperUserPassword = GDICryptUtils.decrypt("");
            } catch (Exception e) {
                System.err.println(e.getLocalizedMessage());
            }
        }
        return oldSuperUserPassword;
    }

    public static String getGDISystemUser() {
        if (Objects.isNull(gdiSystemUser)) {
            try {
                gdiSystemUser = GDICryptUtils.decrypt("");
            } catch (Exception e) {
                System.err.println(e.getLocalizedMessage());
            }
        }
        return gdiSystemUser;
    }

    public static String getGDISystemUserPassword() {
        if (Objects.isNull(gdiSystemUserPassword)) {
            try {
                gdiSystemUserPassword = GDICryptUtils.decrypt("");
            } catch (Exception e) {
                System.err.println(e.getLocalizedMessage());
            }
        }
        return gdiSystemUserPassword;
    }
}
