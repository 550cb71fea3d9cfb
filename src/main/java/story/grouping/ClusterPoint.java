package story.grouping;

import java.util.Vector;

/**
 * One item to cluster: its index in the caller's list and its coordinates.
 */
public class ClusterPoint {
    private final int id;
    private final Vector<Double> values;

    public ClusterPoint(int id, Vector<Double> values) {
        this.id = id;
        this.values = values;
    }

    public int getID() {
        return id;
    }

    public int getTotalValues() {
        return values.size();
    }

    public double getValue(int index) {
        return values.get(index);
    }
}
