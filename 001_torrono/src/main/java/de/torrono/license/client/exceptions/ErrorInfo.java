/*
 * Lists every license client error as a constant with a group code, a detail code within that
 * group and a German message that may be a String.format pattern. The group codes follow the
 * numbered list in the Javadoc below, and detail codes count up from 1 inside each group, so a
 * pair such as 3,2 names one error. The constants hold no mutable state. Callers read the codes
 * and pattern through the getters and must supply as many format arguments as the pattern has
 * placeholders.
 */
package de.torrono.license.client.exceptions;

/**
 * Alle Fehler
 * <br>
 * Nutze dazu CustomException
 * <br>
 * Die Klassen repräsentieren folgende Fehlerklassen:
 * <ul>
 *  <li>01. Filesystem-Fehler</li>
 *  <li>02. Befehls-Fehler</li>
 *  <li>03. Key-Fehler</li>
 *  <li>04. Product-Fehler</li>
 *  <li>05. Datei-Fehler</li>
 *  <li>06. JWT-Fehler</li>
 *  <li>07. Download-Fehler</li>
 *  <li>08. HTTP-Fehler</li>
 *  <li>09. IO-Fehler</li>
 *  <li>10. Expired-Fehler</li>
 *  <li>11. InappropriateSystem-Fehler</li>
 *  <li>12. ObjectMapper-Fehler</li>
 * </ul>
 */
public enum ErrorInfo {
    //01.x Filesystem
    FsUtilExitCode (1,1,"[EC:%d] Dateisystemfehler"),
    FsUtilTimeout (1,2,"Der Installationscode konnte nicht in der vorgegebenen Zeit ermittelt werden"),
    FsUtilInvalidFileId (1,3,"Fehler beim Ermitteln des Installationscodes"),
    FsUtilIO (1,4,"Fehler bei der Datenverarbeitung des Installationscodes"),
    Hash (1,5,"Fehler beim Pseudonymisieren des Installationscodes"),
    /**
     * Takes one %s argument, the other product installation named in the message.
     */
    IllegalFileMove (1,6,"Die Lizenzdatei wurde für eine andere Produktinstallation (%s) ausgestellt und kann daher nicht akzeptiert werden"),

    //02.x Befehl
    MissingCommand (2,1,"Fehlender Startbefehl"),
    InvalidCommand (2,2,"Ungültiger Startbefehl"),

    //03.x Key
    PublicKeyFileNotFound (3,1,"Lizenzsignaturen können nicht geprüft werden, da kein RSA Public Key gefunden wurde"),
    InvalidPublicKey (3,2,"Lizenzsignaturen können aufgrund eines ungültigen RSA Public Key's nicht geprüft werden"),
    InvalidPrivateKey (3,3,"Lizenzsignaturen können aufgrund eines ungültigen RSA Private Key's nicht erstellt werden"),
    PrivateKeyFileNotFound (3,4,"Lizenzsignaturen können nicht erstellt werden, da kein RSA Private Key gefunden wurde"),

    //04.x Product
    InappropriateProduct (4,1,"Ihre Lizenz wurde für das Produkt \"%s\" ausgestellt und kann daher nicht mit dem Produkt \"%s\" verwendet werden"),
    /**
     * Like InappropriateProduct and InappropriateOEM, this pattern takes two %s arguments: the
     * licensed value first and the current value second.
     */
    InappropriateLicenseVersion (4,2,"Ihre Lizenz wurde für die Produktversion\"%s\" ausgestellt und kann daher nicht mit einer \"%s\" verwendet werden"),
    InappropriateOEM (4,3,"Ihre Lizenz wurde für \"%s\" ausgestellt und kann daher nicht als \"%s\" verwendet werden"),

    //05.x File
    FileNotFound (5,1,"Datei \"%s\" konnte nicht gefunden werden"),
    FileNotReadable (5,2,"Datei \"%s\" konnte nicht gelesen werden"),

    //06.x JWT
    InvalidJWT (6,1,"Ungültige Lizenz"),
    /**
     * This text block has three %s placeholders. The \r escape plus the line break puts a CRLF
     * between the two sentences, and because the closing quotes sit on the last text line, the
     * message has no trailing newline.
     */
    TokenCantBeUsedBefore (6,2,"""
        Die Uhrzeit Ihres Rechners weicht um %s Sekunden (%s Minuten) von unserer Serverzeit ab.\r
        Da eine maximale Abweichung von %s Minuten erlaubt ist, bitten wir Sie, die Uhrzeiteinstellungen Ihres Systems zu überprüfen und bei Bedarf zu korrigieren"""),

    //07.x Download
    ConcurrentDownload (7,1,"Der Lizenzabruf wird gerade durch einen anderen Bediener durchgeführt"),

    //08.x HTTP
    HttpIo (8,1,"Netzwerkfehler: Es muss eine Verbindung zum Lizenzserver aufgebaut werden. Bitte prüfen Sie Ihre Netzwerk- und Interneteinstellungen."),
    /**
     * The %d takes an integer status, so 503 gives "[HTTP:503] ...".
     */
    Http (8,2,"[HTTP:%d] Fehler bei der Kommunikation mit dem Lizenzserver"),
    /**
     * Needs no format arguments; the text ends in a colon and asks the user to pick a license.
     */
    MultipleChoice (8,3,"""
        Es wurden mehrere Lizenzen für Ihr Produkt gefunden!
        Bitte wählen Sie die gewünschte Lizenz aus:"""),
    CertificateNotFound (8,4, "Die Zertifizierungsstelle unseres SSL Zertifikats wurde nicht im Zertifikatsspeicher gefunden."),

    //09.x IO
    IO (9,1,"Verarbeitungsfehler bei der Lizenzprüfung"),

    //10.x Expired
    Expired (10,1,"Ihre lokale Lizenzdatei ist abgelaufen! Entweder ist Ihre Lizenz zeitlich begrenzt oder die automatische Aktualisierung konnte nicht durchgeführt werden (bei letzterem kann ein manueller Lizenzabruf helfen)."),
    ActivationPeriodExceeded (10,2,"Ihre Lizenz wurde nicht in der vorgegebenen Zeitspanne aktiviert und kann daher nicht akzeptiert werden"),

    //11. InappropriateSystem
    DifferentSystem (11,1,"Ihre Lizenz wurde von einem anderen Lizenzsystem (%s) ausgestellt und kann daher nicht automatisch aktualisiert werden. Sie befinden sich aktuell im Lizenzsystem '%s'"),

    //12. ObjectMapper
    FailedToParseObjectToJson(12,1,"Es ist ein Fehler beim parsen der Klasse (%s) in einer JSON Struktur aufgetreten"),

    /**
     * The lone semicolon closes the constant list, so a constant can be appended above it without
     * editing the previous entry's punctuation.
     */
    ;

    /**
     * Group number, matching the numbered categories 1 to 12 in the class Javadoc.
     */
    private final int errorCode;
    /**
     * Position of the error within its group, starting at 1.
     */
    private final int detailErrorCode;
    /**
     * Patterns containing %s or %d must be formatted before they are shown; patterns without
     * placeholders can be shown as they stand.
     */
    private final String formatMessage;

    ErrorInfo(int errorCode, int detailErrorCode, String formatMessage) {
        this.errorCode = errorCode;
        this.detailErrorCode = detailErrorCode;
        this.formatMessage = formatMessage;
    }

    @SuppressWarnings("unused")
    public int getErrorCode() {
        return errorCode;
    }

    @SuppressWarnings("unused")
    public int getDetailErrorCode() {
        return detailErrorCode;
    }

    @SuppressWarnings("unused")
    public String getFormatMessage() {
        return formatMessage;
    }
}
