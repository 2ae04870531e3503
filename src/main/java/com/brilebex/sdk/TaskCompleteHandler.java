/*
 * Callback that the tasks call on the UI thread with their rc, message and data.
 */
package com.brilebex.sdk;

interface TaskCompleteHandler {
    void onComplete(int rc, String message, Object data);
}
