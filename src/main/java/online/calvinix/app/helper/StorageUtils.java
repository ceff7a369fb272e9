package online.calvinix.app.helper;

import android.os.Build;
import android.os.StatFs;

public class StorageUtils {
    /**
     * This method calculates the available free space on the disk
     *
     * @return free space in bytes
     */
    public static long getFreeSpaceAvailable(String path) {
        StatFs stat = new StatFs(path);
        long blockSize, availableBlocks;
        // API 18 added the long getters. The int versions can overflow on large volumes.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        } else {
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
        }
        // Both factors are long, so 3,000,000 blocks × 4,096 bytes = 12,288,000,000 stays exact.
        return availableBlocks * blockSize;
    }

}
