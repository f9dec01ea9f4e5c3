/*
 * Tests the request layer against the local test server. It covers category lists for two user
 * types, an error code returned as the answer, third-party login sent as a form while other
 * requests go encrypted, and a creation call whose task runs once the server answers.
 */
package com.melsavio.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsavio.grow.data.bean.CateBean;
import com.melsavio.grow.util.HttpService;
import com.melsavio.grow.util.NetUtil;
import com.melsavio.grow.util.RequestUtil;
import com.melsavio.updateconfig.SDKConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest extends TestServer {

    private Object cates(String type) throws Exception {
        // The empty braces make an anonymous subclass, so the List<CateBean> type argument stays
        // readable by reflection. await returns Object because it yields either parsed data or an
        // error code.
        TestServer.Answer<List<CateBean>> answer = new TestServer.Answer<List<CateBean>>() {
        };
        HttpService.getInstance().startRequest(RequestUtil.getCates(type, "zh_CN"), answer);
        return answer.await();
    }

    @Test
    public void categoriesOfEachUserType() throws Exception {
        // User type 0 lists Health first, whose first target is Early riser with id 101; type 1
        // starts with Daily life.
        List<CateBean> self = (List<CateBean>) cates("0");
        assertEquals("Health", self.get(0).title);
        assertEquals("Early riser", self.get(0).targets.get(0).title);
        assertEquals(101, self.get(0).targets.get(0).id);
        assertEquals("Daily life", ((List<CateBean>) cates("1")).get(0).title);
    }

    @Test
    public void rejectedRequestReportsTheErrorCode() throws Exception {
        TestServer.Answer<List<CateBean>> answer = new TestServer.Answer<List<CateBean>>() {
        };
        // Habits of the unknown target 999 are rejected, and the answer yields the server's error
        // code instead of data.
        HttpService.getInstance().startRequest(RequestUtil.getHabits(999), answer);
        assertEquals("not_found", answer.await());
    }

    @Test
    public void loginGoesAsAFormAndTheOthersEncrypted() throws Exception {
        TestServer.Answer<Map<String, String>> login = new TestServer.Answer<Map<String, String>>() {
        };
        HttpService.getInstance().getThirdPartyLogin("open-1", "qq", "", "Ann", login);
        assertNotNull(((Map<String, String>) login.await()).get("access_token"));
        TestServer.Answer<Map<String, String>> noPicture = new TestServer.Answer<Map<String, String>>() {
        };
        // A null picture is still accepted, and the reply echoes the name Bo.
        HttpService.getInstance().getThirdPartyLogin("open-2", "qq", null, "Bo", noPicture);
        assertEquals("Bo", ((Map<String, String>) noPicture.await()).get("name"));
        // feedback builds a map whose contact field holds the given address.
        assertEquals("bo@mail.com", RequestUtil.feedback("Nice", "bo@mail.com").get("contact"));
        // With the configured secret, encrypted requests work: type 0 yields two categories.
        assertEquals(2, ((List<CateBean>) cates("0")).size());

        // With a different 16-character secret, the body no longer decrypts on the server, which
        // answers bad_body.
        SDKConfig.getsInstance().setSECRET_KEY("another0secret00");
        assertEquals("bad_body", cates("0"));
    }

    @Test
    public void createRunsTheTaskOnceTheServerAnswers() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        // The task runs only after the server answers, so the test polls until the flag is set.
        NetUtil.creatToServer(101, () -> ran.set(true));
        TestServer.await(ran::get);
        assertTrue(ran.get());
    }
}
