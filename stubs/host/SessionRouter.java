// Stand-in for the system's media session service, the part Robolectric leaves out: it routes a
// controller's transport controls to the session that owns the controller's token, and a
// session's metadata to the controllers that use it. Registered for every Robolectric run by the
// shadows= line of src/test/resources/robolectric.properties.
package host;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class SessionRouter {

    private static final Set<MediaSession> sSessions = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<MediaSession, Boolean>()));
    private static final Set<MediaController> sControllers = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<MediaController, Boolean>()));

    /** Knows every session, and passes its metadata on to its controllers' callbacks. */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession mSession;

        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            sSessions.add(mSession);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            for (MediaController controller : sControllers.toArray(new MediaController[0])) {
                if (controller.getSessionToken() != mSession.getSessionToken()) continue;
                ShadowMediaController shadow = Shadow.extract(controller);
                shadow.setMetadata(metadata);
                for (MediaController.Callback callback : shadow.getCallbacks()) {
                    callback.onMetadataChanged(metadata);
                }
            }
        }
    }

    /**
     * Still records the last action like Robolectric's shadow, then hands the command to the
     * session's binder stub, which posts it to the session callback (runs on the next idle of the
     * callback's looper).
     */
    @Implements(MediaController.TransportControls.class)
    public static class Controls extends ShadowTransportControls {

        @Implementation
        protected void play() {
            super.play();
            route("onPlay");
        }

        @Implementation
        protected void pause() {
            super.pause();
            route("onPause");
        }

        @Implementation
        protected void skipToNext() {
            super.skipToNext();
            route("onNext");
        }

        @Implementation
        protected void skipToPrevious() {
            super.skipToPrevious();
            route("onPrevious");
        }

        @Implementation
        protected void playFromSearch(String query, Bundle extras) {
            super.playFromSearch(query, extras);
            route("onPlayFromSearch", query == null ? "" : query, extras);
        }

        @Implementation
        protected void seekTo(long pos) {
            super.seekTo(pos);
            route("onSeekTo", pos);
        }

        private void route(String name, Object... extra) {
            MediaController controller = ReflectionHelpers.getField(realTransportControls, "this$0");
            sControllers.add(controller);
            Object[] args = new Object[3 + extra.length];
            args[0] = controller.getPackageName();
            args[1] = Process.myPid();
            args[2] = Process.myUid();
            System.arraycopy(extra, 0, args, 3, extra.length);
            for (MediaSession session : sSessions.toArray(new MediaSession[0])) {
                if (session.getSessionToken() != controller.getSessionToken()) continue;
                Object stub = ReflectionHelpers.getField(session, "mCbStub");
                try {
                    for (Method m : stub.getClass().getMethods()) {
                        if (m.getName().equals(name)) m.invoke(stub, args);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
