/*
 * Extends the named parameter with an optional default value and renders it as a Firebird SQL
 * parameter declaration.
 */
package de.torrono.firebird_konvertierungs_tool.reorg;

import static java.util.Objects.nonNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * named input parameter that may carry a default value
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DefaultValuedParameter extends Parameter {

  /** default value, either bare ("5") or as stored by firebird ("= 5", "DEFAULT 5") */
  protected String defaultValue;

  /**
   * @return parameter string representation for firebird SQL, e.g. "NAME INTEGER DEFAULT 5"
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(super.toString());

    // A null or blank default adds nothing, so the output equals that of Parameter.
    if (nonNull(defaultValue) && !defaultValue.isBlank()) {
      String value = defaultValue.trim();
      // RDB$DEFAULT_SOURCE keeps the clause as written, so it is used as it is
      if (value.startsWith("=") || value.toUpperCase().startsWith("DEFAULT")) {
        sb.append(" ").append(value);
      } else {
        // Example: defaultValue " 5 " is trimmed and becomes "NAME INTEGER DEFAULT 5"; "= 5" is
        // kept and gives "NAME INTEGER = 5".
        sb.append(" DEFAULT ").append(value);
      }
    }

    return sb.toString();
  }
}
