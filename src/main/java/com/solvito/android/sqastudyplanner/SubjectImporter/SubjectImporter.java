/*
 * Checks that the app named by MY_EXAMS_PACKAGE is installed at a high enough version, then turns
 * a JSON array of subjects into Subject and Exam objects and saves the usable ones through the
 * EntityLoader singleton. The two static checks run independently of the import.
 * importAndSaveToPlan takes an array the caller already holds. It parses the whole array first,
 * then validates and saves subject by subject against the subjects already stored.
 */
package com.solvito.android.sqastudyplanner.SubjectImporter;

import android.content.Context;
import android.content.pm.PackageManager;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.SQASaveResult;
import com.solvito.android.sqastudyplanner.Model.Subject;
import com.solvito.android.sqastudyplanner.Model.Subjects;
import com.solvito.android.sqastudyplanner.Utils.DateHelper;
import com.solvito.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectImporter {
    private static final String TAG = Log.generateTag("SQAMyStudyPlan", SubjectImporter.class);
    public static final String MY_EXAMS_PACKAGE = "com.loc8solutions.sqa.myexams";
    public static final String EXPORT_ACTIVITY_INTENT = "com.loc8solutions.sqa.myexams.activities.ExportActivity";
    public static final String BASE_ARRAY_KEY = "exams";
    public static final int IMPORT_REQUEST = 1;
    /**
     * The floor that isSupportedByMinVersion compares against, one dot-separated integer component
     * at a time.
     */
    private static final String MIN_MY_EXAMS_VERSION_NUMBER = "1.4";

    /**
     * The only signal used for "not installed" is a NameNotFoundException from the package
     * manager.
     */
    public static boolean packageIsInstalled(Context context, String appPackage) {
        boolean installed;
        try {
            context.getPackageManager().getApplicationInfo(appPackage, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    public static boolean packageIsOfCorrectVersionNumber(Context context, String appPackage) {
        boolean correctVersion;
        try {
            // An app that is not installed also lands in the catch below and yields false, the
            // same as a version that is too old.
            String myExamsVersion = context.getPackageManager().getPackageInfo(appPackage, 0).versionName;
            correctVersion = isSupportedByMinVersion(myExamsVersion);
        } catch (PackageManager.NameNotFoundException e) {
            correctVersion = false;
            e.printStackTrace();
        }
        return correctVersion;
    }

    /**
     * Walks both dotted strings in step and stops at the first component that differs. With the
     * minimum "1.4", "1.3.9" stops at 3 < 4 and returns false. "1.10" passes because 10 > 4
     * numerically. "1.4" and "1.4.2" run out of minimum components with no difference and return
     * true. A non-numeric component makes Integer.parseInt throw NumberFormatException, which
     * neither this method nor packageIsOfCorrectVersionNumber catches.
     */
    public static boolean isSupportedByMinVersion(String myExamsVersion) {
        boolean supported = true;
        StringTokenizer myExamsVersionToken = new StringTokenizer(myExamsVersion,".");
        StringTokenizer minMyExamsVersionToken = new StringTokenizer(MIN_MY_EXAMS_VERSION_NUMBER, ".");
        while(myExamsVersionToken.hasMoreTokens() && minMyExamsVersionToken.hasMoreTokens()) {
            int minPart = Integer.parseInt(minMyExamsVersionToken.nextToken());
            int versionPart = Integer.parseInt(myExamsVersionToken.nextToken());
            if (minPart > versionPart) {
                supported = false;
                break;
            }
            // A higher component already decides the comparison
            if (versionPart > minPart) {
                break;
            }
        }
        return supported;
    }

    /**
     * Returns true whenever parsing produced at least one subject, even if every one was then
     * rejected or failed to save. An empty or wholly malformed array returns false. The stored
     * subjects are fetched once, before the loop.
     */
    public boolean importAndSaveToPlan(JSONArray jsonArray) {
        Subjects subjects = EntityLoader.getInstance().getSubjects();
        ArrayList<Subject> importedSubjects = parseJsonToSubjectsArray(jsonArray);
        for (Subject subject : importedSubjects) {
            if (isValidSubjectToImport(subjects, subject)) {
                subject.removePastExams(new Date());
                // A subject left with no exams is not saved, and one that is not saved gets none of
                // its exams saved.
                if (subject.examCount() == 0 || EntityLoader.getInstance().saveSubject(subject) != SQASaveResult.SQASaveResultOK) {
                    continue;
                }
                // Collects only the exams actually saved, so the subject's in-memory exam list
                // afterwards matches storage. Exams with a null name or date are dropped from it.
                List<Exam> savedExams = new ArrayList<Exam>();

                for (Exam exam : subject.getExams()) {
                    // Links each exam back to the subject just saved before the exam itself is
                    // stored.
                    exam.setSubject(subject);
                    if ((exam.name != null) && (exam.date != null)) {
                        EntityLoader.getInstance().saveExam(exam);
                        savedExams.add(exam);
                    }
                }
                subject.setExams(savedExams);
            }
        }

        return (importedSubjects.size() > 0);
    }

    /**
     * A subject is importable only when the stored collection exists, no stored subject has the
     * same name, and its last exam falls after midnight today. For example, an exam at 09:00 today
     * passes, while one at 23:00 yesterday does not. A null stored collection rejects every
     * subject.
     */
    private boolean isValidSubjectToImport(Subjects subjects, Subject subject) {
        return ( (subjects != null) &&
                 (!subjects.containsSubjectWithName(subject.name)) &&
                 (subject.lastExamDate().after(DateHelper.getStartOfDate(new Date()))) );
    }

    /**
     * Each element must hold "subjectName" and an array under BASE_ARRAY_KEY whose entries have a
     * millisecond "date" and an "examName". Any missing or mistyped field throws JSONException.
     * That exception is logged and skips the whole subject, including exams already parsed for it,
     * while later elements are still processed.
     */
    private ArrayList<Subject> parseJsonToSubjectsArray(JSONArray jsonArray) {
        ArrayList<Subject> importedSubjects = new ArrayList<Subject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            ArrayList<Exam> parsedExams = new ArrayList<Exam>();
            try {
                JSONObject subject = jsonArray.getJSONObject(i);
                JSONArray exams = subject.getJSONArray(BASE_ARRAY_KEY);
                for (int examIndex = 0; examIndex < exams.length(); examIndex++) {
                    JSONObject exam = exams.getJSONObject(examIndex);
                    Date examDate = new Date(exam.getLong("date"));
                    String examName = exam.getString("examName");
                    parsedExams.add(new Exam(examName, examDate, null));
                }
                Subject parsedSubject = new Subject(subject.getString("subjectName"));
                parsedSubject.setExams(parsedExams);
                importedSubjects.add(parsedSubject);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        return importedSubjects;
    }

}
