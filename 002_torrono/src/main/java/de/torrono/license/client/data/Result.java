/*
 * Outcome record: a valid result carries only a payload, and an invalid one maps an exception to
 * error codes and a message. A CustomException supplies the codes from its ErrorInfo, and only the
 * MultipleChoice case keeps the exception's JSON as payload. Any other exception gets codes 0, its
 * localized message and Const.EMPTY as payload.
 */
package de.torrono.license.client.data;

import com.fasterxml.jackson.databind.JsonNode;

import de.torrono.license.client.Const;
import de.torrono.license.client.exceptions.CustomException;
import de.torrono.license.client.exceptions.ErrorInfo;

public record Result(boolean valid, Integer errorCode, Integer detailErrorCode, String errorMessage, JsonNode payload) {

	public static Result valid(JsonNode payload) {
		return new Result(true, null, null, null, payload);
	}

	public static Result invalid(Exception exception) {
		if (exception instanceof CustomException e) {
			ErrorInfo info = e.getErrorInfo();
			if (ErrorInfo.MultipleChoice.equals(info)) {
				return new Result(false, info.getErrorCode(), info.getDetailErrorCode(), e.getMessage(), e.getJson());
			} else {
				return new Result(false, info.getErrorCode(), info.getDetailErrorCode(), e.getMessage(), null);
			}
		} else {
			return new Result(false, 0, 0, exception.getLocalizedMessage(), Const.EMPTY);
		}
	}

}
