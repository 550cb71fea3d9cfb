/*
 * Splits a list of timeline items into pageCount pages and reports how many items each page gets.
 * run clusters the items by their tick value with Clusterer, then cuts the list wherever the
 * cluster ID changes between consecutive items. If those groups already fit, they are accepted as
 * they are. Otherwise run picks a split size from a grid of candidates, splits large groups, and
 * then splits the largest or merges the smallest groups until the count matches pageCount. If that
 * fails, it falls back to near-equal page sizes rebalanced by realignPageCount. out receives the
 * items in grouped order, result the page sizes, and the returned RunResult a Grade and a group
 * count.
 */
package story.grouping;

import android.util.Log;

import collections.CartesianLists;

import java.util.Collections;
import java.util.Random;
import java.util.Vector;

/**
 * Holds the page count and the per-page item bounds. run is the entry point, and the static
 * helpers edit a list of groups in place without reordering items.
 */
public class PhotoGrouper {

    /**
     * Number of pages wanted; run also requests exactly this many clusters.
     */
    int pageCount;
    /**
     * Per-page bounds; together with pageCount they fix the accepted input size and the grid of
     * split candidates.
     */
    int minPerPage;
    int maxPerPage;

    public static final String LOG_TAG = "storymean";

    /**
     * Values 0–3 are status codes and 100–104 rank outcomes from best to worst; StoryPlan treats
     * any value at or below Good's 101 as acceptable and stops retrying.
     */
    public enum Grade {
        Ok(0),
        Ready(1),
        Fatal(2),
        OutOfRange(3),
        Best(100),
        Good(101),
        NotBad(102),
        Bad(103),
        Worst(104);

        int value;

        Grade(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Bounds are stored as given, with no checks on their relation to each other.
     */
    public PhotoGrouper (int minPerPage, int maxPerPage, int pageCount) {

        this.minPerPage = minPerPage;
        this.maxPerPage = maxPerPage;
        this.pageCount = pageCount;

    }

    /**
     * Largest input size run accepts, e.g. 4 per page over 3 pages gives 12.
     */
    public int getMaxFiles() {
        return maxPerPage * pageCount;
    }

    /**
     * Smallest input size run accepts; below it run returns OutOfRange.
     */
    public int getMinFiles() {
        return minPerPage * pageCount;
    }

    /**
     * One split setting tried when clustering alone does not fit: divFrames is the chunk size,
     * aboveFrames the size threshold later passed to splitLargeGroups, and groupCount the
     * estimated page count.
     */
    class Candidate implements Comparable<Candidate> {

        int groupCount;
        int divFrames;
        int aboveFrames;
        int pageTarget;

        /**
         * Orders by groupCount alone: equal counts return 0, a smaller count -1 and a larger one
         * 1. Because Collections.sort is stable, candidates with equal counts keep their creation
         * order.
         */
        public int compareTo(Candidate p1) {
            if (this.groupCount == p1.groupCount) return 0;
            if (this.groupCount < p1.groupCount) return -1;
            if (this.groupCount == p1.groupCount) {
                if (pageTarget < p1.groupCount) {
                    if (divFrames > p1.divFrames) return -1;
                    if (divFrames == p1.divFrames && aboveFrames > p1.aboveFrames) return -1;
                } else {
                    if (divFrames < p1.divFrames) return -1;
                    if (divFrames == p1.divFrames && aboveFrames < p1.aboveFrames) return -1;
                }
            }
            return 1;
        }

    }


    /**
     * grade starts as Ok and groupCount as 0; the OutOfRange exit leaves groupCount at 0.
     */
    class RunResult {
        Grade grade = Grade.Ok;
        int groupCount;
    }

    /**
     * Groups are cut where consecutive items change cluster, so input must already be in page
     * order; the method also overwrites each item's cluster and id fields. out and result are
     * cleared before anything else.
     */
    public PhotoGrouper.RunResult run(Vector<TimelineItem> input, int skip, Vector<TimelineItem> out, Vector<Integer> result) {

        int avgFrames;
        int minPhotos = getMinFiles();
        int maxPhotos = getMaxFiles();
        RunResult runResult = new RunResult();

        // 기존 값 삭제
        out.clear();
        result.clear();

        Vector<Integer> bestResult = new Vector<>();

        // avgFrames is the ceiling of items per page, e.g. 10 items over 4 pages gives 2 remainder
        // 2, so 3; only the final fallback uses it.
        int quot=input.size() / this.pageCount;
        int remainder=input.size() % this.pageCount;
        avgFrames = quot + (remainder > 0 ? 1 : 0);

        Log.d(LOG_TAG, "pages : " + this.pageCount + " / images : " + input.size());

        // Outside [minPerPage*pageCount, maxPerPage*pageCount] nothing is grouped and OutOfRange
        // comes back with out and result empty.
        if ( minPhotos <= input.size() && maxPhotos >= input.size() ) {

            Vector<Vector<TimelineItem>> fileGroup = new Vector<>();

            Vector<TimelineItem> nn = new Vector<>();

            // Cluster Object ============================================================
            Vector<ClusterPoint> points = new Vector<ClusterPoint>();

            //=============================================================//
            final int ClusCount=this.pageCount; // Number of Clusters

            //=============================================================//

            for(int i=0;i<input.size();i++) {
                // Each item becomes a one-value point holding its tick, with its input index as ID
                // so cluster membership can be mapped back to the item.
                Vector<Double> x = new Vector<Double>();

                x.add(input.get(i).tick); // Value [0] = tick

                points.add(new ClusterPoint(i,x)); // add photo to cluster points
            }

            // The dimension is read from the first point, so this path needs at least one item.
            final int Order=points.get(0).getTotalValues();
            final int MaxClusters=20;
            final int MinPointsInCluster=1;

            // Requests exactly pageCount clusters over the tick values.
            Clusterer pointscluster=new Clusterer(ClusCount,points.size(),Order,MaxClusters,MinPointsInCluster);
            pointscluster.run(points, false);

            // Copies each point's cluster ID onto its item, found through the point ID, which is
            // the input index.
            for( int cluster = 0; cluster < ClusCount; cluster++){
                for(int point=0, s=pointscluster.clusters.get(cluster).getTotalPoints(); point< s; point++) {
                    input.get(pointscluster.clusters.get(cluster).getPoint(point).getID()).cluster = pointscluster.clusters.get(cluster).getID();
                }
            }

            // Image grouping
            if (!input.isEmpty()) {
                // A new group starts whenever an item's cluster differs from the previous item's,
                // so a cluster whose items are not adjacent becomes several groups; items are
                // renumbered 0..n-1 in input order.
                int lastCluster = input.get(0).cluster;
                input.get(0).id = 0;
                nn.add(input.get(0));
                fileGroup.add(nn);
                for(int i = 1; i < input.size(); i++) {
                    if (lastCluster != input.get(i).cluster) {
                        lastCluster = input.get(i).cluster;
                        nn = new Vector<>();
                        fileGroup.add(nn);
                    }
                    input.get(i).id = i;
                    fileGroup.get(fileGroup.size() - 1).add(input.get(i));
                }
            }

            // 출력 2단계: 클러스터링 결과 정리

            for (Vector<TimelineItem> grp : fileGroup) {
                // Group order equals input order, and later steps only move group boundaries, so
                // out is final at this point.
                for(TimelineItem item: grp) out.add(item);
            }


            logGroups(fileGroup, 1, 0);


            // 결과1단계: 그룹 수가 이상적인 경우
            if (fileGroup.size() == this.pageCount) {

                // Clustering already gave one group per page; it is accepted only if no group
                // exceeds maxPerPage. If any group does, result is emptied and the general path
                // below runs.
                logGrade(Grade.Best);
                boolean ok=true;
                for (int i = 0; i < fileGroup.size(); i++) {
                    if ((fileGroup.get(i).size() > this.maxPerPage) || (fileGroup.get(i).size() == 0)) {
                        ok = false;
                        result.clear();
                        break;
                    } else {
                        result.add(fileGroup.get(i).size());
                    }
                }
                if (ok) {
                    runResult.groupCount = this.pageCount;
                    runResult.grade = Grade.Best;
                    return runResult;
                }

            }


            Log.d(LOG_TAG, "--- STEP 2 : Create a candidate list and use one with a high degree of accuracy.;");

            // 후보 목록 작성
            Vector<Candidate> candidate = new Vector<>();
            // One candidate per (aboveFrames, divFrames) pair in [minPerPage, maxPerPage], so
            // (max-min+1)^2 entries. A group over maxPerPage is estimated at ceil(size/div) pages
            // and any other group at 1, e.g. groups 7 and 2 with max 4 and div 3 give 3+1 = 4.
            for (int total = this.minPerPage; total <= this.maxPerPage; total++) {
                for (int div = this.minPerPage; div <= this.maxPerPage; div++) {
                    Candidate c = new Candidate();
                    c.aboveFrames = total;
                    c.divFrames = div;
                    c.groupCount = 0;
                    c.pageTarget = this.pageCount;
                    for (int i = 0; i < fileGroup.size(); i++) {
                        if (fileGroup.get(i).size() > this.maxPerPage) {
                            int a = fileGroup.get(i).size() / div;
                            int b = fileGroup.get(i).size() % div;
                            c.groupCount = c.groupCount + a + (b > 0 ? 1 : 0);
                        } else {
                            c.groupCount = c.groupCount + 1;
                        }
                    }
                    candidate.add(c);
                }
            }

            // Ascending by estimated groupCount.
            Collections.sort(candidate);

            int candPos = -1;
            // Scans from the end for the largest count not above pageCount. Because the sort is
            // stable, ties resolve to the last created candidate, which has the highest
            // aboveFrames and then the highest divFrames.
            for (int i = candidate.size() - 1; i >= 0; --i) {
                if (candidate.get(i).groupCount <= this.pageCount) {
                    candPos = i;
                    break;
                }
            }

            if (candPos > -1) {

                runResult.groupCount = candidate.get(candPos).groupCount;

                Log.d(LOG_TAG, "--- STEP 3 : candidate is smaller than the number of pages");
                Log.d(LOG_TAG, "divFrames : " + candidate.get(candPos).divFrames + " / aboveFrames : " + candidate.get(candPos).aboveFrames);

                // Cuts groups above aboveFrames into divFrames chunks. The estimate above used
                // maxPerPage as its threshold, so the real count after this call can differ from
                // candidate.groupCount.
                splitLargeGroups(fileGroup, candidate.get(candPos).divFrames, candidate.get(candPos).aboveFrames);

                // 결과3단계: 그룹 수가 페이지 수보다 적은 경우
                // 2. 큰거부터 2분할
                while (this.pageCount > fileGroup.size()) {

                    // Collects every group of the largest size and halves one chosen at random, so
                    // repeated runs can differ. Halving n items gives ceil(n/2) then the rest,
                    // e.g. 5 gives 3,2, and each split adds one group while the largest group has
                    // at least two items.
                    Vector<Integer> idx = new Vector<>();
                    int prevSize = 0;
                    for (int i = 0; i < fileGroup.size(); i++) {
                        if (fileGroup.get(i).size() > prevSize) {
                            idx.clear();
                            idx.add(i);
                            prevSize = fileGroup.get(i).size();
                        } else if (fileGroup.get(i).size() == prevSize) {
                            idx.add(i);
                        }
                    }
                    int r = new Random().nextInt(idx.size());
                    splitGroup(fileGroup, idx.get(r), 2);

                }
                // result gets the final sizes, and the grade is Good however many splits were
                // needed.
                result.clear();
                for (int i = 0; i < fileGroup.size(); i++) {
                    result.add(fileGroup.get(i).size());
                }

                Grade retVal = Grade.Good;
                logGrade(retVal);

                runResult.grade = retVal;

                return runResult;

            } else {

                Grade retVal = Grade.Ready;

                Log.d(LOG_TAG, "--- STEP 3 : candidate is larger than the number of pages");

                // No candidate fit within pageCount, so every candidate exceeds it and this picks
                // the first one, the lowest count.
                candPos = -1;
                for (int i = 0; i < candidate.size(); i++) {
                    if (candidate.get(i).groupCount >= this.pageCount) {
                        candPos = i;
                        break;
                    }
                }
                runResult.groupCount = candidate.get(candPos).groupCount;
                Log.d(LOG_TAG, "divFrames : " + candidate.get(candPos).divFrames + " / aboveFrames" + candidate.get(candPos).aboveFrames);


                // Same cut as the other branch; the merge passes below then try to bring the count
                // down.
                splitLargeGroups(fileGroup, candidate.get(candPos).divFrames, candidate.get(candPos).aboveFrames);


                // 결과3단계: 그룹 수가 페이지 수와 동일한 경우
                if (this.pageCount == fileGroup.size()) {
                    // Good only if the chunking alone landed exactly on pageCount.
                    retVal = Grade.Good;
                }

                // 그룹 수가 페이지 수보다 큰 경우
                // 1. 가장 작은 그룹부터 합친다.
                while (this.pageCount < fileGroup.size()) {
                    // Finds all groups of the smallest size and tries each in turn, merging it
                    // into a neighbour without exceeding maxPerPage. The first group can only join
                    // its right neighbour and the last its left. The loop stops once no smallest
                    // group fits with any neighbour, even if larger groups still could.
                    Vector<Integer> idx = new Vector<>();
                    int prevSize = Integer.MAX_VALUE;
                    for (int i = 0; i < fileGroup.size(); i++) {
                        if (fileGroup.get(i).size() < prevSize) {
                            idx.clear();
                            idx.add(i);
                            prevSize = fileGroup.get(i).size();
                        } else if (fileGroup.get(i).size() == prevSize) {
                            idx.add(i);
                        }
                    }

                    boolean merged = false;
                    for (int probe = 0; probe < idx.size(); ++probe) {

                        int t = idx.get(probe);
                        if (t != 0) {

                            boolean last = (t == fileGroup.size() - 1);
                            int curIdxSize = fileGroup.get(t).size();

                            if (last == true) {
                                if ((curIdxSize + fileGroup.get(t - 1).size()) > this.maxPerPage) {
                                    continue;
                                }

                                mergeGroup(fileGroup, t, true);
                                merged = true;
                                break;
                            } else {
                                int leftSize = curIdxSize + fileGroup.get(t - 1).size();
                                int rightSize = fileGroup.get(t).size() + fileGroup.get(t + 1).size();
                                if ((leftSize > this.maxPerPage) &&
                                        (rightSize > this.maxPerPage)) { // both
                                    continue;
                                }

                                // When both sides fit, the merge goes toward the larger combined
                                // size, with left winning ties; e.g. sizes 3,1,2 with max 4 give
                                // left 4 and right 3, so the 1 joins the 3.
                                if ((rightSize > this.maxPerPage) ||
                                        ((leftSize <= this.maxPerPage) && (leftSize >= rightSize))) {
                                    mergeGroup(fileGroup, t, true);
                                } else {
                                    mergeGroup(fileGroup, t, false);
                                }

                                merged = true;
                                break;
                            }
                        } else {
                            if ((fileGroup.get(t).size() + fileGroup.get(t + 1).size()) > this.maxPerPage) {
                                continue;
                            }
                            merged = true;
                            mergeGroup(fileGroup, t, false);
                            break;
                        }
                    }

                    if (merged == false) break;
                }

                // NotBad marks a count reached only through merging.
                if ((retVal != Grade.Good) && (this.pageCount == fileGroup.size())) {
                    retVal = Grade.NotBad;
                }

                // 2. 균등하게 나누기
                while (this.pageCount < fileGroup.size()) {
                    // For a smallest group, widens a window one neighbour per side per step until
                    // the window's items fit into one group fewer than it spans, then merges the
                    // window and re-splits it evenly. The window only grows while m < pageCount/2,
                    // so with pageCount of 3 or less it never opens and the loop ends at once.
                    Vector<Integer> idx = new Vector<>();
                    int prevSize = 9999999;
                    for (int i = 0; i < fileGroup.size(); i++) {
                        if (fileGroup.get(i).size() < prevSize) {
                            idx.clear();
                            idx.add(i);
                            prevSize = fileGroup.get(i).size();
                        } else if (fileGroup.get(i).size() == prevSize) {
                            idx.add(i);
                        }
                    }

                    int moveLeft = this.pageCount / 2;
                    boolean merged = false;
                    for (int probe = 0; probe < idx.size(); ++probe) {

                        int t = idx.get(probe);
                        int curSize = fileGroup.get(t).size();

                        int neighborSize = 0;
                        int x = 0, y = 0;

                        for (int m = 1; m < moveLeft; ++m) {

                            if ((t - m) >= 0) {
                                neighborSize = neighborSize + fileGroup.get(t - m).size();
                                ++x;
                            }
                            // The last group is never added on the right side of a window; x, y
                            // and neighborSize accumulate across steps.
                            if ((t + m) < fileGroup.size() - 1) {
                                neighborSize = neighborSize + fileGroup.get(t + m).size();
                                ++y;
                            }

                            // E.g. sizes 4,1,3,2,4 with max 4 and pageCount 4: t=1, m=1 adds 4 and
                            // 3, and 1+7 = 8 <= 4*2, so groups 0..2 merge into 8 items and split
                            // into chunks of 4, leaving 4,4,2,4.
                            if ((curSize + neighborSize) <= (this.maxPerPage * (x + y))) {
                                int s = t - x;
                                int count = x + y;
                                mergeRange(fileGroup, s, (t + y));
                                splitGroup(fileGroup, s, count);
                                merged = true;
                                break;
                            }
                        }

                        if (merged == true) break;

                    }
                    if (merged == false) break;
                }

                // Bad marks a count reached only through the window re-split.
                if ((retVal != Grade.NotBad) && (retVal != Grade.Good) && (this.pageCount == fileGroup.size())) {
                    retVal = Grade.Bad;
                }


                // Whichever pass hit pageCount, result takes the sizes of the actual groups.
                if (this.pageCount == fileGroup.size()) {
                    result.clear();
                    for (int i = 0; i < fileGroup.size(); i++) {
                        result.add(fileGroup.get(i).size());
                    }

                    switch (retVal) {
                        case Good:
                            Log.d(LOG_TAG, "--- END ==> Good");
                            break;
                        case NotBad:
                            Log.d(LOG_TAG, "--- END ==> NotBad");
                            break;
                        case Bad:
                            Log.d(LOG_TAG, "--- END ==> Bad");
                            break;
                    }

                    runResult.grade = retVal;

                    return runResult;
                }

                // Grade 5 == 최고도 좋은도 아닌도 아니면 마지막은 무조건 똑같이
                int maxIter = out.size() / avgFrames;
                int rest = out.size() % avgFrames;
                Log.d(LOG_TAG, "--- STEP 4 : Worst photos");
                Log.d(LOG_TAG, "---          avgFrames :" + avgFrames);
                logGrade(retVal);
                // This fallback ignores the groups. result is empty here, because step 1 either
                // never filled it or cleared it, and it is filled with avgFrames-sized pages plus
                // the remainder. E.g. 9 items over 4 pages give 3,3,3, and realignPageCount then
                // halves a random largest entry, giving for instance 1,2,3,3.
                for (int x=0; x<maxIter; ++x) result.add(avgFrames);
                if (rest > 0) result.add(rest);
                boolean bSuccess = realignPageCount(result, this.pageCount);

                // Fatal when the size list cannot be grown to pageCount entries.
                if (bSuccess == false) {
                    Log.d(LOG_TAG, "--- FATAL ERROR : break");
                    runResult.grade = Grade.Fatal;
                    return runResult;
                }

                runResult.grade = Grade.Worst;

                return runResult;
            }

        } else {
            // Input size outside the accepted range.
            runResult.grade = Grade.OutOfRange;
            return runResult;
        }

    }

    // g : 그룹 ID
    // before : true이면, g-1과 합친다. false이면, g+1과 합친다.
    static void mergeGroup(Vector<Vector<TimelineItem>> source, int g, boolean before) {

        // Joins group g with its left neighbour (before) or right neighbour, keeping item order,
        // and removes that neighbour so the merged group sits at the lower of the two indices. Any
        // exception, such as a missing neighbour, is swallowed. An out-of-range index fails on
        // lookup before anything is changed, so the list then stays as it was.
        try {

            Vector<TimelineItem> cur = source.get(g);
            int k = 0;
            if (before == true) {
                k = g - 1;
            } else {
                k = g + 1;
            }

            if (before == true) { // -1
                // Each left-neighbour item is inserted at index 0; walking them through
                // CartesianLists.reverse is what leaves them in their original order ahead of
                // cur's items.
                Vector<TimelineItem> a = CartesianLists.reverse(source.get(k));
                for (TimelineItem item : a) cur.add(0, item);
            } else { // +1
                for (TimelineItem item : source.get(k)) cur.add(item);
            }
            source.remove(k);

        } catch (Exception e) {

        }

    }

    // from에서 to까지를 모두 합친다.
    static void mergeRange(Vector<Vector<TimelineItem>> source, int from, int to) {
        // to is inclusive: groups from+1..to are appended onto group from in order, then those
        // to-from groups are removed, e.g. from 0 to 2 over 4,1,3 leaves one group of 8.
        Vector<TimelineItem> cur = source.get(from);
        int c = from + 1;
        for (int i = from + 1; i <= to; ++i) {
            for (TimelineItem item : source.get(i)) cur.add(item);
        }
        c = to - from;
        for (int i = 0; i < c; ++i) {
            source.remove(from + 1);
        }
    }

    /**
     * Only the final grades from Best to Worst are logged; status codes return silently.
     */
    static void logGrade(PhotoGrouper.Grade grade) {
        String x = "";
        switch (grade) {
            case Best: x = "--- END ==> Best"; break;
            case Good: x = "--- END ==> Good"; break;
            case NotBad: x = "--- END ==> NotBad"; break;
            case Bad: x = "--- END ==> Bad"; break;
            case Worst: x = "--- END ==> Worst"; break;
            default:
                return;
        }
        Log.d(LOG_TAG, x);
    }

    /**
     * Ceiling of a/b for positive operands, e.g. 7 and 3 give 2+1 = 3; a zero b throws
     * ArithmeticException.
     */
    static int ceilDiv(int a, int b) {
        return (a / b) + ((a % b) > 0 ? 1 : 0);
    }

    /**
     * Replaces out's contents with consecutive runs of chunkSize items and a shorter final run for
     * any remainder, e.g. 7 items by 3 gives 3,3,1; items is only read.
     */
    static void splitIntoChunks(final Vector<TimelineItem> items, Vector<Vector<TimelineItem>> out, int chunkSize) {
        int fullCount = items.size() / chunkSize;
        int remains = items.size() % chunkSize;
        out.clear();
        int i;

        for (i = 0; i < fullCount; ++i) {
            int s = i * chunkSize;
            int e = s + chunkSize;

            Vector<TimelineItem> group = new Vector<>();
            for(int k = s; k < e; ++k) {
                group.add(items.get(k));
            }
            out.add(group);
        }

        if (remains > 0) {
            int s = i * chunkSize;
            int e = s + remains;

            Vector<TimelineItem> group = new Vector<>();
            for(int k = s; k < e; ++k) {
                group.add(items.get(k));
            }
            out.add(group);
        }
    }

    /**
     * Replaces group id with splitEvenly's parts at the same position; inserting them in reverse
     * at id leaves them in order. partCount is a number of parts: 8 items with 2 gives chunks of
     * 4. Fewer parts can result, e.g. 5 items with 4 gives chunk size 2 and parts 2,2,1.
     */
    static void splitGroup(Vector<Vector<TimelineItem>> source, final int id, int partCount) {
        Vector<Vector<TimelineItem>> a = new Vector<>();
        splitEvenly(source.get(id), a, partCount);
        source.remove(id);
        for(Vector<TimelineItem> part: CartesianLists.reverse(a)) {
            source.add(id, part);
        }
    }

    /**
     * maxPerGroup acts as the wanted number of parts: the chunk size is ceil(n/maxPerGroup).
     */
    static void splitEvenly(final Vector<TimelineItem> items, Vector<Vector<TimelineItem>> out, int maxPerGroup) {
        int evenMax = ceilDiv(items.size(), maxPerGroup);
        splitIntoChunks(items, out, evenMax);
    }

    /**
     * Logs each group's item dates under a page header; step and idx only label the output.
     */
    void logGroups(Vector<Vector<TimelineItem>> source, int step, int idx) {
        Log.d(LOG_TAG, step + " step results [" + idx + "]");
        for (int i = 0; i < source.size(); i++) {
            String s = "";
            Log.d(LOG_TAG, "page " + (i + 1) + " / " + source.size());
            for (int k = 0; k < source.get(i).size(); ++k) {
                s = source.get(i).get(k).date;
                Log.d(LOG_TAG, s);
            }
        }
    }

    /**
     * Any group larger than aboveFrames is replaced in place by consecutive chunks of divFrames
     * plus a remainder chunk, e.g. 7 items with div 3 give 3,3,1; smaller groups are left as they
     * are.
     */
    static void splitLargeGroups(Vector<Vector<TimelineItem>> source, int divFrames, int aboveFrames) {

        for (int i = 0; i < source.size(); ++i) {

            int cur = source.get(i).size();

            if (cur > aboveFrames) {
                Vector<Vector<TimelineItem>> out = new Vector<>();

                int fullChunks = cur / divFrames;
                int remains = cur % divFrames;
                int k;

                for (k = 0; k < fullChunks; ++k) {
                    int s = k * divFrames;
                    int e = s + divFrames;
                    Vector<TimelineItem> group = new Vector<>();
                    for(int j = s; j < e; ++j) {
                        group.add(source.get(i).get(j));
                    }
                    out.add(group);
                }

                if (remains > 0) {
                    int s = k * divFrames;
                    int e = s + remains;
                    Vector<TimelineItem> group = new Vector<>();
                    for(int j = s; j < e; ++j) {
                        group.add(source.get(i).get(j));
                    }
                    out.add(group);
                }
                source.remove(i);

                // inserting the reversed parts at i keeps their original order
                Vector<Vector<TimelineItem>> inverted = CartesianLists.reverse(out);
                for(Vector<TimelineItem> part: inverted) {
                    source.add(i, part);
                }
                // Skips past the inserted parts so they are not examined again; the loop's ++i
                // then reaches the next original group.
                i += (out.size() - 1);
            }
        }
    }

    /**
     * Grows input to targetCount entries by repeatedly halving a randomly chosen largest entry a
     * into a/2 and the rest, inserted right after it, e.g. 5 becomes 2,3; the sum never changes. A
     * list already at or above targetCount is returned unchanged with true.
     */
    public static boolean realignPageCount(Vector<Integer> input, int targetCount) {

        boolean bSuccess = true;

        while (input.size() < targetCount) {
            int prevSize = 0;
            Vector<Integer> idx = new Vector<>();
            for (int i = 0; i < input.size(); i++) {
                if (input.get(i) > prevSize) {
                    idx.clear();
                    idx.add(i);
                    prevSize = input.get(i);
                } else if (input.get(i) == prevSize) {
                    idx.add(i);
                }
            }

            // A largest entry of 1 or less, or an empty list, cannot be split further; entries
            // already split stay in place.
            if (prevSize <= 1) {
                bSuccess = false;
                break;
            }

            int r = new Random().nextInt(idx.size());
            int m = idx.get(r);
            if (input.get(m) > 1) {
                int a = input.get(m);
                int va = a / 2;
                int vb = (va + ((a % 2) > 0 ? 1 : 0));
                input.set(m, va);
                input.add(m + 1, vb);
            }
        }

        return bSuccess;

    }


}
