/*
 * Lists every client failure as a pair of codes, a group code and a detail code, together with a
 * German message template. The pair is unique across all constants, and the group code gathers
 * related failures. Templates containing %d or %s are filled by the CustomException factories
 * using String.formatted, so each placeholder's count and type must match the arguments that
 * factory passes.
 */
package de.torrono.license.client.exceptions;

public enum ErrorInfo {

    /**
     * Group 1 covers the installation-code and filesystem steps; %d takes the exit code passed to
     * asFsUtilExitCode.
     */
    FsUtilExitCode(1, 1, "[EC:%d] Dateisystemfehler"),
    FsUtilTimeout(1, 2, "Der Installationscode konnte nicht in der vorgegebenen Zeit ermittelt werden"),
    FsUtilInvalidFileId(1, 3, "Fehler beim Ermitteln des Installationscodes"),
    FsUtilIO(1, 4, "Fehler bei der Datenverarbeitung des Installationscodes"),
    Hash(1, 5, "Fehler beim Pseudonymisieren des Installationscodes"),
    /**
     * The %s receives the expected value from asIllegalFileMove.
     */
    IllegalFileMove(1, 6, "Die Lizenzdatei wurde für eine andere Produktinstallation (%s) ausgestellt und kann daher nicht akzeptiert werden"),

    MissingCommand(2, 1, "Fehlender Startbefehl"),
    InvalidCommand(2, 2, "Ungültiger Startbefehl"),

    PublicKeyFileNotFound(3, 1, "Lizenzsignaturen können nicht geprüft werden, da kein RSA Public Key gefunden wurde"),
    InvalidPublicKey(3, 2, "Lizenzsignaturen können aufgrund eines ungültigen RSA Public Key's nicht geprüft werden"),
    InvalidPrivateKey(3, 3, "Lizenzsignaturen können aufgrund eines ungültigen RSA Private Key's nicht erstellt werden"),
    PrivateKeyFileNotFound(3, 4, "Lizenzsignaturen können nicht erstellt werden, da kein RSA Private Key gefunden wurde"),

    /**
     * In all three group-4 templates, the first %s is the expected value and the second is the
     * actual one.
     */
    InappropriateProduct(4, 1, "Ihre Lizenz wurde für das Produkt \"%s\" ausgestellt und kann daher nicht mit dem Produkt \"%s\" verwendet werden"),
    InappropriateLicenseVersion(4, 2, "Ihre Lizenz wurde für die Produktversion\"%s\" ausgestellt und kann daher nicht mit einer \"%s\" verwendet werden"),
    InappropriateOEM(4, 3, "Ihre Lizenz wurde für \"%s\" ausgestellt und kann daher nicht als \"%s\" verwendet werden"),

    FileNotFound(5, 1, "Datei \"%s\" konnte nicht gefunden werden"),
    FileNotReadable(5, 2, "Datei \"%s\" konnte nicht gelesen werden"),

    InvalidJWT(6, 1, "Ungültige Lizenz"),

    ConcurrentDownload(7, 1, "Der Lizenzabruf wird gerade durch einen anderen Bediener durchgeführt"),

    HttpIo(8, 1, "Netzwerkfehler"),
    /**
     * asHttp(int) fills %d with the status, while asHttp(int, String) tags exceptions with this
     * constant but uses its own text.
     */
    Http(8, 2, "[HTTP:%d] Fehler bei der Kommunikation mit dem Lizenzserver"),
    /**
     * The template has no placeholder; the choices travel as JSON on the exception rather than in
     * the text, and the embedded newline splits the message into two lines.
     */
    MultipleChoice(8, 3, "Es wurden mehrere Lizenzen für Ihr Produkt gefunden!\nBitte wählen Sie die gewünschte Lizenz aus:"),

    IO(9, 1, "Verarbeitungsfehler bei der Lizenzprüfung"),

    Expired(10, 1, "Ihre Lizenz konnte nicht automatisch aktualisiert werden! Bitte führen Sie einen manuellen Lizenzabruf durch"),
    ActivationPeriodExceeded(10, 2, "Ihre Lizenz wurde nicht in der vorgegebenen Zeitspanne aktiviert und kann daher nicht akzeptiert werden"),

    /**
     * Both %s slots take ESystem values, expected first and then actual.
     */
    DifferentSystem(11, 1, "Ihre Lizenz wurde von einem anderen Lizenzsystem (%s) ausgestellt und kann daher nicht automatisch aktualisiert werden. Sie befinden sich aktuell im Lizenzsystem '%s'");


    /**
     * Shared by all constants of one group; for example FileNotFound and FileNotReadable both use
     * 5.
     */
    private final int errorCode;
    /**
     * Numbered from 1 within each group, so only the pair identifies a constant.
     */
    private final int detailErrorCode;
    private final String formatMessage;

    ErrorInfo(int errorCode, int detailErrorCode, String formatMessage) {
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

    /**
     * Returns the raw template, placeholders included; the message is only complete after
     * formatting in CustomException.
     */
    public String getFormatMessage() {
        return formatMessage;
    }
}
