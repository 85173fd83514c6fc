/*
 * Catches exceptions that nothing else handled, puts their stack trace into an alert dialog and
 * shows a short toast. The dialog and toast are shown from a new thread, and pressing OK finishes
 * the activity that was passed in. The builder is shared, so the message is set before the dialog
 * is created.
 */
package in.b202.card28.Adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PanicHandler implements Thread.UncaughtExceptionHandler {

    private AlertDialog.Builder _mBuilder;
    private Activity            _activityContext;

    public PanicHandler (Activity ctx){
        this._activityContext = ctx;
        this._mBuilder = new AlertDialog.Builder(ctx)
                .setTitle("Panic! Panic!!");
        this._mBuilder.setPositiveButton(
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _activityContext.finish();
                    }
                }
        );
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Set the exception that caused the crash
        StringWriter sw = new StringWriter();
        // The full stack trace text becomes the dialog message.
        e.printStackTrace(new PrintWriter(sw));
        String exceptionAsString = sw.toString();
        // quickly update the dialog
        _mBuilder.setMessage(exceptionAsString);
        showToastInThread();
    }

    public void showToastInThread(){
        Thread t = new Thread() {
            @Override
            public void run() {
                // A plain thread has no Looper, and Toast and dialogs need one. Looper.loop then
                // keeps this thread running so the toast and dialog can be shown; it does not
                // return.
                Looper.prepare();
                Toast.makeText(_activityContext,"OOPS! Application crashed",
                        Toast.LENGTH_SHORT).show();
                // alert pops from now
                _mBuilder.create().show();
                Looper.loop();
            }
        };
        // A new thread is used so the toast and dialog do not run on the thread whose exception is
        // being handled.
        t.start();
    }

}
