/*
 * Wraps one HTTP request as a Callable so an executor can run it in the background. call() hands
 * the request to the adapter returned by GMUDefaultHttpAdapter.getInstance(), first installing a
 * delegate that records the live connection and reports this task's abort flag. cancel() uses that
 * connection, the stored future and the flag to stop the work. Whoever submits the task must
 * assign future, or isDone and isCanceled stay false.
 */
package com.wellebex.gmubase.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class FetchAsyncTask  implements Callable<GMUHTTPResponse> {
    private HttpURLConnection currentConnection = null;
    protected Future future = null;
    GMUHTTPRequest fetchRequest = null;
    boolean mAbortTask = false;

    IGMUHttpAdapter.OnHttpListener onHttpListener = null;

    public void setOnHttpListener(IGMUHttpAdapter.OnHttpListener onHttpListener) {
        this.onHttpListener = onHttpListener;
    }

   public void setFetchRequest(GMUHTTPRequest request){
        this.fetchRequest =  request;
   }
    public boolean isDone() {
        // With no future assigned this reports false rather than throwing.
        return future != null ? future.isDone() : false;
    }

    public boolean isCanceled() {
        return future != null ? future.isCancelled() : false;
    }

    /**
     * Disconnecting the recorded connection stops an exchange already in progress. Cancelling the
     * future then marks the task cancelled, and the flag lets the adapter see the abort through
     * isAbortTask.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        if(currentConnection!=null){
            currentConnection.disconnect();
        }
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
        mAbortTask = true;
    }

    @Override
    public GMUHTTPResponse call() {
        // A fresh delegate is set before every request, so preConnect can give this task the
        // connection it must close on cancel.
        GMUDefaultHttpAdapter.getInstance().setEventReporterDelegate(new NOPEventReportDelegate());
        return GMUDefaultHttpAdapter.getInstance().originalRequest(fetchRequest, onHttpListener);
    }


    /**
     * Only preConnect and isAbortTask do any work; the response stream passes through unchanged.
     */
    public class NOPEventReportDelegate implements GMUDefaultHttpAdapter.IEventReporterDelegate {
        public void preConnect(HttpURLConnection connection, String method) {
            currentConnection = connection;
        }

        public void postConnect() {

        }

        public boolean isAbortTask() {
            return mAbortTask;
        }

        public void httpExchangeFailed(IOException e) {

        }

        public InputStream interpretResponseStream(InputStream inputStream) {
            return inputStream;
        }
    }
}
