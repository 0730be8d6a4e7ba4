/*
 * Singleton facade over the per-class repositories; the app uses it to read and write subjects,
 * exams, exam sessions, study blocks and the study plan. It keeps the full subject list, with each
 * subject's exams attached, and the last loaded study plan in fields. Subject saves and deletes
 * therefore go through here to keep that list in step with the database. Study block saves are
 * checked against today's date, which setTodayDateOverride can replace, and against the last exam
 * and the existing blocks, optionally splitting or removing overlapping blocks first. Exam
 * sessions can be read back grouped by date, with sessions for the same subject on the same date
 * merged into one entry.
 */
package com.solvito.android.sqastudyplanner.Database;

import com.solvito.android.database.Entity;
import com.solvito.android.database.Filter;
import com.solvito.android.database.FilterFactory;
import com.solvito.android.database.Order;
import com.solvito.android.database.OrderFactory;
import com.solvito.android.database.Repository;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.SQASaveResult;
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.Model.StudyBlocks;
import com.solvito.android.sqastudyplanner.Model.StudyPlan;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.Model.Subjects;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.util.DateUtils;
import com.solvito.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityLoader {

    private static final String TAG = Log.generateTag("festivals-api", EntityLoader.class);
    private static EntityLoader instance = null;

    /**
     * Filled by DatabaseInitialiser with one repository for each of Exam, Subject, ExamSession,
     * StudyBlock and StudyPlan.
     */
    private Map<Class, Repository> repositoryMap;
    private FilterFactory filterFactory;
    private OrderFactory orderFactory;
        /**
         * Null until getSubjects or saveSubject first fills it; hasSubjects and getSubject read
         * this cache, not the database.
         */
        private Subjects subjects;
    private StudyPlan studyPlan;

    /**
     * When non-null, this replaces the current time in every date check that uses getTodayDate.
     */
    private Date todayDateOverride;

    EntityLoader(Map<Class, Repository> repositoryMap) {
        this.repositoryMap = repositoryMap;
        filterFactory = new FilterFactory();
        orderFactory = new OrderFactory();
        todayDateOverride = null;
    }

    /**
     * A second call logs an error but still replaces the instance, which drops the subject and
     * study plan caches of the earlier one.
     */
    public static void initInstance(Map<Class, Repository> repositoryMap) {
        if (instance != null) {
            Log.e(TAG, "Entity Loader should only be initalised once");
        }
        instance = new EntityLoader(repositoryMap);
    }

    /**
     * Logs and returns null when initInstance has not run, so callers get a null rather than an
     * exception here.
     */
    public static synchronized EntityLoader getInstance() {
        if (instance == null) {
            Log.e(TAG, "Entity Loader should be initalised before use");
        }
        return instance;
    }

    /**
     * Only the repositories' caches are cleared; the subjects and studyPlan fields are left as
     * they are.
     */
    public void clearCaches() {
        for (Repository repo : repositoryMap.values()) {
            repo.clearCache();
        }
    }

    /**
     * Returns null for any class that is not a key in repositoryMap.
     */
    private <T extends Entity> Repository<T> repo(Class<T> repoClass) {
        return this.repositoryMap.get(repoClass);
    }

    public void saveExam(Exam exam) {
        this.repo(Exam.class).saveEntity(exam);
    }

    /**
     * A name clash is a stored subject with the same name but a different oid. For example, saving
     * oid 7 named "Maths" while oid 3 is stored as "Maths" fails with
     * SQASaveResultFailedWithSameName and writes nothing, while re-saving oid 3 itself is allowed.
     * On a successful save the subject is added to the cached list if it is not already there.
     */
    public SQASaveResult saveSubject(Subject subject) {
        Subject tempSubject = getSubjectWithName(subject.getName());

        SQASaveResult result;
        if (tempSubject != null && subject.getOid() != tempSubject.getOid()) {
            result = SQASaveResult.SQASaveResultFailedWithSameName;
        } else {
            result = SQASaveResult.resultFromSaveResult(this.repo(Subject.class).saveEntity(subject));

            if (subjects == null) {
                subjects = new Subjects();
            }

            if (result == SQASaveResult.SQASaveResultOK && !subjects.containsSubject(subject)) {
                subjects.addSubject(subject);
            }
        }

        return result;
    }

    public Subject getSubjectWithName(String subjectName) {
        Subject subject = null;

        // Escape quotes in case string contains quotes
        String s = subjectName.replaceAll("\"", "''");

        Filter filter = this.filterFactory.filterWithProperty("name", "LIKE", "\"" + s + "\"");
        List<Subject> subjects = this.repo(Subject.class).find(filter, null, null);

        // When several subjects match, the first row the repository returns wins; null means no
        // match.
        if (subjects != null && subjects.size() > 0) {
            subject = subjects.get(0);
        }

        return subject;
    }

    /**
     * Each loaded exam gets the given subject object set on it, so callers do not need a second
     * lookup.
     */
    public List<Exam> getExamsForSubject(Subject subject) {
        Filter filter = this.filterFactory.filterWithProperty("subjectId", "=", subject.getOid());
        List<Exam> exams = this.repo(Exam.class).find(filter, null, null);

        for (Exam exam : exams) {
            exam.setSubject(subject);
        }

        return exams;
    }

    /**
     * Goes through the cached list, so the first call loads every subject and its exams.
     */
    public Subject getSubject(long subjectId) {
        return getSubjects().getSubject(subjectId);
    }

    /**
     * The subject's exams are deleted from the list held on the subject object, which getSubjects
     * fills; a subject built elsewhere without exams set deletes only itself.
     */
    public void deleteSubject(Subject subject) {
        if (subjects != null) {
            subjects.deleteSubject(subject);
        }
        this.repo(Subject.class).deleteEntity(subject);

        for (Exam exam : subject.getExams()) {
            deleteExam(exam);
        }
    }

    public Subjects getSubjects() {
        if (this.subjects != null) {
            return this.subjects;
        }
        else {
            this.subjects = new Subjects();
            // Subjects come back ordered by name, ignoring case, and each one triggers a separate
            // exam query for its attached exam list.
            Order order = this.orderFactory.orderWithLimitIgnoreCase(0, 0, "name");
            List<Subject> subjectList =
                this.repo(Subject.class).find(null, order, null);

            for (Subject subject : subjectList) {
                subject.setExams(getExamsForSubject(subject));
                this.subjects.addSubject(subject);
            }

            return this.subjects;
        }
    }

    /**
     * Reflects only the cache, so it is false until getSubjects or a successful saveSubject has
     * filled it, even when subjects exist in the database.
     */
    public Boolean hasSubjects() {
        boolean hasSubjects = (subjects != null && subjects.size() > 0);

        return hasSubjects;
    }

    public Exam getNextExamForSubject(Subject subject) {
        Filter f1 = this.filterFactory.filterWithProperty("subjectId", "=", subject.getOid());
        // The comparison is strictly after the start of today, so an exam later today still counts
        // as the next one; the ascending date order makes the first row the nearest.
        Filter f2 = this.filterFactory.filterWithProperty("date", ">", DateHelper.getStartOfDate(getTodayDate()));
        Filter filter = this.filterFactory.filterConjunction(f1, f2);

        Order order = this.orderFactory.orderWithLimit(0, 0, "date");

        List<Exam> exams = this.repo(Exam.class).find(filter, order, null);

        return exams != null && exams.size() > 0 ? exams.get(0) : null;
    }

    public List<ExamSession> getExamSessionList()
    {
        Order order = this.orderFactory.orderBy("date");
        List<ExamSession> examSessions = this.repo(ExamSession.class).find(null, order, null);

        return examSessions;
    }

    /**
     * The date is matched on its exact millisecond value, so the caller's Date must equal the
     * stored one precisely.
     */
    public List<ExamSession> getExamSessionListForDateAndSubject(Date date, Subject subject)
    {
        FilterFactory f = new FilterFactory();
        Filter dateFilter = f.filterWithProperty("date", "=", date.getTime());
        Filter subjectFilter = f.filterWithProperty("subjectId", "=", subject.oid);
        Filter conjunction = f.filterConjunction(dateFilter, subjectFilter);
        List<ExamSession> examSessions = this.repo(ExamSession.class).find(conjunction, null, null);
        return examSessions;
    }

    public ExamSession getExamSession(long examSessionId)
    {
        ExamSession examSession = this.repo(ExamSession.class).load(examSessionId);
        return examSession;
    }

    public int getSubjectStudiedAmount(Subject subject) {
        return subjectTimeStudied(subject);
    }

    public int getSubjectRemainingAmount(Subject subject) {
        return subjectTimeRemaining(subject);
    }

    private int subjectTimeRemaining(Subject subject) {
        return subjectTimeCompleted(subject, 0);
    }

    private int subjectTimeStudied(Subject subject) {
        return subjectTimeCompleted(subject, 1);
    }

    /**
     * Sums studyLength over the subject's sessions whose completed flag equals the argument: 1
     * gives studied time and 0 gives remaining time. Sessions with any other value count towards
     * neither total.
     */
    private int subjectTimeCompleted(Subject subject, int completed) {
        Filter filter = this.filterFactory.filterWithProperty("subjectId", "=", subject.getOid());
        List<ExamSession> examSessions = this.repo(ExamSession.class).find(filter, null, null);

        int amountStudied = 0;
        for (ExamSession examSession : examSessions) {
            if (examSession.completed == completed) {
                amountStudied += examSession.studyLength;
            }
        }

        amountStudied = roundToNearestHour(amountStudied);

        return amountStudied;
    }

    /**
     * Any part-hour is rounded up to the next multiple of 60, not to the nearest. For example, 135
     * has a remainder of 15 and becomes 180, while 120 stays 120. A negative amount has a
     * remainder of zero or below and is returned unchanged.
     */
    private int roundToNearestHour(int amount) {
        int remainder = amount % 60;
        amount = ((remainder % 60) > 0) ? amount - remainder + 60 : amount;
        return amount;
    }

    public LinkedHashMap<Date, List<ExamSession>> getExamSessionMap()
    {
        List<ExamSession> allExamSessions = getExamSessionList();
        LinkedHashMap<Date, List<ExamSession>> examMap = generateExamMap(allExamSessions);
        
        return examMap;
    }

    /**
     * Unlike getExamSessionList, every session here gets its subject and exam attached, with the
     * subject looked up through the cached subject list.
     */
    public List<ExamSession> getExamSessions() {
        Order order = this.orderFactory.orderBy("date");
        List<ExamSession> examSessions = this.repo(ExamSession.class).find(null, order, null);

        for (ExamSession examSession : examSessions) {
            examSession.setSubject(getSubject(examSession.subjectId));
            examSession.setExam(getExam(examSession.examId));
        }

        return examSessions;
    }

    /**
     * The exam's subject is attached only when the exam exists; a missing id gives null.
     */
    private Exam getExam(long examId) {
        Exam exam = this.repo(Exam.class).load(examId);

        if (exam != null) {
            exam.setSubject(getSubject(exam.subjectId));
        }

        return exam;
    }

    /**
     * Groups sessions by their exact date value; because the input is in date order and the map
     * keeps insertion order, the keys iterate in date order.
     */
    private LinkedHashMap<Date, List<ExamSession>> generateExamMap(List<ExamSession> allExamSessions)
    {
        LinkedHashMap<Date, List<ExamSession>> examMap = new LinkedHashMap<Date, List<ExamSession>>();

        for (ExamSession s : allExamSessions) {
            boolean alreadyAdded = false;

            // Sessions with subjectId 0 are left out entirely. Only positive ids get a subject
            // looked up, so a negative id is kept but has no subject attached.
            if (s.subjectId > 0) {
                s.setSubject(this.getSubject(s.subjectId));
            }
            if (s.subjectId != 0) {
                if (!examMap.containsKey(s.date)) {
                    examMap.put(s.date, new ArrayList<ExamSession>());
                }

                // A session for the same subject as one already under this date is merged: its
                // studyLength is added into the earlier session object, which is changed in place.
                // For example, Maths sessions of 60 and 30 on one date give a single entry of 90.
                // If either session involved has no subject, the new session counts as added and
                // is not listed.
                for (ExamSession examSessionTemp : examMap.get(s.date)) {
                    if(s.getSubject() !=null && examSessionTemp.getSubject() !=null) {
                        if (s.getSubject().getOid() == examSessionTemp.getSubject().getOid()) {
                            examSessionTemp.studyLength += s.studyLength;
                            alreadyAdded = true;
                        }
                    }else{
                        alreadyAdded = true;
                    }
                }

                if (!alreadyAdded) {
                    examMap.get(s.date).add(s);
                }
            }
        }

        return examMap;
    }

    /**
     * Passing null goes back to the system clock.
     */
    public void setTodayDateOverride(Date todayDateOverride) {
        this.todayDateOverride = todayDateOverride;
    }

    private Date getTodayDate() {
        Date todayDate = new Date();

        if (todayDateOverride != null) {
            todayDate = todayDateOverride;
        }

        return todayDate;
    }

    public Boolean hasStudyBlocks()
    {
        // True when the StudyBlock table holds at least one row.
        return this.repo(StudyBlock.class).findFirst(null, null, null) != null;
    }

    public StudyBlock getStudyBlock(long studyBlockId)
    {
        StudyBlock studyBlock = this.repo(StudyBlock.class).load(studyBlockId);
        return studyBlock;
    }

    /**
     * The block's own check against today runs first, and any failure there is returned as is.
     * Next, the block must end before the last exam. With withSplits, existing blocks are then cut
     * around it and written to the database, and those changes stay even if the final overlap
     * check still fails. Without withSplits, any overlap fails with
     * SQASaveResultFailedSplitsRequired and nothing is written.
     */
    public SQASaveResult saveStudyBlock(StudyBlock studyBlock, boolean withSplits)
    {
        SQASaveResult resultFailedOverlappingDates = null;

        SQASaveResult sqaSaveResult = studyBlock.studyBlockSaveResult(getTodayDate());
        if (sqaSaveResult == SQASaveResult.SQASaveResultOK) {
            if (!studyBlockIsBeforeLastExam(studyBlock)) {
                resultFailedOverlappingDates = SQASaveResult.SQASaveResultFailedAfterLastExam;
            }
            else if (withSplits) {
                adjustStudyBlocksToFitStudyBlock(studyBlock);
            }
            // The overlap check runs after the splitting step, so it sees the adjusted blocks and
            // passes once they no longer touch the new block's dates.
            if (resultFailedOverlappingDates == null &&
                studyBlockOverlapsExistingBlocks(studyBlock)) {
                resultFailedOverlappingDates = SQASaveResult.SQASaveResultFailedSplitsRequired;
            }

            if (resultFailedOverlappingDates != null) {
                sqaSaveResult = resultFailedOverlappingDates;
            } else {
                sqaSaveResult = SQASaveResult.resultFromSaveResult(this.repo(StudyBlock.class).saveEntity(studyBlock));
            }
        }

        return sqaSaveResult;
    }

    private void adjustStudyBlocksToFitStudyBlock(StudyBlock studyBlock)
    {
        // This method takes the current studyBlock and splits existing studyBlocks to fit around the input studyBlock
        // It then saves the split studyBlocks to the database
        // There are multiple cases that need handling

        List<StudyBlock> studyBlockList = this.getStudyBlockList();

        ArrayList<StudyBlock> studyBlocksToDelete = new ArrayList<StudyBlock>();
        HashSet<StudyBlock> studyBlocksToSave = new HashSet<StudyBlock>();

        for (StudyBlock curStudyBlock : studyBlockList)
        {
            // Skipping the block's own oid stops an edited block from being cut against its stored
            // copy.
            if (curStudyBlock.getOid() != studyBlock.getOid())
            {
                // shrink end of study block
                if (com.solvito.android.util.DateUtils.isDateBetweenDates(studyBlock.getStartDate(),
                        curStudyBlock.getStartDate(),
                        curStudyBlock.getEndDate(),
                                DateUtils.Boundaries.INCLUSIVE_INCLUSIVE) &&
                    com.solvito.android.util.DateUtils.isDateBetweenDates(curStudyBlock.getEndDate(),
                            studyBlock.getStartDate(),
                            studyBlock.getEndDate(),
                                DateUtils.Boundaries.INCLUSIVE_INCLUSIVE))
                {
                    // Example: an existing block from the 1st to the 10th and a new block from the
                    // 5th to the 15th leave the existing block running from the 1st to the 4th.
                    curStudyBlock.setEndDate(com.solvito.android.util.DateUtils.getDateByAddingDays(studyBlock.getStartDate(), -1));
                    studyBlocksToSave.add(curStudyBlock);
                }

                // shrink start of study block
                if (com.solvito.android.util.DateUtils.isDateBetweenDates(curStudyBlock.getStartDate(),
                        studyBlock.getStartDate(),
                        studyBlock.getEndDate(),
                            DateUtils.Boundaries.INCLUSIVE_INCLUSIVE) &&
                    com.solvito.android.util.DateUtils.isDateBetweenDates(studyBlock.getEndDate(),
                            curStudyBlock.getStartDate(),
                            curStudyBlock.getEndDate(),
                                DateUtils.Boundaries.INCLUSIVE_INCLUSIVE))
                {
                    // Example: an existing block from the 10th to the 20th and a new block from
                    // the 5th to the 12th leave the existing block running from the 13th to the
                    // 20th.
                    curStudyBlock.setStartDate(com.solvito.android.util.DateUtils.getDateByAddingDays(studyBlock.getEndDate(), 1));
                    studyBlocksToSave.add(curStudyBlock);
                }




                // if start date > end date delete
                if (curStudyBlock.getEndDate().before(curStudyBlock.getStartDate()) &&
                        !com.solvito.android.util.DateUtils.datesAreForSameDay(curStudyBlock.getEndDate(), curStudyBlock.getStartDate()))
                {
                    studyBlocksToDelete.add(curStudyBlock);
                }

                // if same dates then delete
                if (com.solvito.android.util.DateUtils.datesAreForSameDay(curStudyBlock.getStartDate(), studyBlock.getStartDate()) &&
                    com.solvito.android.util.DateUtils.datesAreForSameDay(curStudyBlock.getEndDate(), studyBlock.getEndDate()))
                {
                    studyBlocksToDelete.add(curStudyBlock);
                }



                // if within dates - then delete
                if (com.solvito.android.util.DateUtils.isDateBetweenDates(curStudyBlock.getStartDate(),
                        studyBlock.getStartDate(),
                        studyBlock.getEndDate(),
                            DateUtils.Boundaries.INCLUSIVE_INCLUSIVE) &&
                    com.solvito.android.util.DateUtils.isDateBetweenDates(curStudyBlock.getEndDate(),
                            studyBlock.getStartDate(),
                            studyBlock.getEndDate(),
                                DateUtils.Boundaries.INCLUSIVE_INCLUSIVE))
                {
                    studyBlocksToDelete.add(curStudyBlock);
                }




                // split study block
                if (com.solvito.android.util.DateUtils.isDateBetweenDates(studyBlock.getStartDate(),
                        curStudyBlock.getStartDate(),
                        curStudyBlock.getEndDate(),
                        DateUtils.Boundaries.INCLUSIVE_INCLUSIVE) &&
                    com.solvito.android.util.DateUtils.isDateBetweenDates(studyBlock.getEndDate(),
                      curStudyBlock.getStartDate(),
                      curStudyBlock.getEndDate(),
                      DateUtils.Boundaries.INCLUSIVE_INCLUSIVE))
                {
                    // Example: an existing block from the 1st to the 20th and a new block from the
                    // 5th to the 10th give a copy from the 11th to the 20th and leave the original
                    // from the 1st to the 4th.
                    StudyBlock newStudyBlock = new StudyBlock(curStudyBlock);
                    newStudyBlock.setStartDate(com.solvito.android.util.DateUtils.getDateByAddingDays(studyBlock.getEndDate(), 1));
                    studyBlocksToSave.add(newStudyBlock);

                    curStudyBlock.setEndDate(com.solvito.android.util.DateUtils.getDateByAddingDays(studyBlock.getStartDate(), -1));
                    studyBlocksToSave.add(curStudyBlock);
                }
            }
        }

        // All saves run before any delete, so a block that was both shortened and marked for
        // deletion ends up deleted.
        for (StudyBlock block : studyBlocksToSave)
        {
            this.repo(StudyBlock.class).saveEntity(block);
        }

        for (StudyBlock block : studyBlocksToDelete)
        {
            this.repo(StudyBlock.class).deleteEntity(block);
        }

        // Clearing the repository caches here comes before saveStudyBlock's overlap check, which
        // re-reads the block list.
        this.clearCaches();
    }

    /**
     * Three tests cover the overlap cases: an existing start inside the new block, an existing end
     * inside it, or the new block's end inside an existing block. The bounds are inclusive, so
     * blocks from the 1st to the 5th and from the 5th to the 10th overlap, which is why the
     * splitting code moves dates by a whole day.
     */
    private boolean studyBlockOverlapsExistingBlocks(StudyBlock studyBlock)
    {
        boolean ret = false;
        List<StudyBlock> studyBlockList = this.getStudyBlockList();
        for (StudyBlock curStudyBlock : studyBlockList)
        {
            if (curStudyBlock.getOid() != studyBlock.getOid())
            {
                // Start date falls between start and end
                if (com.solvito.android.util.DateUtils.isDateBetweenDates(curStudyBlock.getStartDate(),
                        studyBlock.getStartDate(),
                        studyBlock.getEndDate(), DateUtils.Boundaries.INCLUSIVE_INCLUSIVE))
                    ret =  true;
                // End date falls between start and end
                if (com.solvito.android.util.DateUtils.isDateBetweenDates(curStudyBlock.getEndDate(),
                        studyBlock.getStartDate(),
                        studyBlock.getEndDate(), DateUtils.Boundaries.INCLUSIVE_INCLUSIVE))
                    ret =  true;
                // End date of this block falls between start and end of the current block
                if (com.solvito.android.util.DateUtils.isDateBetweenDates(studyBlock.getEndDate(),
                        curStudyBlock.getStartDate(),
                        curStudyBlock.getEndDate(), DateUtils.Boundaries.INCLUSIVE_INCLUSIVE))
                    ret =  true;
            }
        }

        return ret;
    }

    /**
     * False when there are no exams, so study blocks cannot be saved until at least one exam
     * exists; the end date must be strictly before the last exam's date.
     */
    private boolean studyBlockIsBeforeLastExam(StudyBlock studyBlock) {
        Exam lastExam = getLastExam();
        boolean beforeLastExam = lastExam != null && studyBlock.getEndDate().before(lastExam.date);

        return beforeLastExam;
    }

    public Exam getLastExam() {
        // Descending date order makes the first row the latest exam.
        Order order = this.orderFactory.orderWithLimit(0, 0, "date DESC");

        return this.repo(Exam.class).findFirst(null, order, null);
    }

    public List<StudyBlock> getStudyBlockList() {
        Order order = this.orderFactory.orderWithLimit(0, 0, "startDate");

        return this.repo(StudyBlock.class).find(null, order, null);
    }

    public List<Exam> getExamsList()
    {
        return this.repo(Exam.class).find(null, null, null);
    }

    public void deleteExam(Exam exam) {
        this.repo(Exam.class).deleteEntity(exam);
    }

    public void deleteStudyBlock(StudyBlock studyBlock) {
        this.repo(StudyBlock.class).deleteEntity(studyBlock);
    }

    public void saveExamSession(ExamSession examSession) {
        this.repo(ExamSession.class).saveEntity(examSession);
    }

    public void deleteExamSession(ExamSession examSession) {
        this.repo(ExamSession.class).deleteEntity(examSession);
    }

    /**
     * Always re-reads from storage and replaces the cached plan. When nothing is stored, it caches
     * a new StudyPlan that has not been saved.
     */
    public StudyPlan loadStudyPlan() {
        studyPlan = this.repo(StudyPlan.class).findFirst(null, null, null);
        if (studyPlan == null) {
            studyPlan = new StudyPlan();
        }

        return studyPlan;
    }

    public void saveStudyPlan(StudyPlan plan) {
        this.repo(StudyPlan.class).saveEntity(plan);
    }

    /**
     * Reads storage only the first time; after that it returns the cached plan, which
     * saveStudyPlan does not update.
     */
    public StudyPlan getStudyPlan() {
        if (studyPlan == null) {
            this.loadStudyPlan();
        }

        return studyPlan;
    }

    /**
     * Compares the stored plan against the cached subject list and a fresh read of the study
     * blocks.
     */
    public boolean studyPlanUnchanged() {
        StudyPlan plan = this.loadStudyPlan();
        if (plan == null) {
            plan = new StudyPlan();
        }

        Subjects subjects = this.getSubjects();
        StudyBlocks studyBlocks = this.getStudyBlocks();

        return plan.subjectsAndStudyBlocksUnchanged(subjects, studyBlocks);
    }

    /**
     * The blocks are added in startDate order, as getStudyBlockList returns them.
     */
    public StudyBlocks getStudyBlocks() {
        List<StudyBlock> studyBlockList = this.getStudyBlockList();

        StudyBlocks studyBlocks = new StudyBlocks();
        for (StudyBlock studyBlock : studyBlockList) {
            studyBlocks.addStudyBlock(studyBlock);
        }

        return studyBlocks;
    }
}
