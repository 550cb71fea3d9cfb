/*
 * run fills the public clusters list, which it clears first and which is its only result; each
 * Cluster keeps its centre and the points currently assigned to it. An owner array maps each point
 * index to a cluster index, and fill rebuilds every cluster's point list from it after each
 * change. Distances are squared Euclidean over the first dims values of each point.
 */
package story.grouping;

import java.util.Vector;

/**
 * k-means: the points are split into k clusters around centres that start at the first point and
 * then, one by one, at the point farthest from the centres chosen so far. Assignment and centre update repeat until nothing moves or
 * maxIterations is reached; a cluster left with fewer than minPoints takes the point that lies
 * farthest from its own centre in a larger cluster.
 */
public class Clusterer {

    public static class Cluster {
        private final int id;
        private final Vector<ClusterPoint> points = new Vector<>();
        private double[] centre;

        Cluster(int id, double[] centre) {
            this.id = id;
            this.centre = centre;
        }

        public int getID() {
            return id;
        }

        public int getTotalPoints() {
            return points.size();
        }

        public ClusterPoint getPoint(int index) {
            return points.get(index);
        }
    }

    public Vector<Cluster> clusters = new Vector<>();
    private final int k;
    private final int dims;
    private final int maxIterations;
    private final int minPoints;

    public Clusterer(int k, int totalPoints, int dims, int maxIterations, int minPoints) {
        // Limits k to the number of points and to at least 1; e.g. k=5 with 3 points gives 3, and
        // k=0 gives 1.
        this.k = Math.max(1, Math.min(k, totalPoints));
        this.dims = dims;
        this.maxIterations = maxIterations;
        this.minPoints = minPoints;
    }

    private double distance(ClusterPoint p, double[] centre) {
        double sum = 0;
        // The squared distance is enough for comparisons and skips the square root.
        for (int d = 0; d < dims; d++) sum += (p.getValue(d) - centre[d]) * (p.getValue(d) - centre[d]);
        return sum;
    }

    private double[] coordinates(ClusterPoint p) {
        double[] c = new double[dims];
        for (int d = 0; d < dims; d++) c[d] = p.getValue(d);
        return c;
    }

    public void run(Vector<ClusterPoint> points, boolean log) {
        clusters.clear();
        if (points.isEmpty()) return;
        clusters.add(new Cluster(0, coordinates(points.get(0))));
        while (clusters.size() < k) {
            ClusterPoint farthest = null;
            double farDistance = -1;
            for (ClusterPoint p : points) {
                double nearest = Double.MAX_VALUE;
                // A point's distance to the chosen set is its distance to the nearest centre; in
                // 1-D with points 0, 1 and 10 and a first centre at 0, these are 0, 1 and 100, so
                // 10 becomes the second centre.
                for (Cluster c : clusters) nearest = Math.min(nearest, distance(p, c.centre));
                if (nearest > farDistance) {
                    farDistance = nearest;
                    farthest = p;
                }
            }
            clusters.add(new Cluster(clusters.size(), coordinates(farthest)));
        }
        int[] owner = new int[points.size()];
        // -1 marks points not yet assigned, so the first pass counts every point as moved.
        java.util.Arrays.fill(owner, -1);
        for (int iteration = 0; iteration < maxIterations; iteration++) {
            boolean moved = false;
            for (int p = 0; p < points.size(); p++) {
                int best = 0;
                // Ties keep the lower cluster index, because only a strictly smaller distance
                // replaces best.
                for (int c = 1; c < k; c++) {
                    if (distance(points.get(p), clusters.get(c).centre) < distance(points.get(p), clusters.get(best).centre)) best = c;
                }
                if (owner[p] != best) {
                    owner[p] = best;
                    moved = true;
                }
            }
            fill(points, owner);
            for (Cluster cluster : clusters) {
                if (cluster.points.size() >= minPoints) continue;
                Cluster from = null;
                ClusterPoint far = null;
                for (Cluster other : clusters) {
                    // A donor needs more than minPoints, so giving one point away still leaves it
                    // with at least minPoints.
                    if (other.points.size() <= minPoints) continue;
                    for (ClusterPoint p : other.points) {
                        // Each candidate is measured from its own cluster's centre, so the point
                        // taken is the one most out of place across all donors.
                        if (far == null || distance(p, other.centre) > distance(far, from.centre)) {
                            far = p;
                            from = other;
                        }
                    }
                }
                // With no donor left, the remaining small clusters stay as they are for this pass.
                if (far == null) break;
                // indexOf finds the point by identity, as ClusterPoint does not override equals.
                owner[points.indexOf(far)] = cluster.id;
                fill(points, owner);
                moved = true;
            }
            for (Cluster cluster : clusters) {
                if (cluster.points.isEmpty()) continue;
                double[] centre = new double[dims];
                for (ClusterPoint p : cluster.points) {
                    // Adding each value divided by the size gives the mean; e.g. points 1 and 3
                    // give 0.5 + 1.5 = 2. Empty clusters keep their old centre.
                    for (int d = 0; d < dims; d++) centre[d] += p.getValue(d) / cluster.points.size();
                }
                cluster.centre = centre;
            }
            // Centres are updated before this check, so after any pass they are the means of that
            // pass's assignment.
            if (!moved) break;
        }
    }

    private void fill(Vector<ClusterPoint> points, int[] owner) {
        for (Cluster cluster : clusters) cluster.points.clear();
        for (int p = 0; p < points.size(); p++) clusters.get(owner[p]).points.add(points.get(p));
    }
}
