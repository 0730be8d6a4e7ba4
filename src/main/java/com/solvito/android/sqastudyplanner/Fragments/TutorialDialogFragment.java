/*
 * Shows a Tutorial as a title-less dialog with a transparent, undimmed background, a title, a
 * styled message, optional next and previous buttons (icon or text), and an optional progress row
 * with a cancel button. Every button tap is forwarded to the TutorialNavigator together with this
 * fragment, so the navigator can read its tag. The tutorial and navigator live only in fields set
 * by newInstance, not in arguments, so a framework re-creation leaves them null and onCreateView
 * closes the dialog. setTutorial re-applies a new tutorial to the view that already exists.
 */
package com.solvito.android.sqastudyplanner.Fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.sqastudyplanner.Model.Tutorial;
import com.solvito.android.sqastudyplanner.R;

public class TutorialDialogFragment extends DialogFragment {
    private Tutorial tutorial;
    private TutorialNavigator tutorialNavigator;

    /**
     * Use this instead of the empty constructor; without it tutorial is null and the dialog closes
     * itself on creation.
     */
    public static TutorialDialogFragment newInstance(TutorialNavigator tutorialNavigator, Tutorial tutorial) {
        TutorialDialogFragment tutorialDialog = new TutorialDialogFragment();
        tutorialDialog.tutorialNavigator = tutorialNavigator;
        tutorialDialog.tutorial = tutorial;
        return tutorialDialog;
    }

    public TutorialDialogFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created by the framework (e.g. the device was turned): tutorial and navigator are
        // gone, so the dialog closes; its screen shows a tutorial again where one is needed.
        if (tutorial == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        View v = inflater.inflate(R.layout.fragment_tutorial, container, false);
        setupViews(v);
        return v;
    }

    /**
     * Only valid once the view exists, because setupViews reads views from the result of
     * getView().
     */
    public void setTutorial(Tutorial tutorial) {
        this.tutorial = tutorial;
        setupViews(getView());
    }

    private void setupViews(View v) {
            // Window options go first because they work on the dialog, not the inflated view.
            setupDialogOptions();
            setupTextViews(v);
            setupButtons(v);
            setupProgressView(v);
    }

    private void setupDialogOptions() {
        // getDialog() is null when the fragment is not shown as a dialog, and then the window
        // options are skipped.
        if (getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog closes only through its buttons or through its owner, not by a tap
            // outside it.
            getDialog().setCanceledOnTouchOutside(false);

            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if ( tutorial.willAllowTouchesBehind ) {
                // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach the screen
                // behind, which is how a prompt leaves the list usable.
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
        }
    }

    private void setupTextViews(View v) {
        TextView tutorialTitle = (TextView) v.findViewById(R.id.tutorial_title);
        tutorialTitle.setText(tutorial.getTitle());

        TextView tutorialMessage = (TextView) v.findViewById(R.id.tutorial_message);
        tutorialMessage.setText(tutorial.getStyledMessageText());
    }

    private void setupButtons(View v) {
        setupNextButton(v);
        setupPreviousButton(v);
    }

    private void setupNextButton(View v) {
        ImageButton nextImageButton = (ImageButton) v.findViewById(R.id.tutorialNextIconButton);

        // Three outcomes: no next option hides the icon; a next option with null text keeps the
        // icon and wires it; a next option with text swaps in the text button. For example, the
        // subjects prompt has hasNextOption false, so it shows no next button even though its
        // nextText is set.
        if ( tutorial.hasNextOption ) {
            if ( tutorial.nextText == null ) {
                nextImageButton.setOnClickListener(nextTapListener());
            }
            else {
                nextImageButton.setVisibility(View.GONE);
                Button nextTextButton = (Button) v.findViewById(R.id.tutorialNextTextButton);
                nextTextButton.setVisibility(View.VISIBLE);
                nextTextButton.setText(tutorial.nextText);
                nextTextButton.setOnClickListener(nextTapListener());
            }
        }
        else {
            nextImageButton.setVisibility(View.GONE);
        }
    }

    private void setupPreviousButton(View v) {
        ImageButton previousImageButton = (ImageButton) v.findViewById(R.id.tutorialPreviousIconButton);

        // Same three outcomes as the next button, with the text check written the other way round.
        if ( tutorial.hasPreviousOption ) {
            if ( tutorial.previousText != null ) {
                previousImageButton.setVisibility(View.GONE);
                Button previousTextButton = (Button) v.findViewById(R.id.tutorialPreviousTextButton);
                previousTextButton.setVisibility(View.VISIBLE);
                previousTextButton.setText(tutorial.previousText);
                previousTextButton.setOnClickListener(previousTapListener());
            }
            else {
                previousImageButton.setOnClickListener(previousTapListener());
            }
        }
        else {
            previousImageButton.setVisibility(View.GONE);
        }
    }

    private void setupProgressView(View v){
        LinearLayout progressView = (LinearLayout) v.findViewById(R.id.tutorialProgressView);
        progressView.setVisibility( tutorial.hasProgressView ? View.VISIBLE : View.GONE );

        Button cancelButton = (Button) v.findViewById(R.id.tutorialProgressCancelTextButton);
        // The cancel button appears only when both the progress row and hasProgressCancel are set;
        // otherwise it is hidden.
        if (tutorial.hasProgressView && tutorial.hasProgressCancel) {
            cancelButton.setOnClickListener(cancelTapListener());
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new listener; a tap calls the navigator, so tutorialNavigator must have
     * been set through newInstance.
     */
    public View.OnClickListener nextTapListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialNavigator.onTutorialNextTapped(TutorialDialogFragment.this);
            }
        };
    }

    public View.OnClickListener previousTapListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialNavigator.onTutorialPreviousTapped(TutorialDialogFragment.this);
            }
        };
    }

    private View.OnClickListener cancelTapListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialNavigator.onTutorialCancelTapped(TutorialDialogFragment.this);
            }
        };
    }

    /**
     * Each callback receives the dialog itself, so one navigator can serve several dialogs and
     * tell them apart by getTag().
     */
    public interface TutorialNavigator {
        public void onTutorialNextTapped(final TutorialDialogFragment tutorialDialogFragment);
        public void onTutorialPreviousTapped(final TutorialDialogFragment tutorialDialogFragment);
        public void onTutorialCancelTapped(final TutorialDialogFragment tutorialDialogFragment);
    }
}
