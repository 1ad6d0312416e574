/*
 * One disk usage table row: name plus four space figures.
 */
package de.torrono.firebird_konvertierungs_tool.ui.page.backupfolder_selection;

public record DiskUsage(String diskName, SpaceInfo totalSpace, SpaceInfo usedSpace, SpaceInfo requiredSpace,
						SpaceInfo freeSpace) {

}
