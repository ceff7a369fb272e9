/*
 * Binds to and stops MediaService through static state shared by all callers: the context used to
 * bind, the current connection, and the mBound flag. bind does nothing while mBound is true.
 * unBind clears the connection and the flag even if unbinding fails, and shutdownService unbinds
 * before stopping the service. The connection ignores the connect event and unbinds on disconnect,
 * so a later bind call can connect again.
 */
package online.calvinix.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PlayerServiceUtil {
    /**
     * mBound is set after any bind attempt, even one whose bindService threw, so calls to bind
     * return early until unBind resets it.
     */
    public static boolean mBound = false;
    public static Context mainContext;
    public static ServiceConnection serviceConnection;
    public static void bind(Context context) {

        if(mBound) {
            return;
        }

        Intent intent = new Intent(context, MediaService.class);
            mainContext = context;
            serviceConnection = getServiceConnection();

            try {
                mainContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }

        mBound = true;
    }

    public static void shutdownService() {
        if(mainContext!=null) {

            try {
                Intent intent = new Intent(mainContext, MediaService.class);
                // Unbinding first matters: a service still bound with BIND_AUTO_CREATE is not
                // destroyed by stopService alone.
                unBind(mainContext);
                mainContext.stopService(intent);
                serviceConnection = null;
            } catch (Exception ignored) {}
        }
    }

    public static void unBind(Context context) {
        try {

            context.unbindService(serviceConnection);
        } catch (Exception ignored) {}
        // Reset outside the try so that a failed unbind still leaves the state ready for a fresh
        // bind.
        serviceConnection = null;
        mBound = false;
    }

        public static ServiceConnection getServiceConnection() {
        return new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {


            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

                // Runs when the service's process goes away; clearing the shared state lets the
                // next bind call connect again.
                unBind(mainContext);

            }
        };
    }
}
