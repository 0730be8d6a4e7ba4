/*
 * Turns named study-planner user actions into analytics events made of three strings (category,
 * sub-category, label) and also records screen views, all through the shared Analytics instance.
 * Each action method picks fixed constants and calls logEventWithCategory. That method wraps the
 * strings with Event.create and hands them to writeEvent. Both writeEvent and trackScreen skip
 * silently when the instance is null; otherwise they forward the data and write a debug log line.
 * Several label and sub-category constants hold the same text, so the slot a string fills, not the
 * constant's name, decides what is logged.
 */
package com.solvito.android.sqastudyplanner.Analytics;

import analytics.Tracker;

import com.solvito.android.analytics.Analytics;
import com.solvito.android.analytics.Event;
import com.solvito.util.Log;

public final class StudyPlannerTracker implements Tracker
{
	/**
	 * Category constants fill the first slot of each event. Their text is what Event.create
	 * receives, so renaming a field changes nothing logged, but changing a string value changes
	 * the logged data.
	 */
	public static final String ANALYTICS_EVENT_CATEGORY_STARTUP 					= "Startup";
	public static final String ANALYTICS_EVENT_CATEGORY_RESOURCES 					= "Resources";
	public static final String ANALYTICS_EVENT_CATEGORY_MYSUBJECTS 					= "MySubjects";
	public static final String ANALYTICS_EVENT_CATEGORY_MYAVAILABILITY 				= "MyAvailability";
	public static final String ANALYTICS_EVENT_CATEGORY_EDIT_AVAILABILITY 			= "EditAvailability";
	public static final String ANALYTICS_EVENT_CATEGORY_MYPLAN 						= "MyPlan";
	public static final String ANALYTICS_EVENT_CATEGORY_MYSTATISTICS 				= "MyStatistics";
	public static final String ANALYTICS_EVENT_CATEGORY_HOME 						= "Home";
	public static final String ANALYTICS_EVENT_CATEGORY_NOTIFICATIONS 				= "Notifications";
	public static final String ANALYTICS_EVENT_CATEGORY_SHARE 						= "Share";
	public static final String ANALYTICS_EVENT_CATEGORY_MYEXAMS 					= "MyExams";
	public static final String ANALYTICS_EVENT_CATEGORY_ADD_SUBJECT 				= "AddSubject";
	public static final String ANALYTICS_EVENT_CATEGORY_EDIT_SUBJECT 				= "EditSubject";
	public static final String ANALYTICS_EVENT_CATEGORY_MY_PRIORITIES 				= "MyPriorities";
	public static final String ANALYTICS_EVENT_CATEGORY_COMPLETING_PERIODS 			= "CompletingPeriods";

	/**
	 * Label constants appear in the label slot, but many methods also pass them as the
	 * sub-category. For example, homeScreenHelpPressed sends LABEL_HELP in the middle slot, giving
	 * ("Home", "Help", null).
	 */
	public static final String ANALYTICS_EVENT_LABEL_MYEXAMS_APP 					= "MyExamsApp";
	public static final String ANALYTICS_EVENT_LABEL_MYSQA 						= "MySQA";
	public static final String ANALYTICS_EVENT_LABEL_STUDY_GUIDES 					= "StudyGuides";
	
	public static final String ANALYTICS_EVENT_LABEL_HELP							= "Help";
	public static final String ANALYTICS_EVENT_LABEL_EXPORT						= "Export";
	public static final String ANALYTICS_EVENT_LABEL_IMPORT						= "Import";
	public static final String ANALYTICS_EVENT_LABEL_DELETE						= "Delete";
	public static final String ANALYTICS_EVENT_LABEL_YES							= "Yes";
	public static final String ANALYTICS_EVENT_LABEL_NO							= "No";
	public static final String ANALYTICS_EVENT_LABEL_EDIT							= "Edit";
	public static final String ANALYTICS_EVENT_LABEL_DONE							= "Done";
	public static final String ANALYTICS_EVENT_LABEL_CANCEL						= "Cancel";
	public static final String ANALYTICS_EVENT_LABEL_TO_HOME						= "To_Home";
	public static final String ANALYTICS_EVENT_LABEL_SUBJECT						= "Subject";
	public static final String ANALYTICS_EVENT_LABEL_TO_PRIORITIES					= "To_Priorities";
	public static final String ANALYTICS_EVENT_LABEL_BACK							= "Back";
	public static final String ANALYTICS_EVENT_LABEL_TO_SUBJECTS					= "To_Subjects";
	public static final String ANALYTICS_EVENT_LABEL_SUBJECTS						= "Subjects";
	public static final String ANALYTICS_EVENT_LABEL_PRIORITIES					= "Priorities";
	public static final String ANALYTICS_EVENT_LABEL_AVAILABILITY					= "Availability";
	public static final String ANALYTICS_EVENT_LABEL_EXAMS							= "Exams";
	public static final String ANALYTICS_EVENT_LABEL_CHANGE						= "Change";
	public static final String ANALYTICS_EVENT_LABEL_MENU							= "Menu";
	public static final String ANALYTICS_EVENT_LABEL_BUILD							= "Build";
	/**
	 * Holds the same text as ANALYTICS_EVENT_CATEGORY_MYPLAN. homeScreenMyPlanPressed uses it as a
	 * sub-category, giving ("Home", "MyPlan", null).
	 */
	public static final String ANALYTICS_EVENT_LABEL_MYPLAN						= "MyPlan";
	public static final String ANALYTICS_EVENT_LABEL_ADD_SESSION				 	= "AddSession";
	public static final String ANALYTICS_EVENT_LABEL_LOCAL_CALENDAR 				= "Local_Calendar";
	public static final String ANALYTICS_EVENT_LABEL_MAIL_SENT						= "Mail_Sent";
	public static final String ANALYTICS_EVENT_LABEL_FACEBOOK_SENT 				= "Facebook_Sent";
	public  static final String ANALYTICS_EVENT_LABEL_SENT							= "Sent";
	public  static final String ANALYTICS_EVENT_LABEL_CHANGED						= "Changed";
	public static final String ANALYTICS_EVENT_LABEL_ADD_BLOCK 					= "AddBlock";
	public static final String ANALYTICS_EVENT_LABEL_DELETE_EXAM					= "DeleteExam";
	public static final String ANALYTICS_EVENT_LABEL_STUDY_PERIOD					= "StudyPeriod";
	public static final String ANALYTICS_EVENT_LABEL_TODAY							= "Today";
	public static final String ANALYTICS_EVENT_LABEL_DELETE_SESSION				= "DeleteSession";
	public static final String ANALYTICS_EVENT_LABEL_SESSIONS_IN_PAST				= "SessionsInPast";
	public static final String ANALYTICS_EVENT_LABEL_SESSIONS_IN_FUTURE			= "SessionsFuture";
	public static final String ANALYTICS_EVENT_LABEL_SESSIONS_TODAY				= "SessionsToday";
	public static final String ANALYTICS_EVENT_LABEL_INFO							= "Info";
	public static final String ANALYTICS_EVENT_LABEL_OK							= "OK";
	public static final String ANALYTICS_EVENT_LABEL_USED_TO_ACCESS_APP			= "Used_To_Access_App";
	public static final String ANALYTICS_EVENT_LABEL_SEND							= "Send";
	public static final String ANALYTICS_EVENT_LABEL_EXISTING_AVAILABILITY			= "Existing_Availability";
	public static final String ANALYTICS_EVENT_LABEL_OPEN_URL_CANCEL 				= "OpenUrlCancel";
	public static final String ANALYTICS_EVENT_LABEL_RESOURCES 					= "Resources";
	public static final String ANALYTICS_EVENT_LABEL_RATE_APP 						= "RateApp";
	public static final String ANALYTICS_EVENT_LABEL_STATISTICS 					= "Statistics";
	public static final String ANALYTICS_EVENT_LABEL_FIRST_LAUNCH					= "First_Launch";
	public static final String ANALYTICS_EVENT_LABEL_LAST_LAUNCH					= "Last_Launch";
	public static final String ANALYTICS_EVENT_LABEL_UNDERSTAND 					= "Understand";
	public static final String ANALYTICS_EVENT_LABEL_ABOUT_STUDYPLANNER 			= "AboutStudyPlanner";
	public static final String ANALYTICS_EVENT_LABEL_ABOUT_SOLVITO 				= "AboutExampleSoft";
	public static final String ANALYTICS_EVENT_LABEL_SEND_FEEDBACK 				= "SendFeedback";
	public static final String ANALYTICS_EVENT_LABEL_TO_AVAILABILITY 				= "To_Availability";
	public static final String ANALYTICS_EVENT_LABEL_TO_PLAN 						= "To_Plan";
	public static final String ANALYTICS_EVENT_CATEGORY_INFO 						= "Info";
	
	/**
	 * The shared instance is read once, when this tracker is constructed, and kept in a final
	 * field. If it is null at that moment, this tracker drops every screen and event for its whole
	 * life, even if a shared instance appears later.
	 */
	private final Analytics analytics = Analytics.getSharedInstance();

	public void stopTracking()
	{
	}

	/**
	 * Sends the screen name to the shared instance and mirrors it to the debug log under the tag
	 * "Analytics (StudyPlanner)".
	 */
	public void trackScreen(String screenName)
	{
		// With no instance, nothing reaches the debug log either. So a missing log line can mean
		// the instance was null, not that the call never happened.
		if (null != analytics)
		{
			analytics.trackScreen(screenName);
			Log.d("Analytics (StudyPlanner)", "Screen : " + screenName);
		}
	}

	/**
	 * Every named action method funnels through here. Many callers pass null as the label, which
	 * is handed to Event.create as is.
	 */
	public void logEventWithCategory(String category, String subCategory, String label)
	{
		writeEvent(Event.create(category, subCategory, label));
	}
	
	/**
	 * Sends the event with logExternalEvent, then logs "(category, subCategory, label)" read back
	 * through the Event getters. For example, myPlanScreenEditDonePressed logs "(MyPlan, Edit,
	 * Done)".
	 */
	private void writeEvent(Event event)
	{
		if (null != analytics)
		{
			analytics.logExternalEvent(event);
			Log.d("Analytics (StudyPlanner)", "(" + event.getCategory() + ", " + event.getSubCategory() + ", " + event.getLabel() + ")");
		}
	}

	/**
	 * Sub-category constants fill the middle slot. Edit, Export, Help, Import, Cancel and Back
	 * share text with label constants, so SUB_CATEGORY_HELP and LABEL_HELP produce identical
	 * events in the same slot.
	 */
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_INSTALLED_ON 				= "Installed_On";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_NOT_INSTALLED_ON 			= "Not_Installed_On";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_INSTALLED_SINCE 			= "Installed_Since";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_STUDY_PERIODS_COMPLETED 	= "StudyPeriodsCompleted";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_UNINSTALLED_SINCE 			= "Uninstalled_Since";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_DISCLAIMER 				= "Disclaimer";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_EDIT						= "Edit";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_EXPORT						= "Export";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_ADD						= "Add";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_HELP						= "Help";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_IMPORT						= "Import";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_CANCEL						= "Cancel";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_STUDY_PERIODS_UPDATED		= "StudyPeriodUpdated";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_CONFLICTING_BLOCKS			= "ConflictingBlocks";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_ENDDATE					= "EndDate";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_STARTDATE					= "StartDate";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_BACK						= "Back";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_NEXT						= "Next";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_PREFERRED_STUDY_LENGTH		= "PreferredStudyLength";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_STUDY_GUIDE_LOADED			= "StudyGuideLoaded";
	public static final String ANALYTICS_EVENT_SUB_CATEGORY_ABOUT_STUDYPLANNER			= "AboutStudyPlanner";
	
	/**
	 * The four myExams methods log under MyExams. The first two pair an install state with
	 * First_Launch; the last two pair a change with Last_Launch, e.g. ("MyExams", "Installed_On",
	 * "First_Launch"). Which one applies is decided by the caller.
	 */
	public void myExamsInstalledOnFirstLaunch()
	{
		// "An event when myExams is installed on first launch of app"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYEXAMS, ANALYTICS_EVENT_SUB_CATEGORY_INSTALLED_ON, ANALYTICS_EVENT_LABEL_FIRST_LAUNCH);
	}

	public void myExamsNotInstalledOnFirstLaunch()
	{
		// "An event when myExams is not installed on first launch of app"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYEXAMS, ANALYTICS_EVENT_SUB_CATEGORY_NOT_INSTALLED_ON, ANALYTICS_EVENT_LABEL_FIRST_LAUNCH);
	}

	public void myExamsInstallSinceLastLaunch()
	{
		// "An event when myExams is installed since last launch of app"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYEXAMS, ANALYTICS_EVENT_SUB_CATEGORY_INSTALLED_SINCE, ANALYTICS_EVENT_LABEL_LAST_LAUNCH);
	}

	public void myExamsUnInstallSinceLastLaunch()
	{
		// "An event when myExams is uninstalled since last launch of app"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYEXAMS, ANALYTICS_EVENT_SUB_CATEGORY_UNINSTALLED_SINCE, ANALYTICS_EVENT_LABEL_LAST_LAUNCH);
	}

	public void startupDisclaimerUnderstandPressed()
	{
		// "Tracked when on first load up user clicks to proceed the app"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_STARTUP, ANALYTICS_EVENT_SUB_CATEGORY_DISCLAIMER, ANALYTICS_EVENT_LABEL_UNDERSTAND);
	}

	/**
	 * Each home-screen method passes the button or tile name as the sub-category with a null
	 * label, so the name sits in the middle slot.
	 */
	public void homeScreenHelpPressed()
	{
		// "An event tracked when a user presses the help button on the home screen"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_HOME, ANALYTICS_EVENT_LABEL_HELP, null);
	}

	public void homeScreenResourcesPressed()
	{
		// "An event tracked when a user presses the resources tile on home screen"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_HOME, ANALYTICS_EVENT_LABEL_RESOURCES, null);
	}

	public void homeScreenSubjectsPressed()
	{
		// "An event tracked when a user presses the Subjects tile on home screen"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_HOME, ANALYTICS_EVENT_LABEL_SUBJECTS, null);
	}

	public void homeScreenPrioritiesPressed()
	{
		// "An event tracked when a user presses the Priorities tile on home screen"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_HOME, ANALYTICS_EVENT_LABEL_PRIORITIES, null);
	}

	public void homeScreenAvailabilitiesPressed()
	{
		// "An event tracked when a user presses the availabilities tile on home screen"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_HOME, ANALYTICS_EVENT_LABEL_AVAILABILITY, null);
	}

	public void homeScreenMyPlanPressed()
	{
		// "An event tracked when a user presses the MyPlan tile on home screen"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_HOME, ANALYTICS_EVENT_LABEL_MYPLAN, null);
	}

	public void homeScreenStatisticsPressed()
	{
		// "An event tracked when a user presses the Statistics tile on home screen"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_HOME, ANALYTICS_EVENT_LABEL_STATISTICS, null);
	}

	/**
	 * Both statistics share methods use Export as the sub-category and the channel as the label.
	 * myPlanScreenExportToMailSent and myPlanScreenExportToFacebookSent log the same pair under
	 * MyPlan.
	 */
	public void myStatisticsScreenExportToMailSent()
	{
		// "An event tracked when a user presses the Statistics export to Mail"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSTATISTICS, ANALYTICS_EVENT_LABEL_EXPORT, ANALYTICS_EVENT_LABEL_MAIL_SENT);
	}

	public void myStatisticsScreenExportToFacebookSent()
	{
		// "An event tracked when a user presses the Statistics export to facebook"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSTATISTICS, ANALYTICS_EVENT_LABEL_EXPORT, ANALYTICS_EVENT_LABEL_FACEBOOK_SENT);
	}

	public void mySubjectsEditPressed()
	{
		// "An event tracked when a user presses the edit button on MySubjects screen"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSUBJECTS, ANALYTICS_EVENT_LABEL_EDIT, null);
	}

	public void mySubjectsDonePressed()
	{
		// "An event tracked when a user presses the done button on MySubjects screen"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSUBJECTS, ANALYTICS_EVENT_LABEL_DONE, null);
	}
	
	public void mySubjectsCancelPressed()
	{
		// "An event tracked when a user presses the cancel button on MySubjects screen"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSUBJECTS, ANALYTICS_EVENT_LABEL_CANCEL, null);
	}
	
	public void mySubjectsBackToHomePressed()
	{
		// "An event tracked when a user presses back to Home on MySubjects screen"
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSUBJECTS, ANALYTICS_EVENT_LABEL_BACK, ANALYTICS_EVENT_LABEL_TO_HOME);
	}
	
	/**
	 * Logs ("MySubjects", "Add", "Subject"): the action goes in the sub-category and the thing
	 * added goes in the label.
	 */
	public void mySubjectsAddSubjectPressed()
	{
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSUBJECTS, ANALYTICS_EVENT_SUB_CATEGORY_ADD, ANALYTICS_EVENT_LABEL_SUBJECT);
	}
	
	public void mySubjectsHelpPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSUBJECTS, ANALYTICS_EVENT_SUB_CATEGORY_HELP, null);
	}

	/**
	 * Shares the Import sub-category with mySubjectsImportYes and mySubjectsImportNo. Only the
	 * label tells them apart: null here, Yes or No there.
	 */
	public void mySubjectsImportPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSUBJECTS, ANALYTICS_EVENT_SUB_CATEGORY_IMPORT, null);
	}

	public void mySubjectsImportYes() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSUBJECTS, ANALYTICS_EVENT_SUB_CATEGORY_IMPORT, ANALYTICS_EVENT_LABEL_YES);
	}

	public void mySubjectsImportNo() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSUBJECTS, ANALYTICS_EVENT_SUB_CATEGORY_IMPORT, ANALYTICS_EVENT_LABEL_NO);
	}

	public void mySubjectsDeleteSubjectPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSUBJECTS, ANALYTICS_EVENT_LABEL_DELETE, null);
	}

	/**
	 * The Next and Back navigation methods on the subjects, priorities and availability screens
	 * use Next or Back as the sub-category and a To_ label naming the destination. For example,
	 * this one logs ("MySubjects", "Next", "To_Priorities").
	 */
	public void mySubjectsNextToPrioritiesPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYSUBJECTS, ANALYTICS_EVENT_SUB_CATEGORY_NEXT, ANALYTICS_EVENT_LABEL_TO_PRIORITIES);
	}

	/**
	 * The isEdit flag picks the category: true logs ("EditSubject", "Done", null) and false logs
	 * ("AddSubject", "Done", null). Every editSubjectScreen method repeats this choice, so adding
	 * and editing a subject are counted separately under the same method names.
	 */
	public void editSubjectScreenDonePressed(boolean isEdit) {
		logEventWithCategory(isEdit ? ANALYTICS_EVENT_CATEGORY_EDIT_SUBJECT : ANALYTICS_EVENT_CATEGORY_ADD_SUBJECT, ANALYTICS_EVENT_LABEL_DONE, null);
	}

	/**
	 * Uses SUB_CATEGORY_CANCEL where the Done method uses a label constant. The text "Cancel" is
	 * the same in either constant, so the event is ("EditSubject", "Cancel", null) or
	 * ("AddSubject", "Cancel", null).
	 */
	public void editSubjectScreenCancelPressed(boolean isEdit) {
		logEventWithCategory(isEdit ? ANALYTICS_EVENT_CATEGORY_EDIT_SUBJECT : ANALYTICS_EVENT_CATEGORY_ADD_SUBJECT, ANALYTICS_EVENT_SUB_CATEGORY_CANCEL, null);		
	}

	public void editSubjectScreenDeleteExamPressed(boolean isEdit) {
		logEventWithCategory(isEdit ? ANALYTICS_EVENT_CATEGORY_EDIT_SUBJECT : ANALYTICS_EVENT_CATEGORY_ADD_SUBJECT, ANALYTICS_EVENT_LABEL_DELETE_EXAM, null);
	}

	/**
	 * Both help methods use the Help sub-category. The label, StudyPeriod or Exams, says which
	 * help was opened.
	 */
	public void editSubjectScreenHelpStudyPeriodPressed(boolean isEdit) {
		logEventWithCategory(isEdit ? ANALYTICS_EVENT_CATEGORY_EDIT_SUBJECT : ANALYTICS_EVENT_CATEGORY_ADD_SUBJECT, ANALYTICS_EVENT_SUB_CATEGORY_HELP, ANALYTICS_EVENT_LABEL_STUDY_PERIOD);
	}

	public void editSubjectScreenHelpExamPressed(boolean isEdit) {
		logEventWithCategory(isEdit ? ANALYTICS_EVENT_CATEGORY_EDIT_SUBJECT : ANALYTICS_EVENT_CATEGORY_ADD_SUBJECT, ANALYTICS_EVENT_SUB_CATEGORY_HELP, ANALYTICS_EVENT_LABEL_EXAMS);		
	}

	/**
	 * Uses the past-tense label Changed, unlike the availability date methods, which log Change.
	 */
	public void editSubjectScreenStudyLengthChanged(boolean isEdit) {
		logEventWithCategory(isEdit ? ANALYTICS_EVENT_CATEGORY_EDIT_SUBJECT : ANALYTICS_EVENT_CATEGORY_ADD_SUBJECT, ANALYTICS_EVENT_SUB_CATEGORY_PREFERRED_STUDY_LENGTH, ANALYTICS_EVENT_LABEL_CHANGED);
	}
	
	/**
	 * Priorities-screen help and menu presses log the button name as the sub-category with a null
	 * label, the same shape as the home-screen events.
	 */
	public void prioritiesScreenHelpPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MY_PRIORITIES, ANALYTICS_EVENT_LABEL_HELP, null);
	}
	
	public void prioritiesScreenMenuPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MY_PRIORITIES, ANALYTICS_EVENT_LABEL_MENU, null);
	}

	public void prioritiesScreenBackToSubjectsPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MY_PRIORITIES, ANALYTICS_EVENT_LABEL_BACK, ANALYTICS_EVENT_LABEL_TO_SUBJECTS);
	}

	public void prioritiesScreenNextToAvailabilityPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MY_PRIORITIES, ANALYTICS_EVENT_SUB_CATEGORY_NEXT, ANALYTICS_EVENT_LABEL_TO_AVAILABILITY);
	}

	/**
	 * Availability edit events keep Edit as the sub-category and vary the label: Done, Cancel,
	 * Existing_Availability or Delete. availabilityScreenEditPressed sends a null label.
	 */
	public void availabilityScreenEditDonePressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYAVAILABILITY, ANALYTICS_EVENT_LABEL_EDIT, ANALYTICS_EVENT_LABEL_DONE);
	}

	public void availabilityScreenEditCancelPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYAVAILABILITY, ANALYTICS_EVENT_LABEL_EDIT, ANALYTICS_EVENT_LABEL_CANCEL);
	}

	public void availabilityScreenEditPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYAVAILABILITY, ANALYTICS_EVENT_LABEL_EDIT, null);
	}

	/**
	 * Gives ("MyAvailability", "AddBlock", null). AddBlock is a label constant placed in the
	 * sub-category slot.
	 */
	public void availabilityScreenAddBlockPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYAVAILABILITY, ANALYTICS_EVENT_LABEL_ADD_BLOCK, null);
	}

	public void availabilityScreenMenuPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYAVAILABILITY, ANALYTICS_EVENT_LABEL_MENU, null);
	}

	public void availabilityScreenBackToPrioritiesPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYAVAILABILITY, ANALYTICS_EVENT_LABEL_BACK, ANALYTICS_EVENT_LABEL_TO_PRIORITIES);
	}

	public void availabilityScreenNextToPlanPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYAVAILABILITY, ANALYTICS_EVENT_SUB_CATEGORY_NEXT, ANALYTICS_EVENT_LABEL_TO_PLAN);
	}

	public void availabilityScreenHelpPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYAVAILABILITY, ANALYTICS_EVENT_LABEL_HELP, null);
	}
	
	public void availabilityScreenEditExistingAvailability() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYAVAILABILITY, ANALYTICS_EVENT_LABEL_EDIT, ANALYTICS_EVENT_LABEL_EXISTING_AVAILABILITY);
	}
	
	public void availabilityScreenEditDeletePressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYAVAILABILITY, ANALYTICS_EVENT_LABEL_EDIT, ANALYTICS_EVENT_LABEL_DELETE);
	}

	public void editAvailabilityScreenHelpPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_EDIT_AVAILABILITY, ANALYTICS_EVENT_LABEL_HELP, null);
	}

	/**
	 * The Yes or No answer goes in the label under the Cancel sub-category.
	 * editAvailabilityScreenCancelPressed logs the same pair with a null label, so the two are
	 * told apart by label alone.
	 */
	public void editAvailabilityScreenCancelChangesYesPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_EDIT_AVAILABILITY, ANALYTICS_EVENT_LABEL_CANCEL, ANALYTICS_EVENT_LABEL_YES);
	}

	public void editAvailabilityScreenCancelChangesNoPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_EDIT_AVAILABILITY, ANALYTICS_EVENT_LABEL_CANCEL, ANALYTICS_EVENT_LABEL_NO);
	}

	/**
	 * The two conflicting-blocks methods differ only in their label, OK or Cancel.
	 */
	public void editAvailabilityScreenDoneConflictingBlocksOK() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_EDIT_AVAILABILITY, ANALYTICS_EVENT_SUB_CATEGORY_CONFLICTING_BLOCKS, ANALYTICS_EVENT_LABEL_OK);
	}

	public void editAvailabilityScreenDoneConflictingBlocksCancel() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_EDIT_AVAILABILITY, ANALYTICS_EVENT_SUB_CATEGORY_CONFLICTING_BLOCKS, ANALYTICS_EVENT_LABEL_CANCEL);
	}

	public void editAvailabilityScreenCancelPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_EDIT_AVAILABILITY, ANALYTICS_EVENT_LABEL_CANCEL, null);
	}

	public void editAvailabilityScreenDonePressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_EDIT_AVAILABILITY, ANALYTICS_EVENT_LABEL_DONE, null);		
	}

	/**
	 * The start-date and end-date methods differ only in the sub-category. Both use the label
	 * Change.
	 */
	public void editAvailabilityScreenStartDateChanged() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_EDIT_AVAILABILITY, ANALYTICS_EVENT_SUB_CATEGORY_STARTDATE, ANALYTICS_EVENT_LABEL_CHANGE);
	}

	public void editAvailabilityScreenEndDateChanged() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_EDIT_AVAILABILITY, ANALYTICS_EVENT_SUB_CATEGORY_ENDDATE, ANALYTICS_EVENT_LABEL_CHANGE);
	}

	public void myPlanScreenBackPressed() {
		// Back on the plan screen is logged with the Menu label
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_MENU, null);
	}

	public void myPlanScreenPlanBuild() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_BUILD, null);
	}

	public void myPlanScreenTodayPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_TODAY, null);
	}

	/**
	 * The export press logs ("MyPlan", "Export", null). The two Sent methods below reuse the
	 * Export sub-category with a channel label.
	 */
	public void myPlanScreenExportPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_EXPORT, null);
	}

	public void myPlanScreenExportToMailSent() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_EXPORT, ANALYTICS_EVENT_LABEL_MAIL_SENT);
	}

	public void myPlanScreenExportToFacebookSent() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_EXPORT, ANALYTICS_EVENT_LABEL_FACEBOOK_SENT);
	}

	/**
	 * Entering edit mode logs ("MyPlan", "Edit", null). The later edit actions keep Edit and add a
	 * label: Done, Cancel, DeleteSession, AddSession or a session-timing value.
	 */
	public void myPlanScreenEditPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_EDIT, null);
	}

	public void myPlanScreenEditDonePressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_EDIT, ANALYTICS_EVENT_LABEL_DONE);
	}

	public void myPlanScreenEditCancelPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_EDIT, ANALYTICS_EVENT_LABEL_CANCEL);
	}

	public void myPlanScreenEditDeleteSessionPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_EDIT, ANALYTICS_EVENT_LABEL_DELETE_SESSION);
	}

	/**
	 * The session-timing methods differ only in label text: "SessionsFuture", "SessionsInPast" and
	 * "SessionsToday". The future one has no "In", whatever the constant's name suggests.
	 */
	public void myPlanScreenEditSessionInFuture() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_EDIT, ANALYTICS_EVENT_LABEL_SESSIONS_IN_FUTURE);
	}

	public void myPlanScreenEditSessionInPast() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_EDIT, ANALYTICS_EVENT_LABEL_SESSIONS_IN_PAST);
	}

	public void myPlanScreenEditSessionToday() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_EDIT, ANALYTICS_EVENT_LABEL_SESSIONS_TODAY);
	}

	public void myPlanScreenEditAddSessionPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_MYPLAN, ANALYTICS_EVENT_LABEL_EDIT, ANALYTICS_EVENT_LABEL_ADD_SESSION);
	}

	/**
	 * Resource tile taps log the tile name as the sub-category with a null label.
	 * loadedStudyGuide, also under Resources, logs the StudyGuideLoaded sub-category with the
	 * guide title as the label.
	 */
	public void resourcesScreenMyExamAppPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_RESOURCES, ANALYTICS_EVENT_LABEL_MYEXAMS_APP, null);
	}

	public void resourcesScreenMySQAAppPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_RESOURCES, ANALYTICS_EVENT_LABEL_MYSQA, null);
	}

	public void resourcesScreenStudyGuidesPressed() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_RESOURCES, ANALYTICS_EVENT_LABEL_STUDY_GUIDES, null);
	}

	@Override
	public void notificationSent() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_NOTIFICATIONS, ANALYTICS_EVENT_LABEL_SENT, null);
	}

	@Override
	public void notificationUsedToAccessApp() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_NOTIFICATIONS, ANALYTICS_EVENT_LABEL_USED_TO_ACCESS_APP, null);
	}

	@Override
	public void studyPlanSharedToCalendar() {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_SHARE, ANALYTICS_EVENT_LABEL_LOCAL_CALENDAR, null);
	}

	/**
	 * The percentage is logged as label text, not as a number: ("Startup",
	 * "StudyPeriodsCompleted", percentage). TotalPercentageEventLogger.send passes in the string
	 * built by PercentageGenerator.
	 */
	public void sendPercentageSessionsCompleteOnLoad(String percentage) {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_STARTUP, ANALYTICS_EVENT_SUB_CATEGORY_STUDY_PERIODS_COMPLETED, percentage);	
	}

	/**
	 * The label is the literal "CHECKED" or "UN-CHECKED". No constant holds these values, so any
	 * change to them has to be made here.
	 */
	public void logSessionChecked(boolean isChecked) {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_COMPLETING_PERIODS, ANALYTICS_EVENT_SUB_CATEGORY_STUDY_PERIODS_UPDATED, isChecked ? "CHECKED" : "UN-CHECKED");	
	}

	/**
	 * The title is passed through unchanged as the label, so each distinct guide title becomes its
	 * own label value.
	 */
	public void loadedStudyGuide(String title) {
		logEventWithCategory(ANALYTICS_EVENT_CATEGORY_RESOURCES, ANALYTICS_EVENT_SUB_CATEGORY_STUDY_GUIDE_LOADED, title);	
	}

}
