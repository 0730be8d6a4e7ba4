/*
 * Rebuilds the study plan on the IntentService worker thread, handling intents one at a time and
 * ignoring what they carry. Each run loads the stored plan, subjects and study blocks from
 * EntityLoader, configures the plan with them, rebuilds it from the current time and saves it. It
 * then passes the outcome with a StudyPlanBuiltEvent to the message bus sender. Finally it sends a
 * local broadcast whose boolean extra under SQA_PLAN_BUILD_SUCCESSFUL carries the outcome.
 */
package com.solvito.android.sqastudyplanner.Utils;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.StudyBlock;
import com.solvito.android.sqastudyplanner.Model.StudyBlocks;
import com.solvito.android.sqastudyplanner.Model.StudyPlan;
import com.solvito.android.sqastudyplanner.Model.Subjects;

import java.util.Date;
import java.util.List;

import messagebus.SQAMessageBus;
import messagebus.events.StudyPlanBuiltEvent;
import messagebus.sender.EventSender;

public class SQAPlanBuildService extends IntentService {

    public static final String SQA_PLAN_BUILD_BROADCAST_ACTION = "com.solvito.sqastudyplanner.SQAPlanBuildService.BROADCAST";
    public static final String SQA_PLAN_BUILD_SUCCESSFUL = "com.solvito.sqastudyplanner.SQAPlanBuildService.BuildSuccessful";

    public SQAPlanBuildService() {
        super("PlanBuildService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        boolean isBuildSuccessful = buildStudyPlan();
        broadcastFinished(isBuildSuccessful);
    }

    private boolean buildStudyPlan() {
        // Stays false if anything throws before rebuild returns. An exception after that point
        // keeps rebuild's result.
        boolean planBuiltSuccessfully = false;
        // The outer catch also swallows Errors, so this method always returns and onHandleIntent
        // always sends the broadcast.
        try {
            try {
                EntityLoader entityLoader = EntityLoader.getInstance();

                StudyPlan studyPlan = entityLoader.getStudyPlan();
                Subjects subjects = entityLoader.getSubjects();
                StudyBlocks studyBlocks = getStudyBlocks(entityLoader);

                studyPlan.configureForPlanGeneration(subjects, studyBlocks, entityLoader);
                planBuiltSuccessfully = studyPlan.rebuild(new Date());

                // The plan is saved whether or not the rebuild reported success.
                EntityLoader.getInstance().saveStudyPlan(studyPlan);
                EventSender eventSender = new EventSender(SQAMessageBus.getMessageBus());
                eventSender.sendEventOnSuccess(planBuiltSuccessfully, new StudyPlanBuiltEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Throwable e) {
        }

        return planBuiltSuccessfully;
    }

    /**
     * Copies the loader's list into a fresh StudyBlocks container one block at a time. An empty
     * list gives an empty container.
     */
    private StudyBlocks getStudyBlocks(EntityLoader entityLoader) {
        List<StudyBlock> studyBlockList = entityLoader.getStudyBlockList();
        StudyBlocks newStudyBlocks = new StudyBlocks();
        for (StudyBlock studyBlock : studyBlockList) {
            newStudyBlocks.addStudyBlock(studyBlock);
        }

        return newStudyBlocks;
    }

    private void broadcastFinished(boolean isBuildSuccessful) {
        Intent localIntent = new Intent(SQA_PLAN_BUILD_BROADCAST_ACTION);
        localIntent.putExtra(SQA_PLAN_BUILD_SUCCESSFUL, isBuildSuccessful);
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // for SQA_PLAN_BUILD_BROADCAST_ACTION get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
