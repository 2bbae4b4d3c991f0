package common.mobile.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message as the Xiaomi channel hands it to the launcher under "key_message".
 */
public class PushMessage implements Serializable {
    public Map<String, String> extra = new HashMap<String, String>();
}
