/*
 * Decides how many groups a set of timeline items is split into and how many items each gets, and
 * uses PhotoGrouper to do the split. run sorts the items and then takes one of three paths: a
 * fixed size per group when minFrame equals maxFrame, a forced group count when wantGroups is
 * positive, or a search. The search starts from the fewest groups maxFrame allows, retries on poor
 * grades and caps the count at maxGroups. On the last two paths adjustGroups tidies the per-group
 * sizes in result by folding away groups of one item. splitTwo can then halve each group at its
 * largest time gap.
 */
package story.grouping;

import android.util.Log;

import java.util.Collections;
import java.util.Vector;

    // minFrame - maxFrame : group별로 표현할 사진 수의 탄력적 할당
    // wantGroups > 0 : group 강제 할당
    // minFrame : maxFrame 일 경우 group 별 사진 수 동일한 할당

public class StoryPlan {

    int minGroups;    // 최소 그룹
    int maxGroups;    // 최대 그룹
    int wantGroups;   // 원하는 그룹 수

    int minFrame;     // 최소 프레임
    int maxFrame;     // 최대 프레임

    /**
     * minFrame is 1 when single-item groups are allowed, else 2, and maxFrame never drops below
     * it, so framePerGroup 1 without bAllowOneFrame gives 2 and 2, which selects the fixed-size
     * path.
     */
    public StoryPlan(int minGroups, int maxGroups, int framePerGroup, boolean bAllowOneFrame, int wantGroups) {

        this.minGroups = minGroups; // 최소 그룹
        this.maxGroups = maxGroups; // 최대 그룹
        this.minFrame = bAllowOneFrame ? 1 : 2; // 최소 프레임
        this.maxFrame = Math.max(minFrame, framePerGroup); // 최대 프레임
        this.wantGroups = wantGroups; // 원하는 그룹 수

    }

    /**
     * Stepping k back re-checks the element that shifted into the freed slot, so runs of zeros are
     * all removed.
     */
    public void _zeroRemove(Vector<Integer> a) {
        for (int k = 0; k < a.size(); ++k) {
            if (a.get(k) == 0) {
                a.remove(k);
                --k;
            }
        }
    }

    /**
     * Edits the size list in place without changing its sum. It returns false only when wantGroups
     * is set and realignPageCount cannot reach it.
     */
    protected boolean adjustGroups(Vector<Integer> output) {

        if (this.maxFrame == this.minFrame) {
            return true;
        }

        // 1. 연속 2 그룹 합치기
        for (int i = 0; i < output.size() - 1; i++) {
            // Adjacent 1s become 2 and 0, and that zero stops the next index from pairing, so
            // 1,1,1 becomes 2,0,1 and then 2,1.
            if (output.get(i) == 1) {
                if (output.get(i + 1) == 1) {
                    output.set(i, output.get(i) + 1);
                    output.set(i + 1, 0);
                }
            }
        }
        _zeroRemove(output);

        // 2. 2짜리 그룹의 맨 앞 쪽합치기
        for (int i = 1; i < output.size(); ++i) {
            // A lone 1 after the first position joins its left neighbour if that stays within
            // maxFrame, e.g. 2,1 with max 3 becomes 3.
            if (output.get(i) == 1) {
                int m = output.get(i - 1);
                if (m < maxFrame) { // (m < maxFrame)이면 가능
                    output.set(i - 1, m + 1);
                    output.set(i, 0);
                }
            }
        }
        _zeroRemove(output);

        // 3. 2짜리 그룹 만들기
        for (int i = 1; i < output.size(); ++i) {
            // A remaining 1 borrows one item from a left neighbour of at least minFrame, e.g. 3,1
            // with max 3 becomes 2,2; a 1 in the first position is left alone by this pass and the
            // previous one.
            if (output.get(i) == 1) {
                int m = output.get(i - 1);
                if (m >= minFrame) { // (m >= minFrame)이면 가능
                    output.set(i - 1, m - 1);
                    output.set(i, output.get(i) + 1);
                }
            }
        }

        // realignPageCount only adds groups, so a list longer than wantGroups comes back unchanged
        // with true.
        if (this.wantGroups > 0) {
            if ((output.size() != this.wantGroups) && (PhotoGrouper.realignPageCount(output, this.wantGroups) == false)) {
                return false;
            }
        }

        return true;
    }

    public int getMaxPhotos() {

        if (this.wantGroups > 0) {
            return maxFrame * this.wantGroups;
        } else {
            return maxFrame * maxGroups;
        }

    }

    public int getMinPhotos() {

        if (this.wantGroups > 0) {
            return minFrame * this.wantGroups;
        } else {
            return minFrame * minGroups;
        }

    }

    public boolean isEvenPhotos() {
        return (this.maxFrame == 2);
    }

    /**
     * Items are sorted first because PhotoGrouper groups consecutive items and splitTwo reads
     * consecutive slices.
     */
    public PhotoGrouper.Grade run(Vector<TimelineItem> items, int skip, Vector<TimelineItem> out, Vector<Integer> result) {

        Log.d("ai", "timeline story run " +
                " -> minGroups : " + minGroups + ", maxGroups : " + maxGroups + ", wantGroups : " + wantGroups +
                "minFrame : " + minFrame + ", maxFrame : " + maxFrame);

        // ========== init ===========

        Collections.sort(items);

        // Every group gets exactly maxFrame items: with wantGroups set the total must equal
        // maxFrame*wantGroups, and it must always divide evenly. result is appended to without
        // being cleared, and out is replaced by the sorted items.
        if (this.minFrame == this.maxFrame) {
            if (this.wantGroups > 0) {
                if (getMaxPhotos() != items.size()) {
                    return PhotoGrouper.Grade.OutOfRange;
                }
            }

            int a = items.size() / this.maxFrame;
            int b = items.size() % this.maxFrame;
            if (b != 0) {
                return PhotoGrouper.Grade.OutOfRange;
            }

            for (int x = 0; x < a; ++x) {
                result.add(this.maxFrame);
            }

            if (!out.isEmpty()) {
                out.clear();
            }
            for(TimelineItem item: items) {
                out.add(item);
            }
            return PhotoGrouper.Grade.Good;
        }


        int requiredPageCount = 0;
        if (this.wantGroups > 0) {

            // Each page may hold 1..maxFrame items; the grade of this single run is returned
            // unless adjustGroups fails.
            PhotoGrouper pg = new PhotoGrouper(1, maxFrame, this.wantGroups);
            if ((this.wantGroups < this.minGroups) || (this.wantGroups > maxGroups)) {
                // 거리 안되면 걍 리턴 out of range
                return PhotoGrouper.Grade.OutOfRange;
            }

            PhotoGrouper.RunResult runResult = pg.run(items, 0, out, result);

            if (adjustGroups(result) == false) {
                return PhotoGrouper.Grade.Fatal;
            }

            return runResult.grade;
        }

        // Grade 1 ==============================================================================

        int minPossible = items.size() / maxFrame;
        // Fewest groups that can hold every item, e.g. 11 items with maxFrame 4 give 2 remainder
        // 3, so 3.
        minPossible = minPossible + ((items.size() % maxFrame) > 0 ? 1 : 0);

        PhotoGrouper pg = new PhotoGrouper(1, maxFrame, minPossible);

        PhotoGrouper.RunResult runResult;
        PhotoGrouper.Grade grade;

        runResult = pg.run(items, 0, out, result);
        grade = runResult.grade;

        // The count PhotoGrouper settled on becomes the page count for every retry.
        requiredPageCount = runResult.groupCount;

        // Grade 2 ==============================================================================
        // 10 번 리트라이 한다.

        if (grade.getValue() > PhotoGrouper.Grade.Good.getValue()) {

            // NotBad, Bad and Worst trigger up to ten reruns; since PhotoGrouper breaks ties at
            // random, reruns can differ.
            int m = 10;
            while (--m >= 0) {
                pg = new PhotoGrouper(1, maxFrame, requiredPageCount);
                runResult = pg.run(items, 0, out, result);
                grade = runResult.grade;
                if (grade.getValue() <= PhotoGrouper.Grade.Good.getValue()) {
                    break;
                }
            }
        }

        // wantGroups is not positive on this path, so adjustGroups cannot return false here.
        adjustGroups(result);

        // Grade 3 ==============================================================================
        // maxGroups 초과하면

        if (result.size() > maxGroups) {
            // Too many groups: one more run forced to exactly maxGroups pages.
            pg = new PhotoGrouper(1, maxFrame, this.maxGroups);
            runResult = pg.run(items, 0, out, result);
            grade = runResult.grade;
            if (adjustGroups(result) == false) {
                return PhotoGrouper.Grade.Fatal;
            }
        }

        return grade;

    }

    /**
     * Replaces each size in output with two sizes that split that group at its widest gap between
     * neighbouring ticks, walking input by cumulative sizes. Any size under 2 returns OutOfRange
     * with output unchanged.
     */
    public PhotoGrouper.Grade splitTwo(Vector<TimelineItem> input, Vector<Integer> output, double howFar) {

        // 2 has half division only
        // howFar 가 시간 차이가 가장 큰 사진의 좌우로 나누는 경우

        Vector<Integer> out = new Vector<>();

        int cut = 0;
        for (int x = 0; x < output.size(); ++x) {
            int size = output.get(x);

            if (size < 2) {
                return PhotoGrouper.Grade.OutOfRange;
            }

            double maxDist = 0.0;

            int opt = -1;
            // The cut is the first item after the widest gap, with the earliest gap winning ties;
            // e.g. tick gaps 1,5,1 in a group of 4 cut after two items, giving 2,2.
            for (int i = 1; i < size; ++i) {
                double diff = input.get(cut + i).tick - input.get(cut + i - 1).tick;
                if (diff > maxDist) {
                    opt = i;
                    maxDist = diff;
                }
            }

            if (maxDist < howFar) {
                // Gaps all below howFar: the cut falls at round(size/2), e.g. 5 gives 3,2.
                opt = Math.round(size / 2.0f);
            }

            out.add(opt);
            out.add(size - opt);
            cut += size;
        }

        output.clear();
        for (Integer val : out) {
            output.add(val);
        }
        return PhotoGrouper.Grade.Ok;

    }

}
