/*
 * Puts the name and a space in front of the nameless parameter's SQL text; equality also compares
 * the inherited fields.
 */
package de.torrono.firebird_konvertierungs_tool.reorg;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * parameter description with a name
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Parameter extends NamelessParameter {

  protected String name;

  /**
   * @return parameter string representation for firebird SQL, e.g. "NAME VARCHAR(20) NOT NULL"
   */
  @Override
  public String toString() {
    return name + " " + super.toString();
  }
}
