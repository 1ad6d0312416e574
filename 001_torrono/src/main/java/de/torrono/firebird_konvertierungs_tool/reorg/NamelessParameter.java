/*
 * Describes a Firebird parameter type that has no name and renders it as an SQL type clause, for
 * example a return type; instances are ordered by their position field.
 */
package de.torrono.firebird_konvertierungs_tool.reorg;

import static java.util.Objects.nonNull;

import java.util.Comparator;

import lombok.Data;

/**
 * parameter description without a name
 */
@Data
public class NamelessParameter implements Comparable<NamelessParameter> {

  @Override
  public int compareTo(NamelessParameter o) {
    // Only position is compared, so two parameters at the same position compare as equal even when
    // their types differ.
    return Comparator.comparingInt(NamelessParameter::getPosition).compare(this, o);
  }

  protected String type;
  protected boolean nullable;
  protected int charLength;
  protected String characterSet;

  /** parameter position, used for ordering */
  protected int position;

  /**
   * @return parameter string representation for firebird SQL
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    // A zero or negative length leaves out the parentheses. For example, type VARCHAR, length 20,
    // character set UTF8 and not nullable gives VARCHAR(20) CHARACTER SET UTF8 NOT NULL.
    if (charLength > 0) {
      sb.append(type).append("(").append(charLength).append(")");
    } else {
      sb.append(type);
    }

    // A null or blank character set adds nothing.
    if (nonNull(characterSet) && !characterSet.isBlank()) {
      sb.append(" CHARACTER SET ").append(characterSet);
    }

    if (!nullable) {
      sb.append(" NOT NULL");
    }

    return sb.toString();
  }
}
