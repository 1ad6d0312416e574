/*
 * Catalogs each license-client error as a pair of numbers plus a German message template.
 * errorCode groups failures by area, for example 1 for installation code and file system, 3 for
 * RSA keys, 4 for product, version or OEM mismatch, and 8 for server communication.
 * detailErrorCode numbers the cases within a group, and every pair in the list is distinct.
 * CustomException's factories read the template and fill its %s or %d placeholders.
 */
package de.torrono.license.client.exceptions;

public enum ErrorInfo {

    FsUtilExitCode(1, 1, "[EC:%d] Dateisystemfehler"),
    FsUtilTimeout(1, 2, "Der Installationscode konnte nicht in der vorgegebenen Zeit ermittelt werden"),
    FsUtilInvalidFileId(1, 3, "Fehler beim Ermitteln des Installationscodes"),
    FsUtilIO(1, 4, "Fehler bei der Datenverarbeitung des Installationscodes"),
    Hash(1, 5, "Fehler beim Pseudonymisieren des Installationscodes"),
    /**
     * One %s, filled with the expected installation.
     */
    IllegalFileMove(1, 6, "Die Lizenzdatei wurde für eine andere Produktinstallation (%s) ausgestellt und kann daher nicht akzeptiert werden"),
    MissingCommand(2, 1, "Fehlender Startbefehl"),
    InvalidCommand(2, 2, "Ungültiger Startbefehl"),
    PublicKeyFileNotFound(3, 1, "Lizenzsignaturen können nicht geprüft werden, da kein RSA Public Key gefunden wurde"),
    InvalidPublicKey(3, 2, "Lizenzsignaturen können aufgrund eines ungültigen RSA Public Key's nicht geprüft werden"),
    InvalidPrivateKey(3, 3, "Lizenzsignaturen können aufgrund eines ungültigen RSA Private Key's nicht erstellt werden"),
    PrivateKeyFileNotFound(3, 4, "Lizenzsignaturen können nicht erstellt werden, da kein RSA Private Key gefunden wurde"),
    /**
     * Two %s: the licensed product first, then the product in use.
     */
    InappropriateProduct(4, 1, "Ihre Lizenz wurde für das Produkt \"%s\" ausgestellt und kann daher nicht mit dem Produkt \"%s\" verwendet werden"),
    InappropriateLicenseVersion(4, 2, "Ihre Lizenz wurde für die Produktversion\"%s\" ausgestellt und kann daher nicht mit einer \"%s\" verwendet werden"),
    InappropriateOEM(4, 3, "Ihre Lizenz wurde für \"%s\" ausgestellt und kann daher nicht als \"%s\" verwendet werden"),
    FileNotFound(5, 1, "Datei \"%s\" konnte nicht gefunden werden"),
    FileNotReadable(5, 2, "Datei \"%s\" konnte nicht gelesen werden"),
    InvalidJWT(6, 1, "Ungültige Lizenz"),
    /**
     * Three %s, filled in order with seconds, minutes and the allowed maximum in minutes. The
     * embedded CR LF splits the text over two lines.
     */
    TokenCantBeUsedBefore(6, 2, "Die Uhrzeit Ihres Rechners weicht um %s Sekunden (%s Minuten) von unserer Serverzeit ab.\r\nDa eine maximale Abweichung von %s Minuten erlaubt ist, bitten wir Sie, die Uhrzeiteinstellungen Ihres Systems zu überprüfen und bei Bedarf zu korrigieren"),
    ConcurrentDownload(7, 1, "Der Lizenzabruf wird gerade durch einen anderen Bediener durchgeführt"),
    HttpIo(8, 1, "Netzwerkfehler: Es muss eine Verbindung zum Lizenzserver aufgebaut werden. Bitte prüfen Sie Ihre Netzwerk- und Interneteinstellungen."),
    /**
     * %d needs an int status. asHttp(int, String) does not use this text and only copies the
     * prefix shape.
     */
    Http(8, 2, "[HTTP:%d] Fehler bei der Kommunikation mit dem Lizenzserver"),
    /**
     * No placeholder; the selectable licenses travel separately as CustomException's JSON payload.
     */
    MultipleChoice(8, 3, "Es wurden mehrere Lizenzen für Ihr Produkt gefunden!\nBitte wählen Sie die gewünschte Lizenz aus:"),
    CertificateNotFound(8, 4, "Die Zertifizierungsstelle unseres SSL Zertifikats wurde nicht im Zertifikatsspeicher gefunden."),
    IO(9, 1, "Verarbeitungsfehler bei der Lizenzprüfung"),
    Expired(10, 1, "Ihre Lizenz konnte nicht automatisch aktualisiert werden! Bitte führen Sie einen manuellen Lizenzabruf durch"),
    ActivationPeriodExceeded(10, 2, "Ihre Lizenz wurde nicht in der vorgegebenen Zeitspanne aktiviert und kann daher nicht akzeptiert werden"),
    /**
     * Two %s: the issuing system, then the current one.
     */
    DifferentSystem(11, 1, "Ihre Lizenz wurde von einem anderen Lizenzsystem (%s) ausgestellt und kann daher nicht automatisch aktualisiert werden. Sie befinden sich aktuell im Lizenzsystem '%s'"),
    FailedToParseObjectToJson(12, 1, "Es ist ein Fehler beim parsen der Klasse (%s) in einer JSON Struktur aufgetreten");

    private final int errorCode;
    private final int detailErrorCode;
    /**
     * May contain format specifiers. If a factory passes too few arguments, or a non-integer for
     * %d, formatted() throws instead of building the message.
     */
    private final String formatMessage;

    ErrorInfo(final int errorCode, final int detailErrorCode, final String formatMessage) {
        this.errorCode = errorCode;
        this.detailErrorCode = detailErrorCode;
        this.formatMessage = formatMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getDetailErrorCode() {
        return detailErrorCode;
    }

    public String getFormatMessage() {
        return formatMessage;
    }
}
