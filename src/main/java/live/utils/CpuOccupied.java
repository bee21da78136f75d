/*
 * Reports how much CPU time this process used between two calls, as a fraction of all CPU time,
 * from the cumulative tick counters in /proc. The single shared instance keeps the previous
 * counters. Each call reads both files, computes the deltas against the last call and stores the
 * new counters. The first successful call returns 0.
 */
package live.utils;

import java.io.RandomAccessFile;

/** The process's share of CPU time since the last call, from /proc deltas. */
public class CpuOccupied {
    private static final CpuOccupied INSTANCE = new CpuOccupied();
    private long mLastProcess = -1;
    private long mLastTotal = -1;

    public static CpuOccupied getInstance() {
        return INSTANCE;
    }

    /** 0..1, or a negative value when /proc cannot be read. */
    public synchronized double getCpuPercent() {
        try {
            String[] self = readLine("/proc/self/stat").split(" ");
            // Indexes 13 and 14 of /proc/self/stat are the process's user and system time in clock
            // ticks.
            long process = Long.parseLong(self[13]) + Long.parseLong(self[14]);
            String[] all = readLine("/proc/stat").trim().split("\\s+");
            long total = 0;
            // The first line of /proc/stat is the aggregate cpu line: index 0 is its label, and
            // the rest are tick counts summed into total.
            for (int i = 1; i < all.length; i++) {
                total += Long.parseLong(all[i]);
            }
            double percent = 0;
            // A ratio is computed only when an earlier sample exists and total has grown. For
            // example, 50 process ticks over 400 total ticks gives 0.125.
            if (mLastTotal >= 0 && total > mLastTotal) {
                percent = (double) (process - mLastProcess) / (total - mLastTotal);
            }
            mLastProcess = process;
            mLastTotal = total;
            return percent;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String readLine(String path) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return file.readLine();
        }
    }
}
