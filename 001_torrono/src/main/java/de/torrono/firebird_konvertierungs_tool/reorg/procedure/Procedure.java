/*
 * Holds a Firebird procedure's name, input and output parameter lists and body, and builds one
 * CREATE OR ALTER PROCEDURE statement from them. Procedures sort by name. Either the stored body
 * or an empty stub can be rendered.
 */
package de.torrono.firebird_konvertierungs_tool.reorg.procedure;

import static java.util.Objects.nonNull;

import de.torrono.firebird_konvertierungs_tool.reorg.DefaultValuedParameter;
import de.torrono.firebird_konvertierungs_tool.reorg.Parameter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class Procedure implements Comparable<Procedure> {

  @Override
  public int compareTo(Procedure o) {
    return Comparator.comparing(Procedure::getName).compare(this, o);
  }

  private final List<DefaultValuedParameter> inputParameters = new ArrayList<>();
  private final List<Parameter> outputParameters = new ArrayList<>();
  private String name;
  private String body;

  public String toString(boolean emptyBody) {
    // Both lists are sorted in place by their natural ordering each time the statement is
    // rendered, which also changes the order of the stored fields.
    inputParameters.sort(Comparator.naturalOrder());
    outputParameters.sort(Comparator.naturalOrder());
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE OR ALTER PROCEDURE ");
    sb.append(name);
    if (!inputParameters.isEmpty()) {
      sb.append(" (");
      sb.append(inputParameters.stream().map(Object::toString).collect(Collectors.joining(", ")));
      sb.append(")");
    }
    if (!outputParameters.isEmpty()) {
      // Output parameters are joined with a comma and space inside RETURNS (...), so two outputs
      // render as RETURNS (a, b), where a and b are their own string forms.
      sb.append("\nRETURNS (");
      sb.append(outputParameters.stream().map(Object::toString).collect(Collectors.joining(", ")));
      sb.append(")");
    }
    // The stub is used when emptyBody is true or when the stored body is null or blank.
    if (nonNull(body) && !body.isBlank() && !emptyBody) {
      sb.append("\nAS\n").append(body).append(";");
    } else {
      sb.append("\nAS\nBEGIN\n");
      // SUSPEND is written into the stub only when the procedure declares outputs, so the stub
      // still contains a SUSPEND statement alongside its RETURNS clause.
      if (!outputParameters.isEmpty()) {
        sb.append("    SUSPEND;\n");
      }
      sb.append("END;");
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return this.toString(false);
  }
}
