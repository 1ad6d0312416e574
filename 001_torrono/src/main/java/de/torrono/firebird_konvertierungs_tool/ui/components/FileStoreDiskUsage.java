package de.torrono.firebird_konvertierungs_tool.ui.components;

import de.torrono.firebird_konvertierungs_tool.utils.UIUtils;

import java.io.IOException;
import java.nio.file.FileStore;
import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.apache.commons.io.FileUtils;
import org.controlsfx.control.SegmentedBar;

/**
 * The type File store disk usage.
 */
public class FileStoreDiskUsage extends VBox {
    /**
     * The storage bar which displays how much more storage is needed as any free space.
     */
    private final SegmentedBar<DiskUsageCustomSegment> totalDiskSpaceSegmentedBar = new SegmentedBar<>();
    /**
     * The segment of the storage bar which will be used if you need more storage than free space.
     */
    private final DiskUsageCustomSegment overflowSpaceSegment = new DiskUsageCustomSegment(0, "Zusätzlicher Speicher", EDiskUsageSegment.OVERFLOW_SPACE);
    /**
     * The storage bar which shows the usage of the storage and the predicted value.
     */
    private final SegmentedBar<DiskUsageCustomSegment> diskUsageSegmentedBar = new SegmentedBar<>();
    /**
     * The segment of the storage bar which displays the occupied memory in bytes.
     */
    private final DiskUsageCustomSegment usageDiskSpaceSegment = new DiskUsageCustomSegment(0, "Belegter Speicher", EDiskUsageSegment.USAGE_DISK_SPACE);
    /**
     * The segment of the memory bar that displays the speculative occupied memory in bytes.
     */
    private final DiskUsageCustomSegment calculatedDiskSpaceSegment = new DiskUsageCustomSegment(0, "Benötigter Speicher", EDiskUsageSegment.CALCULATED_SPACE);
    /**
     * The segment of the storage bar which displays the free storage space in bytes.
     */
    private final DiskUsageCustomSegment freeDiskSpaceSegment = new DiskUsageCustomSegment(0, "Verfügbarer Speicher", EDiskUsageSegment.FREE_SPACE);
    /**
     * The color segment map.
     */
    private final Map<EDiskUsageSegment, Color> colorSegmentMap = new HashMap<>();
    /**
     * The filestore of this.
     */
    private FileStore fileStore = null;
    /**
     * The total size of the filestore.
     */
    private final DiskUsageCustomSegment totalSpaceSegment = new DiskUsageCustomSegment(0, generateTotalMemoryText(), EDiskUsageSegment.TOTAL_SPACE);
    /**
     * The calculated disk size of the filestore.
     */
    private long calculatedDiskSize = 0;
    /**
     * Whether the diskUsageSegmentedBar should be displayed.
     */
    private boolean showDiskUsageSegmentedBar = true;
    /**
     * Whether the totalDiskSpaceSegmentedBar should be displayed.
     */
    private boolean showTotalDiskSpaceSegmentedBar = true;

    /**
     * Instantiates a new file store disk usage.
     */
    public FileStoreDiskUsage() {
        this.buildUI();
    }

    /**
     * Instantiates a new file store disk usage.
     *
     * @param fileStore the file store of this
     */
    public FileStoreDiskUsage(FileStore fileStore) {
        // This does not calculate the values, so all segments stay at 0 until setFileStore or
        // setCalculatedDiskSize is called.
        this.fileStore = fileStore;
        this.buildUI();
    }

    /**
     * Set the totalDiskSpaceSegmentedBar to visible or invisible.
     *
     * @param show visible if true, if false invisible
     */
    public void showTotalDiskSpaceSegmentedBar(boolean show) {
        this.showTotalDiskSpaceSegmentedBar = show;
        this.updateUIVisibility();
    }

    /**
     * Set the diskUsageSegmentedBar to visible or invisible.
     *
     * @param show visible if true, if false invisible
     */
    public void showDiskUsageSegmentedBar(boolean show) {
        this.showDiskUsageSegmentedBar = show;
        this.updateUIVisibility();
    }

    /**
     * Gets disk usage segment view factory callback.
     *
     * @return the disk usage segment view factory callback
     */
    private Callback<DiskUsageCustomSegment, Node> getDiskUsageSegmentViewFactoryCallback() {
        return segment -> {
            SegmentedBar<DiskUsageCustomSegment>.SegmentView view = this.diskUsageSegmentedBar.new SegmentView(segment);
            Color color = this.colorSegmentMap.get(segment.getSegment());
            if (color != null) {
                // Segments without an entry in the map keep the default style of the bar.
                view.setStyle("-fx-background-color: " + UIUtils.convertColorToCSSHexString(color));
            }
            return view;
        };
    }

    /**
     * Set the calculated disk size.
     *
     * @param calculatedDiskSize the calculated disk size
     */
    public void setCalculatedDiskSize(long calculatedDiskSize) {
        this.calculatedDiskSize = calculatedDiskSize;
        this.calculateFileStoreAndSetToUI();
    }

    /**
     * Set the color of a segment.
     *
     * @param segment the segment which should be updated; Various segments such as USAGE_DISK_SPACE, CALCULATED_SPACE, FREE_SPACE, TOTAL_SPACE,...
     * @param color   the color which the segment will be colored from now on
     */
    public void setSegmentColor(EDiskUsageSegment segment, Color color) {
        this.colorSegmentMap.put(segment, color);
        // The callback reads the map each time a view is built. Setting a new callback instance
        // changes the property, so both bars rebuild their views with the new color.
        this.diskUsageSegmentedBar.setSegmentViewFactory(this.getDiskUsageSegmentViewFactoryCallback());
        this.totalDiskSpaceSegmentedBar.setSegmentViewFactory(this.getDiskUsageSegmentViewFactoryCallback());
    }

    /**
     * Sets the fileStore and calculate the usable space and set it to the ui.
     *
     * @param fileStore the filestore
     */
    public void setFileStore(FileStore fileStore) {
        this.fileStore = fileStore;
        this.calculateFileStoreAndSetToUI();
    }

    /**
     * Calculate the usable space and free space and set it to the ui.
     */
    private void calculateFileStoreAndSetToUI() {
        if (this.fileStore != null) {
            try {

                long totalSpace = this.fileStore.getTotalSpace();
                long freeSpace = this.fileStore.getUsableSpace();
                // Usage is derived from the usable space, so it must be taken before freeSpace is
                // reduced below.
                long usageSpace = totalSpace - freeSpace;


                // The calculated size is taken out of the free space, and only the part that does
                // not fit counts as overflow. With 40 GB free and 10 GB needed: overflow 0, free
                // 30. With 40 GB free and 70 GB needed: overflow 30, free 0.
                long overflowSpace = Math.max(this.calculatedDiskSize - freeSpace, 0);
                freeSpace = Math.max(freeSpace - this.calculatedDiskSize, 0);


                this.totalSpaceSegment.setValue(totalSpace);
                // The text is rebuilt here because the field initializer ran before any file store
                // was set.
                this.totalSpaceSegment.setText(generateTotalMemoryText());
                this.overflowSpaceSegment.setValue(overflowSpace);
                this.usageDiskSpaceSegment.setValue(usageSpace);
                this.calculatedDiskSpaceSegment.setValue(calculatedDiskSize);
                this.freeDiskSpaceSegment.setValue(freeSpace);
            } catch (IOException e) {
                // The IOException is rethrown unchecked to the setter's caller, and the segment
                // values keep their previous state.
                throw new RuntimeException(e);
            }
        } else {
            // Without a file store, every segment is reset to 0, whatever calculated size was set.
            this.totalSpaceSegment.setValue(0);
            this.overflowSpaceSegment.setValue(0);
            this.usageDiskSpaceSegment.setValue(0);
            this.calculatedDiskSpaceSegment.setValue(0);
            this.freeDiskSpaceSegment.setValue(0);
        }
    }

    /**
     * Generates the total memory text.
     *
     * @return generated text
     */
    private String generateTotalMemoryText() {
        String totalSpaceText = "Festplattenspeicher";
        if (this.fileStore != null) {
            // The file store's toString is appended directly, with no separator.
            totalSpaceText += this.fileStore;
        }
        return totalSpaceText;
    }

    /**
     * Update ui visibility.
     */
    private void updateUIVisibility() {
        // Clearing and re-adding keeps the total bar above the usage bar whichever flags are set.
        this.getChildren().clear();

        if (this.showTotalDiskSpaceSegmentedBar) {
            this.getChildren().add(this.totalDiskSpaceSegmentedBar);
        }
        if (this.showDiskUsageSegmentedBar) {
            this.getChildren().add(this.diskUsageSegmentedBar);
        }
    }

    /**
     * Build the ui.
     */
    private void buildUI() {
        this.initTotalDiskSpaceSegmentedBar();
        this.initDiskUsageSegmentBar();

        this.updateUIVisibility();
    }

    /**
     * Init the totalDiskSpaceSegmentedBar.
     */
    private void initTotalDiskSpaceSegmentedBar() {
        // The overflow segment lengthens this bar past the total only when the needed size exceeds
        // the free space.
        this.totalDiskSpaceSegmentedBar.getSegments().addAll(this.totalSpaceSegment, this.overflowSpaceSegment);

        this.totalDiskSpaceSegmentedBar.setOrientation(Orientation.HORIZONTAL);
        // The value is cast to whole bytes. byteCountToDisplaySize rounds down to whole units, so
        // 1.9 GB shows as "1 GB".
        this.totalDiskSpaceSegmentedBar.setInfoNodeFactory(item -> new Label(item.getText() + " " + FileUtils.byteCountToDisplaySize((long) item.getValue())));

        this.totalDiskSpaceSegmentedBar.setSegmentViewFactory(getDiskUsageSegmentViewFactoryCallback());
    }

    /**
     * Init the diskUsageSegmentBar.
     */
    private void initDiskUsageSegmentBar() {
        // Usage, needed and remaining free add up to the total while the needed size fits. With a
        // total of 100, 40 usable and 10 needed: 60 + 10 + 30 = 100. Beyond that, the sum exceeds
        // the total by the overflow.
        this.diskUsageSegmentedBar.getSegments().addAll(this.usageDiskSpaceSegment, this.calculatedDiskSpaceSegment, this.freeDiskSpaceSegment);
        this.diskUsageSegmentedBar.setOrientation(Orientation.HORIZONTAL);
        this.diskUsageSegmentedBar.setInfoNodeFactory(item -> new Label(item.getText() + " " + FileUtils.byteCountToDisplaySize((long) item.getValue())));

        this.diskUsageSegmentedBar.setSegmentViewFactory(getDiskUsageSegmentViewFactoryCallback());
    }


    /**
     * The presets what segments can be updated/colored.
     */
    public enum EDiskUsageSegment {
        USAGE_DISK_SPACE,
        CALCULATED_SPACE,
        FREE_SPACE,
        TOTAL_SPACE,
        OVERFLOW_SPACE
    }

    /**
     * Store this as custom segment to check later with the color attributes if the segment should have a color or not.
     */
    private static class DiskUsageCustomSegment extends SegmentedBar.Segment {
        /**
         * The segment setup.
         */
        private final EDiskUsageSegment segment;

        /**
         * Instantiates a new Disk segment with this values and the setup segment.
         *
         * @param value   the width
         * @param text    the shown text
         * @param segment the segment setup type
         */
        public DiskUsageCustomSegment(double value, String text, EDiskUsageSegment segment) {
            super(value, text);
            this.segment = segment;
        }

        /**
         * Gets segment.
         *
         * @return the segment
         */
        public EDiskUsageSegment getSegment() {
            return segment;
        }
    }
}
