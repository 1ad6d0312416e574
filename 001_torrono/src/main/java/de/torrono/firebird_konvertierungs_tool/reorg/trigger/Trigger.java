/*
 * Holds a Firebird trigger's name, target relation, active flag, type, position and body, and
 * builds one CREATE OR ALTER TRIGGER statement from them. Triggers sort by name.
 */
package de.torrono.firebird_konvertierungs_tool.reorg.trigger;

import static java.util.Objects.nonNull;

import java.util.Comparator;

import lombok.Data;

@Data
public class Trigger implements Comparable<Trigger> {

  @Override
  public int compareTo(Trigger o) {
    return Comparator.comparing(Trigger::getName).compare(this, o);
  }

  private String name;
  private String relationName;
  private boolean active;
  private TriggerType triggerType;
  private int position;
  private String body;

  /**
   * @return string representation for firebird SQL
   */
  public String toString(boolean emptyBody) {
    StringBuilder sb = new StringBuilder();
    // The header reads, for example, ACTIVE, then the type text, then POSITION 0 ON T for an
    // active trigger at position 0 on relation T.
    sb.append("CREATE OR ALTER TRIGGER ").append(name).append("\n");

    if (active) {
      sb.append("ACTIVE ");
    } else {
      sb.append("INACTIVE ");
    }

    // triggerType must be non-null, because its getSQL text supplies the event part of the header.
    sb.append(triggerType.getSQL());

    // POSITION goes before ON; database triggers have no relation
    sb.append(" POSITION ").append(position);
    // Only a null relation suppresses ON; an empty string still writes ON.
    if (nonNull(relationName)) {
      sb.append(" ON ").append(relationName);
    }

    sb.append("\n");

    // The stored body follows the header line directly, with no AS added, while the stub supplies
    // AS itself.
    if (nonNull(body) && !body.isBlank() && !emptyBody) {
      sb.append(body).append(";");
    } else {
      sb.append("AS\nBEGIN\nEND;");
    }

    return sb.toString();
  }

  @Override
  public String toString() {
    return toString(false);
  }
}
