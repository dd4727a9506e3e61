/*
 * Checks how ServerAddressParser turns the gate's JSON into a flat map of server keys, which keys
 * it fills for each ChatSdk.logLevel, its test for an empty serverAddr, and how ServerAddressCache
 * chooses between stored addresses and a new gate request. ChatSdk.siteId, logLevel and
 * sessionsBySiteId are static, so setUp points them at a test site with its own ChatSession, and
 * tearDown restores the saved values for the tests that run after this class.
 */
package app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.ChatSdk;
import app.chat.ChatSession;
import chatserver.ChatServer;
import im.conversation.ImSessionManager;

/** The gate's JSON turned into the SDK's server addresses, and when the cached addresses are fetched again. */
@RunWith(RobolectricTestRunner.class)
public class GateParsingTest {

    /**
     * A format string: %d takes the server time. socketServer holds two addresses joined by ';'.
     * There is no NSettingServer, so the parser's fallback to NTSettingServer is exercised.
     */
    static final String GATE = "{\"serverTime\":%d,\"serverAddr\":{"
            + "\"NPigeonServer\":{\"httpServer\":\"http://im\",\"socketServer\":\"tcp://h:1883;wss://h:443/mqtt\"},"
            + "\"NTSettingServer\":{\"httpServer\":\"http://setting\"},"
            + "\"NFileServer\":{\"httpServer\":\"http://file\"},"
            + "\"NTAccountCenter-Visitant\":{\"httpServer\":\"http://visitant\"},"
            + "\"NAccountServer\":{\"httpServer\":\"http://account\"},"
            + "\"NEagleServer\":{\"httpServer\":\"http://eagle\"}},"
            + "\"commonConfig\":{\"TrailEnabled\":\"1\"}}";

    String savedSiteId;
    int savedLogLevel;
    ChatSession session;

    @Before
    public void setUp() {
        savedSiteId = ChatSdk.siteId;
        savedLogLevel = ChatSdk.logLevel;
        ChatSdk.appContext = RuntimeEnvironment.getApplication();
        ChatSdk.siteId = "gate_1";
        session = new ChatSession();
        // Registering the session under the site id gives the parser a place to store the clock
        // offset, which the first test reads back from serverTime_correct.
        ChatSdk.sessionsBySiteId.put("gate_1", session);
    }

    @After
    public void tearDown() {
        ChatSdk.sessionsBySiteId.remove("gate_1");
        ChatSdk.siteId = savedSiteId;
        ChatSdk.logLevel = savedLogLevel;
    }

    @Test
    public void visitorGateGivesEachLinkItsAddressAndTheClockOffset() {
        // logLevel 2 selects the visitor's set of keys. The kf test uses 1 and gets its own keys.
        ChatSdk.logLevel = 2;
        // The server clock is 60 s ahead, so the offset is 60000 less the time taken before the
        // parser reads its own clock. The range below accepts 55000 to 60000.
        long serverTime = System.currentTimeMillis() + 60000;
        Map<String, String> m = new ServerAddressParser().parseServers(String.format(GATE, serverTime));
        assertEquals("wss://h:443/mqtt", m.get("im_server"));     // each scheme cut at its ';'
        assertEquals("tcp://h:1883", m.get("im_server_tcp"));
        assertEquals("http://im", m.get("im_http"));
        assertEquals("http://setting", m.get("setting_server")); // NSettingServer missing: NTSettingServer
        assertEquals("http://file", m.get("file_server"));
        assertEquals("http://visitant", m.get("httpServer_acount"));
        assertEquals("http://eagle", m.get("ai_server"));
        assertEquals("1", m.get("trailEnabled"));
        assertFalse(m.containsKey("magicServer"));
        long offset = Long.parseLong(m.get("serverTimeCorrect"));
        // The upper bound holds because the parser's clock reading cannot be earlier than the one
        // used to build serverTime.
        assertTrue("offset " + offset, offset > 55000 && offset <= 60000);
        assertEquals(offset, session.serverTime_correct);
    }

    @Test
    public void kfGateReadsItsOwnKeys() {
        ChatSdk.logLevel = 1;
        Map<String, String> m = new ServerAddressParser().parseServers(String.format(GATE, 0));
        assertEquals("http://account", m.get("httpServer_acount"));
        assertEquals("http://visitant", m.get("nTAccountCenterVisitant"));
        assertEquals("http://eagle", m.get("nEagleServer"));
        assertEquals("wss://h:443/mqtt", m.get("im_server"));
        assertFalse(m.containsKey("serverTimeCorrect")); // serverTime 0: no offset
    }

    @Test
    public void emptyServerAddrIsRefused() {
        ServerAddressParser p = new ServerAddressParser();
        // Each input is refused: an empty string, an empty serverAddr object, and no serverAddr
        // key at all.
        assertTrue(p.isServerAddrEmpty(""));
        assertTrue(p.isServerAddrEmpty("{\"serverAddr\":{}}"));
        assertTrue(p.isServerAddrEmpty("{\"x\":1}"));
        assertFalse(p.isServerAddrEmpty(String.format(GATE, 0)));
    }

    @Test
    public void savedAddressesServeForAnHourThenTheGateIsAskedAgain() throws Exception {
        ChatSdk.logLevel = 2;
        ChatServer server = ChatServer.start(ChatServer.DEFAULT_HTTP_PORT, ChatServer.DEFAULT_MQTT_PORT);
        try {
            session.serverHeader = server.gateUrl();
            JSONObject saved = new JSONObject().put("im_server", "wss://saved:1/mqtt")
                    .put("serverTime", System.currentTimeMillis() - 59 * 60 * 1000);
            ImSessionManager.getInstance().writeStoredValue("gate_1", saved.toString(), "saveServer");
            assertEquals("wss://saved:1/mqtt", new ServerAddressCache().getServers("t").get("im_server"));

            // Now 61 minutes old. The cache asks the gate at server.gateUrl(), gets the local
            // server's own wss and tcp addresses, and writes them back to storage, which is
            // checked below.
            saved.put("serverTime", System.currentTimeMillis() - 61 * 60 * 1000);
            ImSessionManager.getInstance().writeStoredValue("gate_1", saved.toString(), "saveServer");
            ServerAddressCache cache = new ServerAddressCache();
            Map<String, String> m = cache.getServers("t");
            assertEquals("wss://127.0.0.1:" + server.wssPort + "/mqtt", m.get("im_server"));
            assertEquals("tcp://127.0.0.1:" + server.mqttPort, m.get("im_server_tcp"));
            assertNotEquals(0, cache.lastUpdateTime);
            String stored = ImSessionManager.getInstance().readStoredValue("gate_1", "", "saveServer");
            assertEquals(m.get("im_server"), new JSONObject(stored).getString("im_server"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void switchingBackToASiteWithinTheHourGivesItsOwnAddresses() {
        // requestServers answers with the current site id as the address, so each answer shows
        // which site it was fetched for.
        ServerAddressCache cache = new ServerAddressCache() {
            @Override
            public Map<String, String> requestServers(String method) {
                copyServers(servers, Collections.singletonMap("im_server", "wss://" + ChatSdk.siteId));
                lastUpdateTime = System.currentTimeMillis();
                return servers;
            }
        };
        // The cache is fresh by time, so the answers below can differ only because the site id
        // changes.
        cache.lastUpdateTime = System.currentTimeMillis();
        assertEquals("wss://gate_1", cache.getServers("t").get("im_server"));
        ChatSdk.siteId = "gate_2";
        // After switching to gate_2 and back, each site must get its own address, not the one
        // fetched last.
        assertEquals("wss://gate_2", cache.getServers("t").get("im_server"));
        ChatSdk.siteId = "gate_1";
        assertEquals("wss://gate_1", cache.getServers("t").get("im_server"));
    }
}
