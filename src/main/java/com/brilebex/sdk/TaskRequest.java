/*
 * A background task whose work step does nothing and returns null.
 */
package com.brilebex.sdk;

import android.os.AsyncTask;

class TaskRequest extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
