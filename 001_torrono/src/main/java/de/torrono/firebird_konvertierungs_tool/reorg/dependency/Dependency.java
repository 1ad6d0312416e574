/*
 * One row of RDB$DEPENDENCIES, with a German description for the log.
 */
package de.torrono.firebird_konvertierungs_tool.reorg.dependency;

import lombok.Data;

/**
 * an entry of RDB$DEPENDENCIES: object {@code name} of {@code type} depends on {@code dependentOn}
 * of {@code dependentOnType}
 */
@Data
public class Dependency {

  private String name;
  private String type;
  private String dependentOn;
  private String dependentOnType;

  /**
   * @return readable description for the log
   */
  public String getDescription() {
    // Example: type VIEW, name V1, dependentOnType FUNCTION and dependentOn ABS give: VIEW "V1"
    // ist abhängig von FUNCTION "ABS".
    return "%s \"%s\" ist abhängig von %s \"%s\"".formatted(type, name, dependentOnType, dependentOn);
  }
}
