// Stand-in for Google Play services' instance-id service, which issues Firebase instance tokens on
// a device and can't run here: a Robolectric shadow of firebase-iid's FirebaseInstanceId
// (registered in src/test/resources/robolectric.properties) that hands out one locally made token.
package playservices;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.UUID;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private static String token;

    @Implementation
    protected static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = Shadow.newInstanceOf(FirebaseInstanceId.class);
            token = UUID.randomUUID().toString();
        }
        return instance;
    }

    @Implementation
    protected String getToken() {
        return token;
    }

    /** The token this install was given. */
    public static String token() {
        return token;
    }

    @Resetter
    public static synchronized void reset() {
        instance = null;
        token = null;
    }
}
