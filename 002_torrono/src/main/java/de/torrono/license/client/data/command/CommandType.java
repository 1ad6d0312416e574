/*
 * Command kinds; READ_LICENSE is the only one that Command.validate treats as credential-free.
 */
package de.torrono.license.client.data.command;

public enum CommandType {

	READ_LICENSE,
	REFRESH_LICENSE,
	DOWNLOAD_LICENSE,
	TMP_DOWNLOAD_LICENSE,
	SYNC_LICENSE_VALUE_MONTHLY,
	DELETE_LICENSE_VALUE_TIME_RELATED,
	UPDATE_LICENSE_VALUE_TIME_RELATED
	
}
