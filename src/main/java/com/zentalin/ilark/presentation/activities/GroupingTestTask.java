/*
 * Runs a long randomized exercise of the photo grouping code on a background thread and logs each
 * outcome under the given tag. Each of 100000 iterations draws random limits, builds a
 * PhotoGrouping from them, and generates a random list of photos clustered by day. It then runs
 * the grouping and, on success, may split groups and logs every group's photo dates. The only
 * state shared across iterations is the tag and date formatter passed to the constructor.
 */
package com.zentalin.ilark.presentation.activities;

import android.os.AsyncTask;
import android.util.Log;

import grouping.Grouping;
import grouping.Photo;
import grouping.PhotoGrouping;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

/* package */ class GroupingTestTask extends AsyncTask<Void, Void, Void> {
    /**
     * Log tag used for every line the task writes.
     */
    final String tag;
    /**
     * Formats each generated photo's time into its date string, the text that is logged per photo.
     */
    final SimpleDateFormat format;
    final WebBrowserActivity owner;

    /**
     * Each iteration is independent: nothing from one pass feeds the next, so the iteration count
     * only controls how long the task runs.
     */
    protected Void generateAndGroupPhotos(Void... props) {
        int testItrCount = 100000;

        for (int i = 0; i < testItrCount; i++) {
            // maxFrames ends up in 1..14, since nextInt(14) yields 0..13.
            int puckVal = new Random().nextInt(14);
            int maxFrames = puckVal + 1;
            int maxPhotos = 100;
            // minPhotos ends up in 10..99.
            puckVal = new Random().nextInt(90);
            int minPhotos = puckVal + 10;
            boolean evenPhotos = new Random().nextInt(2) == 0;

            // splitTwo is 2 or 1 with equal odds, and only the value 2 triggers the later splitTwo
            // call.
            puckVal = new Random().nextInt(2);
            int splitTwo = puckVal == 0 ? 2 : 1;

            // mustCount is either 0 or the drawn minPhotos, chosen by a coin flip.
            puckVal = new Random().nextInt(2);
            int mustCount = (puckVal == 0) ? 0 : minPhotos;

            PhotoGrouping grouping = new PhotoGrouping(10, maxPhotos, maxFrames, evenPhotos, mustCount);

            // The target count is drawn from the bounds read back from the grouping, not from the
            // local draws: min plus a random offset in [0, max - min), or exactly min when the
            // range is empty. For example, bounds 10 and 100 give a count from 10 to 99.
            int selPhotos = grouping.getMinPhotos() + (grouping.getMaxPhotos() - grouping.getMinPhotos() > 0 ? new Random().nextInt(grouping.getMaxPhotos() - grouping.getMinPhotos()) : 0);
            // When even counts are required an odd draw is rounded down, so 37 becomes 36.
            if (grouping.isEvenPhotos() && selPhotos % 2 != 0) {
                selPhotos--;
            }

            Vector<Photo> fotos = new Vector<Photo>();
            // Each outer pass picks one random day and adds up to 1..20 photos on it, so photos
            // arrive in same-day clusters. Both loops also stop as soon as the target count is
            // reached.
            for (int j = 0; fotos.size() < selPhotos && j < selPhotos; j++) {
                // Years fall in 2011..2015.
                int Y = 2010 + new Random().nextInt(5) + 1;
                int M = new Random().nextInt(12) + 1;
                // Days are limited to 1..28 so that every month accepts the value.
                int D = new Random().nextInt(28) % 28 + 1;
                int cntPerDay = new Random().nextInt(20) + 1;
                for (int k = 0; fotos.size() < selPhotos && k < cntPerDay; k++) {
                    int H = new Random().nextInt(24);
                    int m = new Random().nextInt(60);
                    int s = new Random().nextInt(60);

                    Calendar c = Calendar.getInstance();
                    // Calendar months are zero-based, hence M - 1.
                    c.set(Y, M - 1, D, H, m, s);
                    long t = c.getTimeInMillis();

                    Photo foto = new Photo();
                    foto.date = format.format(c.getTime());
                    foto.tick = c.getTimeInMillis();
                    fotos.add(foto);
                }
            }

            Vector<Photo> outFrames = new Vector<>();
            Vector<Integer> outGroups = new Vector<>();
            // outFrames receives the grouped photos as one flat list, and outGroups receives how
            // many of them belong to each group, in order.
            Grouping.ResultType resultType = grouping.run(fotos, 0, outFrames, outGroups);

            Vector<Vector<Photo>> outGroups2 = new Vector<Vector<Photo>>();
            int frameCount = 0;
            for (Integer groupCount : outGroups) {
                frameCount += groupCount.intValue();
            }
            // Results whose value is at or above Best's value count as success; anything lower
            // goes to the error branch.
            if (resultType.getValue() >= Grouping.ResultType.Best.getValue()) {
                if (splitTwo > 1) {
                    // The split may change outFrames and outGroups, so the counts are read again
                    // from them afterwards.
                    grouping.splitTwo(outFrames, outGroups, 1800);
                }

                // frameCount is reused as the running start offset into outFrames. With group
                // sizes 3 and 2, group 1 reads frames 0..2 and group 2 reads frames 3..4.
                frameCount = 0;
                Log.d(tag, "resultType  : " + resultType);
                Log.d(tag, "maxFrames  : " + maxFrames);
                Log.d(tag, "selPhotos  : " + selPhotos);
                Log.d(tag, "groupCount  : " + outGroups.size());
                for (int j = 0; j < outGroups.size(); j++) {
                    Log.d(tag, "group " + (j + 1) + " / " + outGroups.size());
                    Vector<Photo> photos = new Vector<>();
                    outGroups2.add(photos);
                    for (int k = 0; k < outGroups.get(j).intValue(); k++) {
                        Log.d(tag, outFrames.get(frameCount + k).date);
                        photos.add(outFrames.get(frameCount + k));
                    }
                    frameCount += outGroups.get(j).intValue();
                }
                Log.d(tag, "========");
            } else {
                Log.d(tag, "errorType  : " + resultType);
                Log.d(tag, "maxFrames  : " + maxFrames);
            }
        }

        return null;
    }


    /**
     * The owner activity is kept but not read by the task.
     */
    GroupingTestTask(WebBrowserActivity owner, SimpleDateFormat simpleDateFormat, String tagName) {
        this.owner = owner;
        this.format = simpleDateFormat;
        this.tag = tagName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return generateAndGroupPhotos(params);
    }
}
