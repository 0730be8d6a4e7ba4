package com.solvito.android.sqastudyplanner.Model;

import com.solvito.android.sqastudyplanner.PlanBuilder.DirtyListener;
import com.solvito.util.StringUtils;
import com.solvito.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps study blocks sorted and free of overlaps, and passes each block's dirty notifications on
 * to its own listeners.
 */
public class StudyBlocks implements DirtyListener {
    List<StudyBlock> studyBlocks = new ArrayList<StudyBlock>();
    /**
     * Only blocks with a nonzero oid are queued here when removed. Blocks with oid 0 are simply
     * dropped.
     */
    List<StudyBlock> studyBlocksToDelete = new ArrayList<StudyBlock>();
    boolean dirty = true;
    List<DirtyListener> dirtyListeners = new ArrayList<DirtyListener>();

    public StudyBlocks() {
    }

    public boolean isDirty() {
        return dirty;
    }

    public List<StudyBlock> getStudyBlocks() {
        return studyBlocks;
    }

    /**
     * Existing blocks are trimmed, split or removed first so the new block wins any overlap, then
     * the list is re-sorted. Example: existing 1–10 plus new 5–15 leaves the existing block as
     * 1–4.
     */
    public void addStudyBlock(StudyBlock studyBlock) {
        adjustStudyBlocksAroundStudyBlock(studyBlock);
        // A trimmed block comes back through here while it is still listed; it stays listed once.
        boolean listed = false;
        for (StudyBlock sb : studyBlocks) {
            listed |= sb == studyBlock;
        }
        if (!listed) {
            studyBlocks.add(studyBlock);
        }
        sort();
        studyBlock.addDirtyListener(this);
        markStudyBlocksAsDirty();
    }

    private void removeStudyBlock(StudyBlock studyBlock) {
        studyBlock.removeDirtyListener(this);

        if (studyBlock.oid != 0) {
            studyBlocksToDelete.add(studyBlock);
        }

        studyBlocks.remove(studyBlock);
        markStudyBlocksAsDirty();
    }

    /**
     * StudyBlock added will overwrite the area of existing StudyBlocks,
     * update start/end dates accordingly
     */
    private void adjustStudyBlocksAroundStudyBlock(StudyBlock studyBlockToCompareTo) {
        // Changes are collected and applied only after the loop, so studyBlocks is not modified
        // while it is being iterated.
        ArrayList<StudyBlock> blocksToDelete = new ArrayList<StudyBlock>();
        HashSet<StudyBlock> blocksToSave = new HashSet<StudyBlock>();

        for (StudyBlock sb : studyBlocks) {
            // A block sharing the new block's oid is never adjusted. When the new block is
            // unsaved, that covers every other oid-0 block.
            if (sb.getOid() == studyBlockToCompareTo.getOid()) {
                continue;
            }

            // Is studyBlockToCompareTo.start between sb.start and sb.end?
            // Is sb.end between studyBlockToCompareTo.start and end?
            // Then set sb.end to one day before studyBlockToCompareTo.start
            if (com.solvito.android.util.DateUtils.isDateBetweenDates(studyBlockToCompareTo.getStartDate(), sb.getStartDate(), sb.getEndDate(), DateUtils.Boundaries.INCLUSIVE_INCLUSIVE) &&
                    com.solvito.android.util.DateUtils.isDateBetweenDates(sb.getEndDate(), studyBlockToCompareTo.getStartDate(), studyBlockToCompareTo.getEndDate(), DateUtils.Boundaries.INCLUSIVE_INCLUSIVE)) {
                sb.setEndDate(com.solvito.android.util.DateUtils.getDateByAddingDays(studyBlockToCompareTo.getStartDate(), -1));
                blocksToSave.add(sb);
            }

            // Is sb.start between studyBlockToCompareTo.start and end?
            // Is studyBlockToCompareTo.end between sb.start and sb.end?
            // Then set sb.start to 1 day after studyBlockToCompareTo.end
            if (com.solvito.android.util.DateUtils.isDateBetweenDates(sb.getStartDate(), studyBlockToCompareTo.getStartDate(), studyBlockToCompareTo.getEndDate(), DateUtils.Boundaries.INCLUSIVE_INCLUSIVE) &&
                    com.solvito.android.util.DateUtils.isDateBetweenDates(studyBlockToCompareTo.getEndDate(), sb.getStartDate(), sb.getEndDate(), DateUtils.Boundaries.INCLUSIVE_INCLUSIVE)) {
                sb.setStartDate(com.solvito.android.util.DateUtils.getDateByAddingDays(studyBlockToCompareTo.getEndDate(), 1));
                blocksToSave.add(sb);
            }

            // Is end before start date
            if (sb.getEndDate().before(sb.getStartDate())) {
                // If start day equals end day, then keep
                if (!com.solvito.android.util.DateUtils.datesAreForSameDay(sb.getEndDate(), sb.getStartDate())) {
                    // not on the same day so discard
                    blocksToDelete.add(sb);
                }
            }

            // Compare DATES -- if start and end at the same, then mark for deletion
            if (com.solvito.android.util.DateUtils.datesAreForSameDay(sb.getStartDate(), studyBlockToCompareTo.getStartDate()) &&
                    com.solvito.android.util.DateUtils.datesAreForSameDay(sb.getEndDate(), studyBlockToCompareTo.getEndDate()))
                blocksToDelete.add(sb);


            // Is sb.start between studyBlockToCompareTo.start and .end of new StudyBlock
            // Is sb.end between studyBlockToCompareTo.start and .end of new StudyBlock
            // Then sb is inside studyBlockToCompareTo, so delete
            if (com.solvito.android.util.DateUtils.isDateBetweenDates(sb.getStartDate(), studyBlockToCompareTo.getStartDate(), studyBlockToCompareTo.getEndDate(), DateUtils.Boundaries.INCLUSIVE_INCLUSIVE) &&
                    com.solvito.android.util.DateUtils.isDateBetweenDates(sb.getEndDate(), studyBlockToCompareTo.getStartDate(), studyBlockToCompareTo.getEndDate(), DateUtils.Boundaries.INCLUSIVE_INCLUSIVE)) {
                blocksToDelete.add(sb);
            }

            // Is .START of studyBlockToCompareTo between start/end date of sb
            // AND
            // Is .END of studyBlockToCompareTo between start/end date of sb
            // Then studyBlockToCompareTo is inside 'sb', so split 'sb' around it
            if (com.solvito.android.util.DateUtils.isDateBetweenDates(studyBlockToCompareTo.getStartDate(), sb.getStartDate(), sb.getEndDate(), DateUtils.Boundaries.INCLUSIVE_INCLUSIVE) &&
                    com.solvito.android.util.DateUtils.isDateBetweenDates(studyBlockToCompareTo.getEndDate(), sb.getStartDate(), sb.getEndDate(), DateUtils.Boundaries.INCLUSIVE_INCLUSIVE)) {
                // Create new StudyBlock
                StudyBlock studyBlockToSplit = new StudyBlock(sb);
                // This check sees sb after the trims above, so a new block sharing sb's end
                // (existing 1–10, new 5–10) only trims sb to 1–4 and never splits it. Example
                // split: existing 1–10 with new 4–6 gives sb 1–3 and a copy 7–10.
                studyBlockToSplit.setStartDate(com.solvito.android.util.DateUtils.getDateByAddingDays(studyBlockToCompareTo.getEndDate(), 1));

                blocksToSave.add(studyBlockToSplit);

                // Change existing StudyBlock
                sb.setEndDate(com.solvito.android.util.DateUtils.getDateByAddingDays(studyBlockToCompareTo.getStartDate(), -1));
                blocksToSave.add(sb);
            }
        }

        // Save
        for (StudyBlock sb : blocksToSave) {
            // Each saved block goes back through addStudyBlock, so it in turn adjusts its own
            // neighbours and gets this collection registered as its dirty listener.
            addStudyBlock(sb);
        }

        for (StudyBlock sb : blocksToDelete) {
            removeStudyBlock(sb);
        }
    }

    private void sort() {
        Collections.sort(studyBlocks, new DateComparator());
    }

    private void markStudyBlocksAsDirty() {
        dirty = true;

        for (DirtyListener dl : dirtyListeners) {
            dl.itemWasMarkedAsDirty(this);
        }
    }

    private void markStudyBlocksAsClean() {
        dirty = true;

        for (DirtyListener dl : dirtyListeners) {
            dl.itemWasMarkedAsClean(this);
        }
    }

    /**
     * Returns 0 when no block covers the date.
     */
    public int studyLengthOnDate(Date date) {
        StudyBlock studyBlock = studyBlockForDate(date);

        return studyBlock == null ? 0 : studyBlock.studyLengthOnDate(date);
    }

    /**
     * Returns the first block in list order that covers the date, or null.
     */
    private StudyBlock studyBlockForDate(Date date) {
        for (StudyBlock studyBlock : studyBlocks) {
            if (studyBlock.dateIsInStudyBlock(date)) {
                return studyBlock;
            }
        }

        return null;
    }

    /**
     * The copy gets new lists holding the same StudyBlock objects, so an edit to a block shows in
     * both. Dirty listeners are not carried over, and the blocks still notify the original.
     */
    public StudyBlocks copy() {
        StudyBlocks studyBlocksCopy = new StudyBlocks();
        studyBlocksCopy.studyBlocks = new ArrayList<StudyBlock>(studyBlocks);
        studyBlocksCopy.studyBlocksToDelete = new ArrayList<StudyBlock>(studyBlocksToDelete);
        studyBlocksCopy.dirty = dirty;
        return studyBlocksCopy;
    }

    public void itemWasMarkedAsDirty(Object item) {
        markStudyBlocksAsDirty();
    }

    public void itemWasMarkedAsClean(Object item) {
        markStudyBlocksAsClean();
    }

    /**
     * Returns the earliest start date across all blocks, or null when there are none.
     */
    public Date startDate() {
        Date latestStartDate = null;

        for (StudyBlock studyBlock : studyBlocks) {
            if (latestStartDate == null || studyBlock.getStartDate().before(latestStartDate)) {
                latestStartDate = studyBlock.getStartDate();
            }
        }

        return latestStartDate;
    }

    /**
     * Returns the latest end date across all blocks, or null when there are none.
     */
    public Date endDate() {
        Date latestEndDate = null;

        for (StudyBlock studyBlock : studyBlocks) {
            if (latestEndDate == null || latestEndDate.before(studyBlock.getEndDate())) {
                latestEndDate = studyBlock.getEndDate();
            }
        }

        return latestEndDate;
    }

    public int size() {
        return studyBlocks.size();
    }

    /**
     * Built in sorted order, with start and end as millisecond timestamps. Any change to time of
     * day, dates or a daily length changes the hash.
     */
    public String fingerprint() {
        String stringFingerprint = "";

        for (StudyBlock studyBlock : studyBlocks) {
            stringFingerprint += "S" + studyBlock.getStartDate().getTime();
            stringFingerprint += "E" + studyBlock.getEndDate().getTime();
            stringFingerprint += String.format("M%dT%dW%dT%dF%dS%dS%d",
                    studyBlock.mondayStudyLength,
                    studyBlock.tuesdayStudyLength,
                    studyBlock.wednesdayStudyLength,
                    studyBlock.thursdayStudyLength,
                    studyBlock.fridayStudyLength,
                    studyBlock.saturdayStudyLength,
                    studyBlock.sundayStudyLength);
        }

        return StringUtils.md5(stringFingerprint);
    }
}
