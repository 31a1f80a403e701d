/*
 * Handles incoming push messages, but only those sent to the /topics/deeplink topic that carry a
 * data payload. For those it reads the title, body, image_url and deep_link data keys and passes
 * them to NotificationUtils.createNotification on a new thread.
 */
package notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // getFrom is checked for null first, so equals is never called on null; messages from any
        // other sender are ignored.
        if ((remoteMessage.getFrom() != null)&&(remoteMessage.getFrom().equals("/topics/deeplink"))){
            // Check if message contains a data payload.

            try {
                if (remoteMessage.getData().size() > 0) {
                    // A key missing from the payload gives null, which is passed on as null.
                    final String title = remoteMessage.getData().get("title");
                    final String body = remoteMessage.getData().get("body");
                    final String image_url = remoteMessage.getData().get("image_url");
                    final String deep_link = remoteMessage.getData().get("deep_link");

                    // The surrounding catch does not cover the new thread, so anything thrown
                    // inside createNotification is not caught there.
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            NotificationUtils.createNotification(getApplicationContext(), title, body, image_url,deep_link);
                        }
                    });
                    t.start();

                }
            } catch (Throwable e) {

            }
        }
    }
}
