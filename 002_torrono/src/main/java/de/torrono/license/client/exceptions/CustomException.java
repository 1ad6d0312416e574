/*
 * Builds the checked exception used throughout license checking: each static factory picks one
 * ErrorInfo constant, fills that constant's German message template with its arguments, and passes
 * both to the single private constructor. Callers read getErrorInfo() for the numeric code pair
 * and getMessage() for the finished text. Only the multiple-choice case also carries a JSON
 * payload. Its factory sets that payload through the private setter right after construction, so
 * getJson() returns null for every other kind.
 */
package de.torrono.license.client.exceptions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import de.torrono.license.client.Const;
import de.torrono.license.client.api.LicenseName;
import de.torrono.license.client.data.ESystem;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

/**
 * Checked, so every method that can raise it must declare it or handle it.
 */
public class CustomException extends Exception {

    private final ErrorInfo errorInfo;
    /**
     * Not final because asMultipleChoice assigns it after the constructor has run. It stays null
     * for exceptions from any other factory.
     */
    private JsonNode json;

    private final static DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

    /**
     * Private, so instances come only from the factories, which keep the message text and its
     * ErrorInfo in step.
     */
    private CustomException(ErrorInfo errorInfo, String message) {
        super(message);
        this.errorInfo = errorInfo;
    }

    public static CustomException asIO() {
        final var errorInfo = ErrorInfo.IO;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    /**
     * The exit code fills the template's %d, e.g. exitCode 3 gives "[EC:3] Dateisystemfehler".
     */
    public static CustomException asFsUtilExitCode(int exitCode) {
        final var errorInfo = ErrorInfo.FsUtilExitCode;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(exitCode));
    }

    public static CustomException asFsUtilTimeout() {
        final var errorInfo = ErrorInfo.FsUtilTimeout;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asFsUtilInvalidFileId() {
        final var errorInfo = ErrorInfo.FsUtilInvalidFileId;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asFsUtilIO() {
        final var errorInfo = ErrorInfo.FsUtilIO;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asHash() {
        final var errorInfo = ErrorInfo.Hash;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asExpired() {
        final var errorInfo = ErrorInfo.Expired;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asConcurrentDownload() {
        final var errorInfo = ErrorInfo.ConcurrentDownload;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asMissingCommand() {
        final var errorInfo = ErrorInfo.MissingCommand;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asInvalidCommand() {
        final var errorInfo = ErrorInfo.InvalidCommand;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asInvalidJWT() {
        final var errorInfo = ErrorInfo.InvalidJWT;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }


    public static CustomException asPublicKeyFileNotFound() {
        final var errorInfo = ErrorInfo.PublicKeyFileNotFound;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asPrivateKeyFileNotFound() {
        final var errorInfo = ErrorInfo.PrivateKeyFileNotFound;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asInvalidPublicKey() {
        final var errorInfo = ErrorInfo.InvalidPublicKey;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asInvalidPrivateKey() {
        final var errorInfo = ErrorInfo.InvalidPrivateKey;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }


    /**
     * Only the last path element reaches the message, e.g. a path ending in /app/license.jwt shows
     * as license.jwt.
     */
    public static CustomException asFileNotFound(Path path) {
        final var errorInfo = ErrorInfo.FileNotFound;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(path.getFileName()));
    }

    /**
     * The status fills %d, e.g. 404 gives a message starting with "[HTTP:404]".
     */
    public static CustomException asHttp(int httpStatus) {
        final var errorInfo = ErrorInfo.Http;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(httpStatus));
    }

    /**
     * Keeps ErrorInfo.Http, so the code pair stays 8/2, but replaces the template text with msg
     * behind the same prefix. For example, 503 and "busy" give "[HTTP:503] busy".
     */
    public static CustomException asHttp(int httpStatus, String msg) {
        final var errorInfo = ErrorInfo.Http;
        return new CustomException(errorInfo, "[HTTP:%d] %s".formatted(httpStatus, msg));
    }

    public static CustomException asHttpIO() {
        final var errorInfo = ErrorInfo.HttpIo;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asCertificateNotFound() {
        final var errorInfo = ErrorInfo.CertificateNotFound;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    /**
     * expected fills the template's single %s, naming the installation the file was issued for.
     */
    public static CustomException asIllegalFileMove(final String expected) {
        final var errorInfo = ErrorInfo.IllegalFileMove;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(expected));
    }

    /**
     * Arguments fill the two %s in order: the licensed product first, then the product in use.
     */
    public static CustomException asInappropriateProduct(final String expected, final String actual) {
        final var errorInfo = ErrorInfo.InappropriateProduct;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(expected, actual));
    }

    public static CustomException asInappropriateLicenseVersion(final String expected, final String actual) {
        final var errorInfo = ErrorInfo.InappropriateLicenseVersion;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(expected, actual));
    }

    /**
     * Null or blank names become "?", so the message shows neither empty quotes nor the text null.
     */
    public static CustomException asInappropriateOEM(final String expected, final String actual) {
        final var errorInfo = ErrorInfo.InappropriateOEM;
        final var expectedToShow = Objects.isNull(expected) || expected.isBlank() ? "?" : expected;
        final var actualToShow = Objects.isNull(actual) || actual.isBlank() ? "?" : actual;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(expectedToShow, actualToShow));
    }

    /**
     * Round-trips the choices through a JSON string to obtain a tree for getJson(). If serializing
     * or parsing fails, an empty array node is stored instead, so this exception's JSON is never
     * null.
     */
    public static CustomException asMultipleChoice(LicenseName[] choices) {
        final var errorInfo = ErrorInfo.MultipleChoice;
        final var e = new CustomException(errorInfo, errorInfo.getFormatMessage());
        try {
            final var json = Const.OBJECT_MAPPER.writeValueAsString(choices);
            e.setJson(Const.OBJECT_MAPPER.readTree(json));
        } catch (JsonProcessingException ex) {
            e.setJson(Const.OBJECT_MAPPER.createArrayNode());
        }
        return e;
    }

    public static CustomException asFileNotReadable(final Path path) {
        final var errorInfo = ErrorInfo.FileNotReadable;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(path.getFileName()));
    }

    public static CustomException asActivationPeriodExceeded() {
        final var errorInfo = ErrorInfo.ActivationPeriodExceeded;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    /**
     * The enums fill %s through their toString; expected is the issuing system and actual the
     * current one.
     */
    public static CustomException asDifferentSystem(final ESystem expected, final ESystem actual) {
        final var errorInfo = ErrorInfo.DifferentSystem;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(expected, actual));
    }

    /**
     * The duration is local time minus token time, and both values are made absolute, so the sign
     * of the skew is dropped. Example: token 12:10:30, local 12:00:00 gives -630 s. toMinutes
     * truncates that to -10, so the message shows 630 seconds and 10 minutes.
     */
    public static CustomException asTokenCantBeUseBefore(Instant timeInJwt, Instant timeLocal) {
        final var errorInfo = ErrorInfo.TokenCantBeUsedBefore;
        Duration duration = Duration.between(timeInJwt, timeLocal);

        long timeDifferenceInMinutes = duration.toMinutes();
        long timeDifferenceInSeconds = duration.toSeconds();
        // the last argument is the maximum allowed deviation in minutes
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(
            Math.abs(timeDifferenceInSeconds),
            Math.abs(timeDifferenceInMinutes),
            5));
    }

    /**
     * getName gives the fully qualified name, e.g. java.lang.String for String.class.
     */
    public static <T> CustomException asFailedToParseObjectToJson(final Class<T> clazz) {
        final var errorInfo = ErrorInfo.FailedToParseObjectToJson;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(clazz.getName()));
    }


    /**
     * For exceptions from asMultipleChoice this is an array of the serialized choices, or an empty
     * array if serialization failed.
     */
    public JsonNode getJson() {
        return json;
    }

    private void setJson(JsonNode json) {
        this.json = json;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
