/*
 * Creates the client's checked exception through one static factory per failure kind. Each factory
 * picks an ErrorInfo constant and fills that constant's message template with String.formatted, so
 * the message and the codes stay paired. Callers read the codes back through getErrorInfo(). Only
 * the multiple-choice factory attaches a JSON payload; for every other factory getJson() returns
 * null.
 */
package de.torrono.license.client.exceptions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import de.torrono.license.client.Const;
import de.torrono.license.client.api.LicenseName;
import de.torrono.license.client.data.ESystem;

import java.nio.file.Path;
import java.util.Objects;

public class CustomException extends Exception {

    /**
     * Set once at construction; it supplies the group and detail codes for this failure.
     */
    private final ErrorInfo errorInfo;
    /**
     * Not final, because asMultipleChoice sets it after the constructor has run.
     */
    private JsonNode json;

    /**
     * Private, so instances come only from the factories and each message matches its ErrorInfo.
     */
    private CustomException(ErrorInfo errorInfo, String message) {
        super(message);
        this.errorInfo = errorInfo;
    }

    public static CustomException asIO() {
        ErrorInfo errorInfo = ErrorInfo.IO;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asFsUtilExitCode(int exitCode) {
        ErrorInfo errorInfo = ErrorInfo.FsUtilExitCode;
        // The template has a %d placeholder, so an exitCode of 3 produces a message starting with
        // "[EC:3]".
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(exitCode));
    }

    public static CustomException asFsUtilTimeout() {
        ErrorInfo errorInfo = ErrorInfo.FsUtilTimeout;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asFsUtilInvalidFileId() {
        ErrorInfo errorInfo = ErrorInfo.FsUtilInvalidFileId;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asFsUtilIO() {
        ErrorInfo errorInfo = ErrorInfo.FsUtilIO;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asHash() {

        ErrorInfo errorInfo = ErrorInfo.Hash;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());

    }

    public static CustomException asExpired() {

        ErrorInfo errorInfo = ErrorInfo.Expired;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());

    }

    public static CustomException asConcurrentDownload() {

        ErrorInfo errorInfo = ErrorInfo.ConcurrentDownload;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());

    }

    public static CustomException asMissingCommand() {
        ErrorInfo errorInfo = ErrorInfo.MissingCommand;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asInvalidCommand() {
        ErrorInfo errorInfo = ErrorInfo.InvalidCommand;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asInvalidJWT() {
        ErrorInfo errorInfo = ErrorInfo.InvalidJWT;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asPublicKeyFileNotFound() {
        ErrorInfo errorInfo = ErrorInfo.PublicKeyFileNotFound;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asPrivateKeyFileNotFound() {
        ErrorInfo errorInfo = ErrorInfo.PrivateKeyFileNotFound;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asInvalidPublicKey() {
        ErrorInfo errorInfo = ErrorInfo.InvalidPublicKey;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asInvalidPrivateKey() {
        ErrorInfo errorInfo = ErrorInfo.InvalidPrivateKey;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asFileNotFound(Path path) {
        ErrorInfo errorInfo = ErrorInfo.FileNotFound;
        // Only the last path element is shown, so /opt/app/license.jwt appears as "license.jwt".
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(path.getFileName()));
    }

    public static CustomException asHttp(int httpStatus) {

        ErrorInfo errorInfo = ErrorInfo.Http;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(httpStatus));

    }

    /**
     * Bypasses the Http template and builds "[HTTP:<status>] <msg>" directly, so the ErrorInfo
     * stays Http but the message text differs; for example 404 and "not found" give "[HTTP:404]
     * not found".
     */
    public static CustomException asHttp(int httpStatus, String msg) {

        ErrorInfo errorInfo = ErrorInfo.Http;
        return new CustomException(errorInfo, "[HTTP:%d] %s".formatted(httpStatus, msg));

    }

    public static CustomException asHttpIO() {

        ErrorInfo errorInfo = ErrorInfo.HttpIo;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());

    }

    public static CustomException asIllegalFileMove(String expected) {

        ErrorInfo errorInfo = ErrorInfo.IllegalFileMove;
        // Fills the single %s slot with the expected value.
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(expected));

    }

    public static CustomException asInappropriateProduct(String expected, String actual) {

        ErrorInfo errorInfo = ErrorInfo.InappropriateProduct;
        // Argument order matters: expected fills the first %s and actual fills the second.
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(expected, actual));

    }

    public static CustomException asInappropriateLicenseVersion(String expected, String actual) {

        ErrorInfo errorInfo = ErrorInfo.InappropriateLicenseVersion;
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(expected, actual));

    }

    public static CustomException asInappropriateOEM(String expected, String actual) {

        ErrorInfo errorInfo = ErrorInfo.InappropriateOEM;

        // Null or blank values become "?" so the message never shows "null" or empty quotes; other
        // factories pass their arguments through as given.
        if (Objects.isNull(expected) || expected.isBlank())
            expected = "?";

        if (Objects.isNull(actual) || actual.isBlank())
            actual = "?";

        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(expected, actual));

    }

    public static CustomException asMultipleChoice(LicenseName[] choices) {

        ErrorInfo errorInfo = ErrorInfo.MultipleChoice;
        // The exception is created first so the JSON can be attached to it in either branch below.
        CustomException e = new CustomException(errorInfo, errorInfo.getFormatMessage());

        try {

            // Serializes the choices to a string and then reparses it into a JsonNode tree that
            // callers can inspect.
            var json = Const.OBJECT_MAPPER.writeValueAsString(choices);
            e.setJson(Const.OBJECT_MAPPER.readTree(json));

        } catch (JsonProcessingException ex) {

            // If serialization fails, an empty array is attached, so this factory always returns a
            // non-null getJson().
            e.setJson(Const.OBJECT_MAPPER.createArrayNode());

        }

        return e;

    }

    public static CustomException asFileNotReadable(Path path) {
        ErrorInfo errorInfo = ErrorInfo.FileNotReadable;
        // Like asFileNotFound, this reports only the file name, not the full path.
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(path.getFileName()));
    }

    public static CustomException asActivationPeriodExceeded() {
        ErrorInfo errorInfo = ErrorInfo.ActivationPeriodExceeded;
        return new CustomException(errorInfo, errorInfo.getFormatMessage());
    }

    public static CustomException asDifferentSystem(ESystem expected, ESystem actual) {
        ErrorInfo errorInfo = ErrorInfo.DifferentSystem;
        // The ESystem values are inserted through their string form, expected first and actual
        // second.
        return new CustomException(errorInfo, errorInfo.getFormatMessage().formatted(expected, actual));
    }

    /**
     * Returns null unless the exception came from asMultipleChoice.
     */
    public JsonNode getJson() {
        return json;
    }

    /**
     * Private so the payload can only be set inside the factories.
     */
    private void setJson(JsonNode json) {
        this.json = json;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
