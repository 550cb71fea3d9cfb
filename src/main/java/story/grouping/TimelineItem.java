package story.grouping;

/**
 * One photo of a smart book story: its time, its index in the caller's list, its date text, and
 * the cluster and position PhotoGrouper gives it. Items sort by time.
 */
public class TimelineItem implements Comparable<TimelineItem> {
    public double tick;
    public int extraIdx;
    public String date;
    public int cluster;
    public int id;

    @Override
    public int compareTo(TimelineItem other) {
        return Double.compare(tick, other.tick);
    }
}
