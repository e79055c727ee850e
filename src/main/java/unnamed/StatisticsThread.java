package unnamed;

/** Sends the daily statistics off the alarm's thread. */
public final class StatisticsThread extends Thread {
    @Override
    public void run() {
        // Posting on its own thread lets the alarm's thread return at once.
        StatisticsReporter.postStatisticInfo();
    }
}
