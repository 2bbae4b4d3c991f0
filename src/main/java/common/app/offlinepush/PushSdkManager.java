package common.app.offlinepush;

/**
 * The offline push channel's manager; the launcher makes the one instance.
 */
public class PushSdkManager {
    public static PushSdkManager instance;
}
