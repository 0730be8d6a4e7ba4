/*
 * Exercises EntityLoader against the database file that the app installs at start. The tests save,
 * update, delete and reload subjects, exams, exam sessions and study blocks, and check the
 * SQASaveResult codes returned by the save rules for names, dates and overlaps. Each test takes
 * the singleton through started(), which pins "today" to a fixed day so that date rules do not
 * depend on the clock; all dates come from day() in a single month. The first test closes the
 * shared connection and runs the initialiser again, as a restart would, to show that rows persist.
 * The last test checks the paging SQL rendered by OrderFactory.
 */
package com.solvito.android.sqastudyplanner.Database;

import com.solvito.android.database.OrderFactory;
import com.solvito.android.sqastudyplanner.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solvito.android.sqastudyplanner.Model.Exam;
import com.solvito.android.sqastudyplanner.Model.ExamSession;
import com.solvito.android.sqastudyplanner.Model.SQASaveResult;
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.Model.StudyBlocks;
import com.solvito.android.sqastudyplanner.Model.Subject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EntityLoaderTest extends AppTestCase {

	private static Date day(int dayOfMonth) {
		// Calendar months are zero-based constants; the date falls at midnight local time.
		return new GregorianCalendar(2030, Calendar.JANUARY, dayOfMonth).getTime();
	}

	private static StudyBlock block(int startDay, int endDay) {
		// Only Monday gets study time (60 minutes); the other weekdays keep the defaults of a new
		// StudyBlock.
		StudyBlock block = new StudyBlock();
		block.setStartDate(day(startDay));
		block.setEndDate(day(endDay));
		block.mondayStudyLength = 60;
		return block;
	}

	/** The app has started (StudyPlannerApplication) before each test. */
	private static EntityLoader started(int today) {
		// The loader is a singleton that the application start has already set up; the override
		// fixes the day that the start-date and last-exam rules compare against.
		EntityLoader loader = EntityLoader.getInstance();
		loader.setTodayDateOverride(day(today));
		return loader;
	}

	@Test
	public void appStartInstallsTheDatabaseAndASecondStartFindsTheSavedRows() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The file already exists before anything is saved, because the application start created
		// it.
		File file = new File(context.getApplicationInfo().dataDir, "studyplanner.db");
		assertTrue(file.exists());
		EntityLoader loader = started(1);

		Subject maths = new Subject("maths");
		Subject art = new Subject("Art");
		assertEquals(SQASaveResult.SQASaveResultOK, loader.saveSubject(maths));
		assertEquals(SQASaveResult.SQASaveResultOK, loader.saveSubject(new Subject("Biology")));
		assertEquals(SQASaveResult.SQASaveResultOK, loader.saveSubject(art));
		Exam paper1 = new Exam("Paper 1", day(20), maths);
		loader.saveExam(paper1);
		loader.saveExam(new Exam("Paper 2", day(25), maths));
		assertEquals(SQASaveResult.SQASaveResultOK, loader.saveStudyBlock(block(2, 10), false));
		ExamSession session = new ExamSession(day(3), maths, 90, paper1);
		// A second session for the same exam, which the test deletes later to check that deletions
		// persist.
		ExamSession dropped = new ExamSession(day(4), maths, 30, paper1);
		loader.saveExamSession(session);
		loader.saveExamSession(dropped);

		// Saving the same object a second time updates its row instead of adding a new one.
		maths.setPriority(80);
		loader.saveSubject(maths);
		session.completed = 1;
		loader.saveExamSession(session);
		loader.deleteSubject(art);
		loader.deleteExamSession(dropped);

		// Closing the shared connection makes the next query reopen the file, and the initialiser
		// then runs as it would on a fresh start.
		closeSharedConnection();
		DatabaseInitialiser.initialise(context);
		loader = started(1);

		List<String> names = new ArrayList<String>();
		for (Subject subject : loader.getSubjects().getSubjectsList()) {
			names.add(subject.getName());
		}
		// Art was deleted; the lowercase name "maths" comes back exactly as it was saved.
		assertEquals(Arrays.asList("Biology", "maths"), names);
		// The lookup with "Maths" finds the subject saved as "maths", so the name match ignores
		// case.
		Subject found = loader.getSubjectWithName("Maths");
		assertEquals(80, found.getPriority());
		assertEquals(2, loader.getExamsForSubject(found).size());
		assertEquals("Paper 1", loader.getNextExamForSubject(found).name);
		List<ExamSession> sessions = loader.getExamSessionListForDateAndSubject(day(3), found);
		assertEquals(1, sessions.size());
		assertEquals(1, sessions.get(0).completed);
		assertEquals(120, loader.getSubjectStudiedAmount(found));
		// Only the completed session is left, because "dropped" was deleted before the restart.
		assertEquals(1, loader.getExamSessions().size());

		StudyBlock saved = loader.getStudyBlockList().get(0);
		assertEquals(day(10), saved.getEndDate());
		loader.deleteStudyBlock(saved);
		assertFalse(loader.hasStudyBlocks());
	}

	@Test
	public void subjectNamesMustDifferIgnoringCase() {
		// "maths" clashes with "Maths" when case is ignored, while "Math" does not; re-saving
		// maths with a new priority passes, so a subject's own name is not counted as a clash.
		EntityLoader loader = started(1);
		Subject maths = new Subject("Maths");
		assertEquals(SQASaveResult.SQASaveResultOK, loader.saveSubject(maths));

		assertEquals(SQASaveResult.SQASaveResultFailedWithSameName, loader.saveSubject(new Subject("maths")));
		assertEquals(SQASaveResult.SQASaveResultOK, loader.saveSubject(new Subject("Math")));
		maths.setPriority(10);
		assertEquals(SQASaveResult.SQASaveResultOK, loader.saveSubject(maths));
	}

	@Test
	public void studyBlockMustStartFromTodayAndEndBeforeTheLastExam() {
		EntityLoader loader = started(3);
		// With no exams yet there is no last exam, and even a block starting today fails with the
		// after-last-exam result.
		assertEquals(SQASaveResult.SQASaveResultFailedAfterLastExam, loader.saveStudyBlock(block(3, 5), false));

		Subject maths = new Subject("Maths");
		loader.saveSubject(maths);
		loader.saveExam(new Exam("Paper 1", day(10), maths));
		loader.saveExam(new Exam("Paper 2", day(20), maths));

		// Today is day 3, so a block that starts on day 2 is rejected. Below, a block ending on
		// day 20, the last exam's day, fails, while one ending on day 15 passes, so a block must
		// end strictly before the last exam.
		assertEquals(SQASaveResult.SQASaveResultFailedStartBeforeToday, loader.saveStudyBlock(block(2, 5), false));
		assertEquals(SQASaveResult.SQASaveResultFailedAfterLastExam, loader.saveStudyBlock(block(3, 20), false));
		assertEquals(SQASaveResult.SQASaveResultOK, loader.saveStudyBlock(block(3, 15), false));
	}

	@Test
	public void overlappingStudyBlockNeedsSplitsAndSplittingCutsTheOthers() {
		EntityLoader loader = started(1);
		Subject maths = new Subject("Maths");
		loader.saveSubject(maths);
		loader.saveExam(new Exam("Paper 1", day(31), maths));
		assertEquals(SQASaveResult.SQASaveResultOK, loader.saveStudyBlock(block(5, 10), false));

		// The block on days 8–12 overlaps the saved block on days 5–10 and is refused without
		// splitting; days 11–12 are free and save normally.
		assertEquals(SQASaveResult.SQASaveResultFailedSplitsRequired, loader.saveStudyBlock(block(8, 12), false));
		assertEquals(SQASaveResult.SQASaveResultOK, loader.saveStudyBlock(block(11, 12), false));
		// With splitting allowed, days 8–9 cut the block on days 5–10 into 5–7, 8–9 and 10–10,
		// which gives the start days 5, 8, 10 and 11 expected below.
		assertEquals(SQASaveResult.SQASaveResultOK, loader.saveStudyBlock(block(8, 9), true));

		List<Date> starts = new ArrayList<Date>();
		for (StudyBlock saved : loader.getStudyBlockList()) {
			starts.add(saved.getStartDate());
		}
		assertEquals(Arrays.asList(day(5), day(8), day(10), day(11)), starts);

		// A block that trims a listed one leaves that one listed once.
		StudyBlocks inMemory = loader.getStudyBlocks();
		// Days 12–14 overlap the block on days 11–12, which gets trimmed; the count goes from 4 to
		// 5, not 6, so the trimmed block is not listed twice.
		inMemory.addStudyBlock(block(12, 14));
		assertEquals(5, inMemory.size());
	}

	@Test
	public void aPageFromAnOffsetStartsThere() {
		// A page size of 20 moved to offset 40 must render as LIMIT 20 OFFSET 40.
		assertTrue(new OrderFactory().orderWithLimit(20, 0, "date").pageFromOffset(40).renderSQL().endsWith(" LIMIT 20 OFFSET 40"));
	}
}
