/*
 * Starts the stand-in backend (see StandInBackend) on this machine with the apps it knows and every
 * part of the protocol. The channel config (assets/channel.properties, key host) points the SDK at it.
 */
package standin.backend;

import java.io.IOException;

public class BackendSetup {
    public static final int PORT = 18380;
    /** The fusion app the game passes (SdkHelper's AppInfo). */
    public static final String FUSION_APP_ID = "YOUR_APP_ID";
    public static final String FUSION_APP_SECRET = "YOUR_APP_SECRET";
    /** The official app of the channel config (ln_appid, ln_appkey). */
    public static final String OFFICIAL_APP_ID = "10001";
    public static final String OFFICIAL_APP_SECRET = "official-secret-10001";

    public static synchronized StandInBackend start() throws IOException {
        StandInBackend running = StandInBackend.running();
        if (running != null) {
            return running;
        }
        StandInBackend backend = StandInBackend.start(PORT);
        backend.registerApp(FUSION_APP_ID, FUSION_APP_SECRET);
        backend.registerApp(OFFICIAL_APP_ID, OFFICIAL_APP_SECRET);
        FusionRoutes.install(backend);
        OfficialRoutes.install(backend);
        AccountRoutes.install(backend);
        return backend;
    }
}
