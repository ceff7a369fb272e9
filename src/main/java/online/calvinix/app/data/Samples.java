/*
 * Holds one immutable description of a media item, set once through the constructor and read
 * through public final fields or matching getters. The only derived value is the duration, which
 * the constructor converts from seconds to milliseconds.
 */
package online.calvinix.app.data;

public class Samples {
    /**
     * A sample media item.
     */
    public static class Sample {
        /**
         * MediaItem returns this as its playlist id, so it should be unique within a playlist.
         */
        public final int indexplay;
        public final String mediaUrl;
        public final String artworkUrl;
        public final String title;
        public final String seriatitle;
        public final String deklamator;
        public final String bookfolder;
        public final int duration;
        public final int size;
        /**
         * A separate id from indexplay, exposed unchanged through getIdserver.
         */
        public final long idserver;

        /**
         * Arguments are positional and several share a type, so callers must keep this order:
         * bookfolder comes first, and the size and seconds ints sit side by side.
         */
        public Sample(String bookfolder, String seriatitle, String title, String mediaUrl, String deklamator, int indexplay,
                      String artworkUrl, int size, int durationinsecond, long idserver) {
            this.seriatitle = seriatitle;
            this.mediaUrl = mediaUrl;
            this.title = title;
            this.deklamator = deklamator;
            this.bookfolder = bookfolder;
            this.indexplay = indexplay;
            this.artworkUrl = artworkUrl;
            this.size = size;
            // Converts seconds to milliseconds, so 90 seconds are stored as 90000. The int product
            // wraps above 2,147,483 seconds.
            this.duration = durationinsecond*1000;
            this.idserver = idserver;
        }

        public String getArtworkUrl() {
            return artworkUrl;
        }

        public String getBookfolder() {
            return bookfolder;
        }

        public String getDeklamator() {
            return deklamator;
        }

        public int getDuration() {
            return duration;
        }

        public long getIdserver() {
            return idserver;
        }

        public int getIndexplay() {
            return indexplay;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

        public String getSeriatitle() {
            return seriatitle;
        }

        public int getSize() {
            return size;
        }

        public String getTitle() {
            return title;
        }
    }


}
