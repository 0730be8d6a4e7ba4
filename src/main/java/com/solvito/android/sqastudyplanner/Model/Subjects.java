/*
 * Holds a list of Subject objects and tracks unsaved changes for them. Each added subject reports
 * to this collection as a DirtyListener, and the collection passes dirty and clean changes on to
 * its own listeners. The collection becomes clean only once no subject is dirty. Removed subjects
 * with a nonzero oid are kept for later deletion, and the other methods are lookups and totals
 * over the list.
 */
package com.solvito.android.sqastudyplanner.Model;

import com.solvito.android.sqastudyplanner.PlanBuilder.DirtyListener;
import com.solvito.util.StringUtils;
import com.solvito.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Subjects implements DirtyListener {
	
	
	private static final String TAG = Log.generateTag("sqa", Session.class);
	
	List<Subject> subjects = new ArrayList<Subject>();
	List<Subject> subjectsToDelete = new ArrayList<Subject>();
	/**
	 * Starts true, so a new collection counts as changed until it is marked clean.
	 */
	boolean dirty = true;
	List<DirtyListener> dirtyListeners = new ArrayList<DirtyListener>();
	
	public boolean isDirty() {
		return dirty;
	}
	
	
	public List<Subject> getSubjectsList() {
		return subjects;
	}
	
	/**
	 * Registers this collection as the subject's listener and sets the subject's back-reference,
	 * so later changes to the subject reach this collection's listeners.
	 */
	public void addSubject(Subject subject) {
		subjects.add(subject);
		subject.addDirtyListener(this);
		subject.subjects = this;
		markSubjectsAsDirty();
	}
	
	/**
	 * Builds the copy through addSubject, so each copied subject is wired to the new collection.
	 * The dirty flag is copied last, which overrides the true value set by those adds.
	 */
	public Subjects copy() {
		Subjects subjectsCopy = new Subjects();
		for (Subject subject : subjects) {
			subjectsCopy.addSubject(subject.copy());
		}
		for(Subject subject : subjectsToDelete) {
			subjectsCopy.removeSubject(subject.copy());
		}
		subjectsCopy.dirty = dirty;
		return subjectsCopy;
	}
	
	public void removePastExams(Date todayDate) {
		List<Subject> subjectListToRemove = new ArrayList<Subject>();
		
		// Matches are gathered first and removed after the loop, because removing from subjects
		// while iterating over it would throw ConcurrentModificationException.
		for (Subject subject : subjects) {
			subject.removePastExams(todayDate);
			if (subject.examCount()==0) {
				subjectListToRemove.add(subject);
			}
		}
		subjects.removeAll(subjectListToRemove);
	}

	public int totalPriority() {
		int priorityAcc = 0;	
		
		for (Subject subject : subjects) {		
			priorityAcc += subject.getPriority();
		}
		
		return priorityAcc;
	}
	
	public Subject subjectWithName(String name) {
		return subjectWithNameExcluding(name, null);
	}
	
	/**
	 * The name match ignores case and skips the excluded subject by identity; a null name returns
	 * null.
	 */
	private Subject subjectWithNameExcluding(String name, Subject subjectToExclude) {
		if (name == null) return null;
		for (Subject subject : subjects) {
			if (subject == subjectToExclude) continue;
			if (subject.getName().equalsIgnoreCase(name)) {
				return subject;
			}
		}
		return null;
	}

	public void removeSubject(Subject subject) {
		subject.removeDirtyListener(this);	
		// Only subjects with a nonzero oid are queued in subjectsToDelete.
		if (subject.oid!=0) {
			subjectsToDelete.add(subject);
		}
		subjects.remove(subject);
		markSubjectsAsDirty();
	}

	@Override
	public void itemWasMarkedAsDirty(Object item) {
		markSubjectsAsDirty();
	}

	@Override
	public void itemWasMarkedAsClean(Object item) {
		// The collection is clean only once none of its subjects is dirty.
		for (Subject subject : subjects) {
			if (subject.dirty) return;
		}
		markSubjectsAsClean();
	}
	
	
	private void markSubjectsAsClean() {
		dirty = false;
		for (DirtyListener dirtyListener : dirtyListeners) {
			dirtyListener.itemWasMarkedAsClean(this);
		}
	}

	private void markSubjectsAsDirty() {
		dirty = true;
		for (DirtyListener dirtyListener : dirtyListeners) {
			dirtyListener.itemWasMarkedAsDirty(this);
		}
		
	}
	
	/**
	 * The subject itself is dropped only when deleteSubject is set and removing the exam left it
	 * with no exams.
	 */
	public void removeExamWithName(String examName, String subjectName, boolean deleteSubject) {
		Subject subject = subjectWithName(subjectName);
		
		Exam examToRemove = subject.examWithName(examName); 
		if (examToRemove != null) {
			subject.removeExam(examToRemove);
			if (deleteSubject) {
				if (subject.examCount() == 0) {
					removeSubject(subject);
				}
			}
		}
	}

	public boolean subjectWithIdExists(long subjectOid) {
		Subject subjectInPlan = subjectWithId(subjectOid);
		return subjectInPlan!=null;
	}
	
	private Subject subjectWithId(long subjectOid) {
		// An oid of 0 never matches.
		if (subjectOid == 0) return null;
		for (Subject subject : subjects) {
			if (subject.oid==subjectOid) {
				return subject;
			}
		}
		return null;
	}

	public Date lastExamDate() {
		Date lastExamDate = null;
		
		for (Subject subject : subjects) {
			// The first subject's date is always taken, even if it is null; after that, a date
			// replaces the current one only if it is later. For example, dates null, day 3 and day
			// 7 give null, then day 3 (because the current value is null), then day 7.
			if (lastExamDate==null || (subject.lastExamDate()!=null&&(lastExamDate.before(subject.lastExamDate())))) {
				lastExamDate = subject.lastExamDate();
			}
		}
		
		return lastExamDate;
	}

	public int size() {
		return subjects.size();
	}

	public String fingerprint() {
		String stringFingerprint = "";
		for (Subject subject : subjects) {
			// For example, a subject with length 45, priority 2 and one exam at 1000 ms adds
			// "L45DP2E1000"; the MD5 of the whole string changes whenever any of these values, or
			// their order, changes.
			stringFingerprint += "L"+subject.getPreferredSessionLength()+"DP"+subject.getPriority();
			for(Exam exam : subject.getExams()) {
				stringFingerprint += "E"+exam.date.getTime();
			}
		}
		Log.d(TAG, stringFingerprint);
		return StringUtils.md5(stringFingerprint);
	}

	public boolean containsExam(Exam examToCheckFor) {
		for (Subject subject : subjects) {
			if (subject.containsExam(examToCheckFor)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsSubject(Subject subjectToCheckFor) {
		for (Subject subject : subjects) {
			if (subject.isSameSubjectAs(subjectToCheckFor)) {
				return true;
			}
		}
		return false;
	}


	public boolean containsSubjectId(long subjectId) {
		for (Subject subject : subjects) {
			if (subject.getOid()==subjectId) {
				return true;
			}
		}
		return false;
	}


	public Subject getSubject(long subjectId) {
		for (Subject subject : subjects) {
			if (subject.getOid()==subjectId) {
				return subject;
			}
		}
		return null;
	}


	/**
	 * Unlike removeSubject, this does not detach the listener, queue the subject or mark the
	 * collection dirty.
	 */
	public void deleteSubject(Subject subject) {
		subjects.remove(subject);
	}


	public boolean containsSubjectWithName(String name) {
		for (Subject subject : subjects) {
			// Case-sensitive, unlike subjectWithName.
			if (subject.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

}
