package stubserver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bralelio.code.two.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    @Test
    public void appRequestReachesServer() {
        Backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "no-such-user");
        String[] body = new String[1];

        new NetworkUtil.Builder(activity)
                .url("https://api.example/api/sketchcode/files/list.php")
                .type(NetworkUtil.Type.PARAM)
                .method(NetworkUtil.Method.GET)
                .params(params)
                .requestThreaded(new NetworkUtil.Listener() {
                    @Override
                    public void onResponse(String tag, String response) {
                        body[0] = response;
                    }

                    @Override
                    public void onErrorResponse(String tag, String message) {
                        body[0] = "error: " + message;
                    }
                });
        Backend.await(() -> body[0] != null);

        assertEquals("[]", body[0]);
    }
}
