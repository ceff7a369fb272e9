package online.calvinix.app.playlistcore.data;

/**
 * Position and duration in milliseconds, and how much of the item is buffered in percent.
 */
public class MediaProgress {
    public final long position;
    public final long duration;
    public final int bufferPercent;

    public MediaProgress(long position, long duration, int bufferPercent) {
        this.position = position;
        this.duration = duration;
        this.bufferPercent = bufferPercent;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The buffered part as a fraction from 0 to 1.
     */
    public float getBufferPercentFloat() {
        return bufferPercent / 100f;
    }
}
