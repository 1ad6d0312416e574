/*
 * Holds product, version, name, address, date, licence, user-count and Firebird-port values as
 * plain mutable fields. Lombok generates the accessors, equality, string form, both constructors
 * and a builder, so an instance can be made empty and filled by setters, or built in one step.
 */
package de.torrono.firebird_konvertierungs_tool.fibu;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The Integer fields stay null until set, so callers must check them before unboxing. toBuilder
 * starts a new builder from an existing instance, so a changed copy can be made while the original
 * keeps its values.
 */
@ToString
@EqualsAndHashCode
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class FibuGdi {

    /**
     * Produktbezeichnung
     */
    private String produkt;

    /**
     * Version
     */
    private String version;

    /**
     * Name 1
     */
    private String name1;

    /**
     * Name 2
     */
    private String name2;

    /**
     * Straße
     */
    private String strasse;

    /**
     * Ort
     */
    private String ort;

    /**
     * Datum
     */
    private String datum;

    /**
     * Programm-Nr.
     */
    private Integer programmNr;

    /**
     * Lizenz
     */
    private String lizenz;

    private String code1;

    private String code2;

    private String code3;

    /**
     * Anzahl der Anwender
     */
    private Integer anzahlAnw;

    /**
     * Port des Firebird-Servers
     */
    private Integer firebirdPort;

    private String bedeinstell;

    private String bediener;
}
