package in.b202.card28;

import android.os.AsyncTask;

/**
 * Runs one background task that blocks on syncLock until _mRunning turns true; stopKeepAlive only
 * clears the flag and never wakes the waiting thread.
 */
public class cKeepAlive extends AsyncTask {
    private Object syncLock = new Object();

    private  boolean _mRunning = false;

    @Override
    protected Object doInBackground(Object[] objects) {
        synchronized (syncLock){
            while (!this._mRunning ){
                try {
                    syncLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public void startKeepAlive(){
        synchronized (syncLock){
            if (this._mRunning)
                return;
            // execute() may run only once per AsyncTask, so only a task that has not run yet is
            // executed; a later start only sets the flag again.
            if (getStatus() == Status.PENDING)
                this.execute("");
            this._mRunning = true;
        }
    }

    public void stopKeepAlive(){
        synchronized (syncLock){
            this._mRunning = false;
        }
    }
}
