/*
 * Shows a study plan as one list of day headers, exam rows and study-session rows, and lets the
 * user edit the sessions in place before they are written to the database. loadStudyPlan reads the
 * date-to-sessions map from EntityLoader, and rebuildExamsList flattens it into planItems. It adds
 * an empty header for today and, in edit mode, one for each free day between session days, then
 * slots each subject's exams in by date. getView picks one of four row layouts; in edit mode the
 * subject, duration, remove and add controls change only the in-memory rows and header counts.
 * saveModifications applies those edits and reloads the map, so it must run before
 * setEditing(false) or loadStudyPlan, whose rebuild discards unsaved edits; completion checkboxes,
 * by contrast, write through at once.
 */
package com.solvito.android.sqastudyplanner.Adapters;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.MyPlanExam;
import com.solvito.android.sqastudyplanner.Model.MyPlanExamSession;
import com.solvito.android.sqastudyplanner.Model.MyPlanHeader;
import com.solvito.android.sqastudyplanner.Model.MyPlanItem;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.Model.Subjects;
import com.solvito.android.sqastudyplanner.R;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.android.sqastudyplanner.Views.AutoResizeTextView;
import com.solvito.android.sqastudyplanner.Views.DurationTextView;
import com.solvito.android.sqastudyplanner.Views.DurationTimePickerDialog;
import com.solvito.android.util.DateUtils;
import com.solvito.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class MyPlanAdapter extends BaseAdapter {
    private static final String TAG = Log.generateTag("sqa", MyPlanAdapter.class);

    /**
     * Four view types, numbered 0 to 3 to match getViewTypeCount, so ListView hands getView only a
     * convertView that was inflated from the same layout.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADING = 1;
    private static final int TYPE_ITEM_EDIT = 2;
    private static final int TYPE_EXAM = 3;

    private List<MyPlanItem> planItems;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Stays null until loadStudyPlan runs, and rebuildExamsList reads it, so setEditing must not
     * be called before the plan is loaded.
     */
    private LinkedHashMap<Date, List<ExamSession>> examSessions;
    private boolean editing;
    private Subjects subjects;
    /**
     * Captured in clearPlan, so it is refreshed on every rebuild and decides which header counts
     * as today.
     */
    private Date todaysDate;
    /**
     * Holds rows that have a stored id and were removed while editing; they are deleted only in
     * saveModifications, and any rebuild empties the set.
     */
    private Set<MyPlanExamSession> examSessionsToRemove;
    private StudyPlannerTracker gaTracking;

    /**
     * Starts with an empty plan outside edit mode; nothing is shown until loadStudyPlan fills the
     * list.
     */
    public MyPlanAdapter(Context context, StudyPlannerTracker gaTracking) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gaTracking = gaTracking;
        clearPlan();
        editing = false;

    }

    /**
     * Resets the rows, today's date and the pending removals together, so a rebuild starts from
     * the stored sessions alone.
     */
    private void clearPlan() {
        planItems = new ArrayList<MyPlanItem>();
        todaysDate = new Date();
        examSessionsToRemove = new HashSet<MyPlanExamSession>();
    }

    public void addItem(final MyPlanItem item) {
        planItems.add(item);
    }

    /**
     * Headers share the same list as the rows, so the order of calls alone decides where each
     * header appears.
     */
    public void addSectionHeaderItem(final MyPlanItem item) {
        addItem(item);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * No row reacts to a tap as a whole; input arrives only through the listeners that getView
     * sets on child views.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Exam rows are tested first, then headers; every other item is a session whose layout
        // depends on editing, so changing editing needs notifyDataSetChanged before the layouts
        // swap.
        MyPlanItem myPlanItem = planItems.get(position);
        return myPlanItem instanceof MyPlanExam ? TYPE_EXAM
                : myPlanItem instanceof MyPlanHeader ? TYPE_HEADING
                : editing ? TYPE_ITEM_EDIT : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        return planItems.size();
    }

    @Override
    public MyPlanItem getItem(int position) {
        return planItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        MyPlanItem item = getItem(position);
        // Stored sessions use their database oid as id; every other row uses its negated position,
        // so a header at position 3 gets -3 and position 0 gets 0.
        return item instanceof MyPlanExamSession && item.getOid() != 0 ? item.getOid() : -position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        MyPlanItem planItem;
        int rowType = getItemViewType(position);

        // A layout is inflated only when no recycled view is offered; a recycled one keeps its old
        // content and listeners, so each case below resets them.
        if (v == null) {
            switch (rowType) {
                case TYPE_ITEM:
                    v = inflater.inflate(R.layout.my_plan_cell_layout, null);
                    break;
                case TYPE_HEADING:
                    v = inflater.inflate(R.layout.my_plan_cell_heading, null);
                    break;
                case TYPE_ITEM_EDIT:
                    v = inflater.inflate(R.layout.my_plan_cell_layout_edit, null);
                    break;
                case TYPE_EXAM:
                    v = inflater.inflate(R.layout.my_plan_cell_exam, null);
                default:
                    break;
            }
        }

        planItem = planItems.get(position);

        switch (rowType) {
            case TYPE_EXAM:
                AutoResizeTextView nameTextView = (AutoResizeTextView) v.findViewById(R.id.myPlanCellSubjectName);
                Exam exam = planItem.getExam();
                if (exam.getSubject() != null){
                    nameTextView.setText(exam.getSubject().getName());
                }

                AutoResizeTextView subjectTextView = (AutoResizeTextView) v.findViewById(R.id.myPlanCellExamName);
                subjectTextView.setText(exam.name);
                break;
            case TYPE_ITEM_EDIT:
            case TYPE_ITEM:
                final TextView myPlanCellSubject = ((TextView) v.findViewById(R.id.myPlanCellSubject));
                myPlanCellSubject.setText(planItem.getSubject().getName());
                final DurationTextView durationTextView = ((DurationTextView) v.findViewById(R.id.myPlanCellValue));
                durationTextView.setDuration(planItem.getStudyLength());

                // Checkbox
                if (rowType == TYPE_ITEM) {
                    final CheckBox completedCheckbox = (CheckBox) v.findViewById(R.id.myPlanCellCompleted);
                    // The listener is removed before setChecked so that restoring a recycled
                    // checkbox's state does not fire the previous row's listener and write that
                    // row's completion.
                    completedCheckbox.setOnCheckedChangeListener(null);
                    completedCheckbox.setChecked(planItem.getCompleted());
                    completedCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean completed) {
                            // Analytics
                            StudyPlannerTracker gaTracking = new StudyPlannerTracker();
                            gaTracking.logSessionChecked(completed);
                            planItem.setCompleted(completed);
                            // Completion is stored at once rather than waiting for
                            // saveModifications, and goes to every stored session of this subject
                            // on this day.
                            saveChangesToSubjectForDay(planItem.getDate(), planItem.getSubject(), completed);
                        }
                    });
                }

                if (editing) {
                    // In edit mode every row that is neither header nor exam is a session, so the
                    // cast holds.
                    final MyPlanExamSession planExamSession = (MyPlanExamSession) planItem;
                    MyPlanHeader header = reverseFindHeader(position);
                    if (header != null) {
                        Set<Subject> availableSubjects = getAvailableSubjectsForDate(planExamSession.getDate());
                        // When the day already has as many sessions as there are subjects with a
                        // later exam, no other subject is free, so the name is shown plain and
                        // unclickable; with a count of 2 and 3 subjects available it gets the
                        // spinner look and a chooser.
                        if (header.getSubjectCount() == availableSubjects.size()){
                            myPlanCellSubject.setBackgroundColor(
                                    context.getResources().getColor(android.R.color.transparent));
                            myPlanCellSubject.setOnClickListener(null);
                        } else {
                            myPlanCellSubject.setBackgroundResource(R.drawable.spinner_background_holo_light);
                            addOnClickListenerForSubject(myPlanCellSubject, planExamSession);
                        }
                    }

                    durationTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e(TAG, view + "");

                            // Study length is in minutes
                            long studyLength = planExamSession.getStudyLength();

                            // Converts minutes to the picker's hour and minute, e.g. 95 gives 1
                            // and 35, and onTimeSet turns them back with 1 * 60 + 35 = 95.
                            int hour = (int) (studyLength / 60);
                            int minute = (int) (studyLength % 60);

                            // The final true selects 24-hour mode, so the hour field can go up to
                            // 23.
                            DurationTimePickerDialog timePickerDialog = new DurationTimePickerDialog(
                                    context,
                                    new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                            fireEditingTrackingEvent(planExamSession.getDate());
                                            int duration = (hour) * 60 + (minute);
                                            durationTextView.setDuration(duration);
                                            // Only the in-memory row changes here;
                                            // saveModifications compares it with the stored
                                            // session and writes it.
                                            planExamSession.setStudyLength(duration);
                                        }
                                    }, hour, minute, true);
                            timePickerDialog.setTitle("Set Duration");
                            timePickerDialog.show();
                        }
                    });
                    View removeButton = v.findViewById(R.id.myPlanCellRemove);
                    removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Updates the header count and the list now; the database row is
                            // deleted only when the plan is saved.
                            removeExamSession(planExamSession);
                            gaTracking.myPlanScreenEditDeleteSessionPressed();
                        }
                    });
                }
                break;
            case TYPE_HEADING:
                // Date separate
                TextView dateSeparate = (TextView) v.findViewById(R.id.myPlanCellHeadingDate);
                dateSeparate.setText(DateHelper.getDateAsString(planItem.getDate()));

                // Extra button (add, today)
                ImageView dateExtraButton = (ImageView) v.findViewById(R.id.myPlanCellHeadingImage);
                // Compared against the date captured at the last rebuild, not the current moment.
                boolean todayDate = DateUtils.datesAreForSameDay(todaysDate, planItem.getDate());
                if (editing || todayDate) {
                    dateExtraButton.setVisibility(View.VISIBLE);
                    Set<Subject> availableSubjects = getAvailableSubjectsForDate(planItem.getDate());
                    // The add button appears only while the day has fewer sessions than subjects
                    // with a later exam; a header count of 1 with 3 subjects available shows the
                    // add icon.
                    if (editing && planItem.getSubjectCount() != availableSubjects.size()) {
                        dateExtraButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_add));
                        // The header's date is copied into a final local so the click listener
                        // keeps it.
                        final Date addAtDate = planItem.getDate();
                        dateExtraButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                insertNewExamSessionAtDate(addAtDate);
                                gaTracking.myPlanScreenEditAddSessionPressed();
                            }
                        });

                    } else {
                        if (todayDate) {
                            dateExtraButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_today));
                            // A recycled header may still hold an add button's listener.
                            dateExtraButton.setOnClickListener(null);
                        } else {
                            // INVISIBLE keeps the button's space in the layout, so headers stay
                            // aligned whether or not the button shows.
                            dateExtraButton.setVisibility(View.INVISIBLE);
                        }
                    }

                } else {
                    dateExtraButton.setVisibility(View.INVISIBLE);
                }

                break;
            default:
                break;
        }

        return v;
    }

    /**
     * Loads every stored session of the subject on that date and sets completed to 1 or 0 on each,
     * saving them one by one, since one checkbox row stands for all of them.
     */
    private void saveChangesToSubjectForDay(Date date, Subject subject, boolean completed) {
        EntityLoader entityLoader = EntityLoader.getInstance();
        List<ExamSession> sessions = entityLoader.getExamSessionListForDateAndSubject(date, subject);
        for (ExamSession session : sessions){
            session.completed = completed ? 1 : 0;
            entityLoader.saveExamSession(session);
        }
    }

    /**
     * Sends one of three events: same day as now means today; otherwise, if the earlier of now and
     * the session date is now, the session is in the future, and else in the past.
     */
    private void fireEditingTrackingEvent(Date sessionDate) {
        Date todaysDate = new Date();
        if (DateUtils.datesAreForSameDay(todaysDate, sessionDate)) {
            gaTracking.myPlanScreenEditSessionToday();
        } else {
            Date earliestDate = DateUtils.getEarliestDate(todaysDate, sessionDate);
            if (earliestDate.equals(todaysDate)){
                gaTracking.myPlanScreenEditSessionInFuture();
            } else {
                gaTracking.myPlanScreenEditSessionInPast();
            }
        }

    }

    private void addOnClickListenerForSubject(
            final TextView myPlanCellSubject,
            final MyPlanExamSession planExamSession) {
        myPlanCellSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choices are the subjects with an exam after the session's day, minus those
                // used by other rows on that day; the row's own subject stays in the list.
                final List<Subject> subjectList = availableSubjectsForPlanExamSession(planExamSession);

                List<String> namesList = new ArrayList<String>();
                for (Subject subject : subjectList) {
                    namesList.add(subject.name);
                }

                // The names are built in the order of subjectList, so an index chosen among the
                // names picks the matching Subject from subjectList.
                final CharSequence[] subjectNamesList = namesList.toArray(new CharSequence[namesList.size()]);
                // A one-element array lets the dialog listener change the choice. The value is -1
                // when the current name is not in the list, which leaves nothing preselected, and
                // Done then keeps the session's subject.
                final int[] selectedIndex = {namesList.indexOf(planExamSession.getSubject().getName())};

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.my_plan_edit_set_subject));
                builder.setSingleChoiceItems(subjectNamesList, selectedIndex[0], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        selectedIndex[0] = item;
                    }
                });
                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The editing event is sent on every press of Done, even when the subject
                        // stays the same.
                        fireEditingTrackingEvent(planExamSession.getDate());

                        if (selectedIndex[0] != -1) {
                            planExamSession.setSubject(subjectList.get(selectedIndex[0]));
                            myPlanCellSubject.setText(planExamSession.getSubject().getName());
                        }
                    }
                });


                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    private void removeExamSession(MyPlanExamSession myPlanExamSession) {
        int idx = planItems.indexOf(myPlanExamSession);
        // The header count is lowered first, while idx is still the row's position;
        // reverseFindHeader searches only the items before idx.
        reverseFindHeaderDecrementSubjectsCount(idx);
        planItems.remove(idx);

        // An oid of 0 marks a row that was never saved, so removing it from the list is enough and
        // no database delete is queued.
        if (myPlanExamSession.getOid() != 0){
            examSessionsToRemove.add(myPlanExamSession);
        }

        notifyDataSetChanged();
    }

    /**
     * Scans backward from the item before idx and returns the nearest header, or null when none
     * precedes it, as for idx 0.
     */
    private MyPlanHeader reverseFindHeader(int idx) {
        MyPlanHeader headerItem = null;
        for (int i = idx - 1; i >= 0; i--) {
            MyPlanItem item = planItems.get(i);
            if (item instanceof MyPlanHeader) {
                headerItem = (MyPlanHeader) item;
                break;
            }
        }
        return headerItem;
    }

    private void reverseFindHeaderDecrementSubjectsCount(int idx) {
        MyPlanHeader headerItem = reverseFindHeader(idx);

        if (headerItem != null) {
            headerItem.setSubjectsCount(headerItem.getSubjectCount() - 1);
        }

    }

    private List<Subject> availableSubjectsForPlanExamSession(MyPlanExamSession planExamSession) {
        Date date = planExamSession.getDate();

        // The first item on the session's day is taken as the start of that day's block, and
        // getSubjectsForDate scans forward from it; null is returned only when no item shares the
        // day.
        for (int i = 0; i < planItems.size(); i++) {
            MyPlanItem myPlanItem = planItems.get(i);
            if (!DateUtils.datesAreForSameDay(date, myPlanItem.getDate())){
                continue;
            }

            Set<Subject> existingSubjects = getSubjectsForDate(date, i);
            // The row's own subject is dropped from the used set so it remains a valid choice.
            existingSubjects.remove(planExamSession.getSubject());
            Set<Subject> validSubjects = getAvailableSubjectsForDate(date);
            validSubjects.removeAll(existingSubjects);
            return new ArrayList<Subject>(validSubjects);
        }
        return null;

    }

    private void insertNewExamSessionAtDate(Date addAtDate) {
        for (int i = 0; i < planItems.size(); i++) {
            MyPlanItem myPlanItem = planItems.get(i);
            if (!DateUtils.datesAreForSameDay(addAtDate, myPlanItem.getDate())){
                continue;
            }
            // Example: subjects A, B and C have later exams and the day already has A, so
            // validSubjects is {B, C} and one of them is taken in the set's iteration order.
            Set<Subject> existingSubjects = getSubjectsForDate(addAtDate, i);
            Set<Subject> validSubjects = getAvailableSubjectsForDate(addAtDate);
            validSubjects.removeAll(existingSubjects);

            // When every available subject is already used that day, nothing is inserted and the
            // list is unchanged.
            if (validSubjects.size() > 0){
                Subject subject = validSubjects.iterator().next();
                // The new unsaved row goes directly after the day's first item, usually its
                // header, and the header count becomes the number of used subjects plus one, e.g.
                // 1 + 1 = 2.
                planItems.add(i + 1, new MyPlanExamSession(subject, addAtDate));
                if (myPlanItem instanceof MyPlanHeader) {
                    MyPlanHeader myPlanHeader = (MyPlanHeader) myPlanItem;
                    myPlanHeader.setSubjectsCount(existingSubjects.size() + 1);
                }
                notifyDataSetChanged();
            }
            return;
        }
    }

    /**
     * A subject qualifies when any of its exams is later than the date and on a different day;
     * with an exam on the 10th, the 9th qualifies and the 10th does not. Each call returns a new
     * set, so callers may remove from it, and the set is empty before setSubjects is called.
     */
    private Set<Subject> getAvailableSubjectsForDate(Date date) {
        Set<Subject> validSubjects = new HashSet<Subject>();
        if (subjects != null) {
            for (Subject subject : subjects.getSubjectsList()) {
                List<Exam> exams = subject.getExams();
                for (Exam exam : exams) {
                    if (exam.date.after(date)
                            && !DateUtils.datesAreForSameDay(exam.date, date)) {
                        validSubjects.add(exam.getSubject());
                    }
                }
            }
        }
        return validSubjects;
    }

    /**
     * Scans forward from index while items share the day and stops at the first other day; only
     * session rows add a subject, and the set counts a repeated subject once.
     */
    private Set<Subject> getSubjectsForDate(Date date, int index) {
        Set<Subject> existingSubjects = new HashSet<Subject>();
        for (int i = index; i < planItems.size(); i++) {
            MyPlanItem sameDayItem = planItems.get(i);
            if (!DateUtils.datesAreForSameDay(date, sameDayItem.getDate())){
                break;
            }
            if (sameDayItem instanceof MyPlanExamSession) {
                Subject subject = sameDayItem.getSubject();
                existingSubjects.add(subject);
            }
        }
        return existingSubjects;
    }

    /**
     * Returns the index of today's header, or 0 when no header matches today.
     */
    public int getPositionToday() {
        for (int i = 0; i < planItems.size(); i++) {
            MyPlanItem item = planItems.get(i);
            if (item instanceof MyPlanHeader){
                if (DateUtils.datesAreForSameDay(item.getDate(), todaysDate)){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * A rebuild is needed because edit mode adds empty headers for free days as well as switching
     * the row layout.
     */
    public void setEditing(boolean edit) {
        editing = edit;
        rebuildExamsList();
        notifyDataSetChanged();
    }

    /**
     * Starts from the stored map again, so any removal or edit not yet saved is dropped.
     */
    private void rebuildExamsList() {
        clearPlan();
        Date prevDate = null;
        boolean todayAdded = false;

        // Headers come out in the map's key order, and prevDate tracks the day after the last one
        // handled so edit mode can fill the gaps.
        for (Date examDate : examSessions.keySet()) {
            // Before the first key that falls on a later day than today, an empty today header is
            // inserted and prevDate set to tomorrow; with today on the 1st and the first key on
            // the 3rd, the today header comes first and prevDate becomes the 2nd.
            if (!todayAdded && (todaysDate.before(examDate)
                    && !DateUtils.datesAreForSameDay(examDate, todaysDate))) {
                MyPlanHeader header = new MyPlanHeader(todaysDate, 0);
                addSectionHeaderItem(header);
                prevDate = DateUtils.getDateByAddingDays(todaysDate, 1);
                todayAdded = true;
            }

            // In edit mode only, an empty header is added for each day skipped between prevDate
            // and this key; continuing the example, the 2nd gets one before the 3rd's header.
            // prevDate is null at the first key unless a today header was added, so no days are
            // filled before the first date.
            while (editing
                    && prevDate != null
                    && prevDate.before(examDate)
                    && !DateUtils.datesAreForSameDay(prevDate, examDate)) {
                MyPlanHeader header = new MyPlanHeader(prevDate, 0);
                addSectionHeaderItem(header);
                if (DateUtils.datesAreForSameDay(prevDate, todaysDate)) {
                    todayAdded = true;
                }
                prevDate = DateUtils.getDateByAddingDays(prevDate, 1);
            }

            List<ExamSession> examSessions = this.examSessions.get(examDate);
            // A key with no sessions gets no header here; the header count is the number of
            // sessions, which the edit controls compare with the available subjects.
            if (examSessions.size() > 0) {
                MyPlanHeader header = new MyPlanHeader(examDate, examSessions.size());
                addSectionHeaderItem(header);
                if (DateUtils.datesAreForSameDay(examDate, todaysDate)) {
                    todayAdded = true;
                }
            }

            for (ExamSession examSession : examSessions) {
                MyPlanItem myPlanItem = new MyPlanExamSession(examSession);
                addItem(myPlanItem);
            }

            prevDate = DateUtils.getDateByAddingDays(examDate, 1);
        }

        // Reached when no key falls on today or on a later day, so the today header goes after all
        // past days.
        if (!todayAdded) {
            MyPlanHeader header = new MyPlanHeader(todaysDate, 0);
            addSectionHeaderItem(header);
        }

        // Exams are placed after all session rows exist so that each one can find its day's
        // header.
        if (subjects != null){
            for (Subject subject : subjects.getSubjectsList()) {
                for (Exam exam : subject.getExams()){
                    MyPlanExam myPlanExam = new MyPlanExam(exam);
                    insertExamItem(myPlanExam);
                }
            }
        }

        notifyDataSetChanged();        
    }

    /**
     * Example: with headers for the 1st and the 3rd, an exam on the 2nd reaches the 3rd's header,
     * which is later and not the same day, so a new empty header for the 2nd and then the exam go
     * before it. An exam on the 3rd goes right after that day's first item, ahead of its sessions.
     * An exam later than every row is appended with its own header.
     */
    private void insertExamItem(MyPlanExam myPlanExam) {
        for(int i=0; i<planItems.size(); i++){
            MyPlanItem myPlanItem = planItems.get(i);
            boolean equalDate = DateUtils.datesAreForSameDay(myPlanExam.getDate(), myPlanItem.getDate());
            if (myPlanExam.getDate().before(myPlanItem.getDate())
                    && !equalDate){
                planItems.add(i, new MyPlanHeader(myPlanExam.getDate(), 0));
                planItems.add(i + 1, myPlanExam);
                return;
            } if (equalDate){
                planItems.add(i + 1, myPlanExam);
                return;
            }
        }
        planItems.add(new MyPlanHeader(myPlanExam.getDate(), 0));
        planItems.add(myPlanExam);
    }

    /**
     * Used at once by the available-subject checks, but exam rows appear only at the next rebuild.
     */
    public void setSubjects(Subjects subjects) {
        this.subjects = subjects;
    }

    public void saveModifications() {
        for (MyPlanExamSession toRemoveExamSession : examSessionsToRemove) {
            // Other stored sessions of the same subject and day are deleted along with the row's
            // own session, since the row stood for all of them.
            deleteOtherSessionsOfSubjectForDay(toRemoveExamSession.getLoadedExamSession());
            EntityLoader.getInstance().deleteExamSession(toRemoveExamSession.getLoadedExamSession());
        }
        examSessionsToRemove.clear();

        for (MyPlanItem myPlanItem : planItems) {
            if (!(myPlanItem instanceof MyPlanExamSession)){
                continue;
            }
            MyPlanExamSession myPlanExamSession = (MyPlanExamSession) myPlanItem;
            ExamSession loadedExamSession = myPlanExamSession.getLoadedExamSession();

            if (loadedExamSession != null) {
                // Only rows whose subject or length changed are written; the other sessions are
                // deleted before setSubject so the lookup still uses the old subject and date.
                if (!loadedExamSession.getSubject().equals(myPlanExamSession.getSubject())
                        || loadedExamSession.getStudyLength() != myPlanExamSession.getStudyLength()){
                    deleteOtherSessionsOfSubjectForDay(loadedExamSession);
                    loadedExamSession.setSubject(myPlanExamSession.getSubject());
                    loadedExamSession.studyLength = myPlanExamSession.getStudyLength();
                    EntityLoader.getInstance().saveExamSession(loadedExamSession);
                }

            }

            if (loadedExamSession == null) {
                ExamSession newExamSession = new ExamSession();
                newExamSession.setDate(myPlanExamSession.getDate());
                newExamSession.setSubject(myPlanExamSession.getSubject());
                newExamSession.studyLength = myPlanExamSession.getStudyLength();
                EntityLoader.getInstance().saveExamSession(newExamSession);
                // Linking the new session back means a second save without changes writes nothing
                // further for this row.
                myPlanExamSession.setLoadedExamSession(newExamSession);
            }
        }
        // Caches are cleared so the reloaded map reflects the writes; planItems is not rebuilt
        // here, so setEditing or loadStudyPlan must follow to show it.
        EntityLoader.getInstance().clearCaches();
        examSessions = EntityLoader.getInstance().getExamSessionMap();
    }

    /**
     * A row holds the day's sessions of its subject added into the first one, which alone is kept.
     */
    private void deleteOtherSessionsOfSubjectForDay(ExamSession rowSession) {
        EntityLoader entityLoader = EntityLoader.getInstance();
        for (ExamSession session : entityLoader.getExamSessionListForDateAndSubject(rowSession.date, rowSession.getSubject())) {
            // Sessions are matched by oid, so the row's own session is the one kept.
            if (session.getOid() != rowSession.getOid()) {
                entityLoader.deleteExamSession(session);
            }
        }
    }

    /**
     * Reads the stored map and rebuilds the rows, which also notifies the list to redraw.
     */
    public void loadStudyPlan() {
        examSessions = EntityLoader.getInstance().getExamSessionMap();
        rebuildExamsList();
    }
}
