/*
 * Follows a push from token to order. A new token arrives through the instance-id service and
 * reaches FSNotificationManager. An advertising push then becomes a notification on the
 * "high-priority" channel, and its intent opens RootActivity. The root screen loads the push URL
 * in its info web view, and a new order is marked as placed after an advertising push.
 */
package ru.bridenia.apps.store.flowersshop.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.RootActivity;
import ru.bridenia.apps.store.flowersshop.ShopTestBase;
import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.utils.StartupAnimationManager;

public class PushTest extends ShopTestBase {

    @Test
    public void advertisingPushIsShownOpensItsPageAndMarksTheOrder() {
        // The token travels as the "token" extra of a NEW_TOKEN intent handled by startCommand.
        Robolectric.buildService(FlowersAppInstanceIdService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t42")).create().startCommand(0, 1);
        assertEquals("t42", FSNotificationManager.getInstance().getPushToken());

        ShopManager manager = moscow();
        String url = manager.currentShop.getBaseURL() + "/delivery/";
        Bundle bundle = new Bundle();
        // The title goes under the notification key, while "url" and "is_ad" ride along as data
        // fields.
        bundle.putString("gcm.notification.title", "Скидка");
        bundle.putString("url", url);
        bundle.putString("is_ad", "true");
        Robolectric.buildService(FlowersAppFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));

        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("high-priority", notification.getChannelId());
        assertEquals("Скидка", notification.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is what tapping the notification would send, so it is used unchanged to
        // build the activity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RootActivity.class.getName(), open.getComponent().getClassName());

        // The startup animation is marked as shown before the root screen is built.
        new StartupAnimationManager(app()).setShown();
        RootActivity activity = Robolectric.buildActivity(RootActivity.class, open).setup().get();
        // The info fragment appears asynchronously, so the test waits for its tag before reading
        // the web view.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("INFO_VIEW_TAG") != null);
        WebView web = activity.findViewById(R.id.infoViewWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        manager.createNewOrder(new ArrayList<>());
        // Handling the advertising push also marks the next order.
        assertTrue(manager.currentOrder.afterPushAdv);
    }
}
