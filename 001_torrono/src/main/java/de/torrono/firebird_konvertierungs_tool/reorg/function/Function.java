/*
 * Holds a Firebird function's name, input parameters, optional return type and body, and builds
 * one CREATE OR ALTER FUNCTION statement from them. Functions sort by name. Either the stored body
 * or an empty stub can be rendered.
 */
package de.torrono.firebird_konvertierungs_tool.reorg.function;

import static java.util.Objects.nonNull;

import de.torrono.firebird_konvertierungs_tool.reorg.DefaultValuedParameter;
import de.torrono.firebird_konvertierungs_tool.reorg.NamelessParameter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class Function implements Comparable<Function> {

  @Override
  public int compareTo(Function o) {
    return Comparator.comparing(Function::getName).compare(this, o);
  }

  private final List<DefaultValuedParameter> inputParameters = new ArrayList<>();
  private NamelessParameter returnParameter;
  private String name;
  private String body;

  public String toString(boolean emptyBody) {
    // Sorts the stored list in place by the parameters' natural ordering, so rendering also
    // reorders the field itself.
    inputParameters.sort(Comparator.naturalOrder());
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE OR ALTER FUNCTION ");
    sb.append(name);
    // With no input parameters, no parentheses are written at all.
    if (!inputParameters.isEmpty()) {
      sb.append(" (");
      sb.append(inputParameters.stream().map(Object::toString).collect(Collectors.joining(", ")));
      sb.append(")");
    }
    // A null return parameter leaves out the RETURNS line.
    if (nonNull(returnParameter)) {
      sb.append("\nRETURNS ");
      sb.append(returnParameter);
    }
    // Passing true for emptyBody, or having a null or blank body, produces a bare BEGIN END stub
    // instead of the stored body.
    if (nonNull(body) && !body.isBlank() && !emptyBody) {
      sb.append("\nAS\n").append(body).append(";");
    } else {
      sb.append("\nAS\nBEGIN\nEND;");
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    // The default rendering keeps the stored body.
    return toString(false);
  }
}
