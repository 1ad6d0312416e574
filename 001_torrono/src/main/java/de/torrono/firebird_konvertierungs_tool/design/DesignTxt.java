/*
 * Holds the parsed content of a design text file: named groups of connection settings, remaining
 * key/value properties, unparsed lines, a default version key and an older standalone port. Lombok
 * generates the accessors.
 */
package de.torrono.firebird_konvertierungs_tool.design;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class DesignTxt {

    /**
     * Keys are the values that defaultFBVersion can hold, since DesignController.getDefaultPort
     * looks up its group by that value.
     */
    private final Map<String, PrefixedProperties> prefixedProperties = new HashMap<>();
    private final Map<String, String> otherProperties = new HashMap<>();
    private final List<String> otherLines = new ArrayList<>();

    private String defaultFBVersion;

    private Integer deprecatedPort;

    @Data
    public static class PrefixedProperties {

        private Integer port;
        private Integer odsMajorVersion;
        private Integer odsMinorVersion;
        private String username;
        private String password;
        private String libraryName;

    }

}
