/*
 * Builds and shows the app's alert dialogs, each using Activity.instance as its context, so that
 * must be set before any method here runs. Several buttons first hand a one-byte code to the
 * analytics writer through ByteCommand or ByteSignal, then act on the activity: opening a web page
 * or the market, finishing the activity, opening the results screen or applying settings. The work
 * happens only in button listeners, so a dialog closed by back press or an outside tap runs none
 * of it.
 */
package com.quatevel.backtalk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class DialogHelper
{
    void showPrivacyPolicy()
    {
        // Both buttons start with null listeners; OKAY keeps the default behaviour of simply
        // closing the dialog.
        AlertDialog dialog = new AlertDialog.Builder(Activity.instance).setTitle("Privacy Policy").setMessage("Back Talk collects anonymous analytics data and uses Google AdMob. View policy for more detailed information. A link to the privacy policy can also be found in settings.").setNeutralButton("View Policy", null).setPositiveButton("OKAY", null).create();
        // This must come before getButton below, because AlertDialog returns null for its buttons
        // until the dialog has been shown.
        dialog.show();
        (dialog.getButton(AlertDialog.BUTTON_NEUTRAL)).setOnClickListener(new View.OnClickListener() //override listener to avoid dismiss
        {
            @Override
            public void onClick(View v)
            {
                // Code 110 is the same one the Privacy Policy button in showOptions sends, so both
                // routes to the policy are reported alike.
                new ByteCommand((byte)110);
                // If no app can handle the ACTION_VIEW link, startActivity throws
                // ActivityNotFoundException, and nothing here catches it.
                Activity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example/privacy-policy")));
            }
        });
    }
    
    /**
     * Each answer is reported with its own signal, 35 for Sure and 36 for No Thanks; closing the
     * dialog without a button sends neither.
     */
    void showFeedbackPrompt()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity.instance);
        dialogBuilder.setTitle("one-time message");
        dialogBuilder.setMessage("Thank you for your continued use of my app. If you find the app useful, I would like to get your feedback on what you like about it or what you would like to see improved.");
        dialogBuilder.setPositiveButton("Sure", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new ByteSignal((byte)35);
                // The signal is handed to analytics before openMarket runs, so the report does not
                // depend on what happens after the market opens.
                Activity.instance.openMarket();
            }
        });
        dialogBuilder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new ByteSignal((byte)36);
            }
        });
        dialogBuilder.show();
    }

    /**
     * message needs at least two entries, index 0 the title and index 1 the body; a shorter array
     * throws ArrayIndexOutOfBoundsException before any dialog appears.
     */
    void showMessage(String[] message)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity.instance);
        dialogBuilder.setTitle(message[0]);
        dialogBuilder.setMessage(message[1]);
        // The listener is empty, so tapping okay only dismisses the dialog.
        dialogBuilder.setPositiveButton("okay", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialogBuilder.show();
    }
    
    void showMessageAndExit(String title, String content)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity.instance);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(content);
        dialogBuilder.setPositiveButton("okay", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The activity finishes only when okay is tapped; closing the dialog any other way
                // leaves it running.
                Activity.instance.finish();
            }
        });
        dialogBuilder.show();
    }

    void confirmQuit()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity.instance);
        dialogBuilder.setTitle("QUIT PARTY GAME?");
        dialogBuilder.setMessage("Are you sure you want to finish this game and see the final scores?");
        dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only YES leaves the game for the results screen; NO and a plain cancel leave
                // everything unchanged.
                Activity.instance.resultsScreen.open();
            }
        });
        dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialogBuilder.show();
    }
    
    /**
     * Shows four checkboxes seeded from the activity's current settings; nothing changes on the
     * activity unless SET is tapped.
     */
    void showOptions()
    {
        final CharSequence[] options = new CharSequence[4];
        options[0] = "Transitions";
        options[1] = "Sound";
        options[2] = "Music";
        options[3] = "Remove Silence";

        // choices is both the dialog's starting state and the working copy that the click listener
        // edits, so ticking boxes never touches the activity's fields directly.
        final boolean[] choices = new boolean[4];
        choices[0] = Activity.instance.transitionsEnabled;
        choices[1] = Activity.instance.soundEnabled;
        choices[2] = Activity.instance.musicEnabled;
        choices[3] = Activity.instance.removeSilence;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity.instance);
        dialogBuilder.setTitle("Set Options");
        dialogBuilder.setMultiChoiceItems(options, choices, new DialogInterface.OnMultiChoiceClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean value)
            {
                // which is the row index 0..3, in the same order as options and as the arguments
                // passed to applySettings.
                choices[which] = value;
            }
        });
        dialogBuilder.setNeutralButton("Privacy Policy", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // As a standard dialog button this also closes the dialog, so any ticks not yet
                // applied with SET are dropped.
                new ByteCommand((byte)110);
                Activity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example/privacy-policy")));
            }
        }).setPositiveButton("SET", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Arguments are positional: transitions, sound, music and remove silence, matching
                // the rows.
                Activity.instance.applySettings(choices[0], choices[1], choices[2], choices[3]);
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // CANCEL discards the edited choices and calls showPanel; a back press or outside
                // tap skips this call.
                Activity.instance.showPanel();
            }
        }).create().show();
    }
}
