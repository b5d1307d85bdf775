package com.zennoza.locode.example;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zennoza.locode.plugin.ca.auth.FocusSecurityMetadataSource;
import com.zennoza.locode.plugin.ca.auth.ObtainAuthData;
import com.zennoza.locode.plugin.sync.SyncOrganizationTask;
import com.zennoza.locode.stubs.FocusStubServer;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.mock.mockito.MockReset;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.FilterInvocation;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Each job through the host as it runs them, against the Focus stand-in started on a free port.
 * The sync runs first: the users it writes are the ones that sign in.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
    properties = "spring.datasource.url=jdbc:h2:mem:jobs;DB_CLOSE_DELAY=-1")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExampleJobsTest {
    private static HttpServer focus;
    private static String focusUrl;

    @DynamicPropertySource
    static void focusStandIn(DynamicPropertyRegistry registry) throws IOException {
        focus = FocusStubServer.start(0);
        // The port actually bound is read back from the server's address, so both properties and
        // signIn point at it.
        focusUrl = "http://localhost:" + focus.getAddress().getPort();
        registry.add("focus.vemic.api.url", () -> focusUrl + "/api/");
        registry.add("focus.sso.server", () -> focusUrl + "/sso/");
    }

    @AfterAll
    static void stopFocus() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        focus.stop(0);
    }

    /** takes the sync's schedule, so that only the tests run it */
    @MockBean(reset = MockReset.NONE)
    private TaskScheduler taskScheduler;
    @LocalServerPort
    private int port;
    /**
     * The key that FocusSsoUtil.decrypt is documented to take; encrypt() uses it so that posted
     * names decrypt in the application.
     */
    @Value("${focus.sso.key}")
    private String ssoKey;
    @Autowired
    private SyncOrganizationTask syncOrganizationTask;
    @Autowired
    private ObtainAuthData obtainAuthData;
    /**
     * The same H2 database the application writes, used to read results and to alter rows between
     * sync runs.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    @Order(1)
    void syncWritesUnitsUsersAndMembershipsAndUpdatesThemOnTheNextRun() {
        syncOrganizationTask.syncData();
        // Names are changed between the two runs, so the assertions below show that the second run
        // overwrites existing rows rather than only inserting new ones.
        jdbc.update("update F_USERINFO set USER_NAME = 'old' where USER_CODE = 'E1001'");
        jdbc.update("update F_UNITINFO set UNIT_NAME = 'old' where UNIT_CODE = '205'");
        syncOrganizationTask.syncData();

        // Each path is the parent's path plus the unit's own code: 205 under 101 under the root
        // T01 gives /T01/101/205.
        assertEquals(Arrays.asList("101=/T01/101", "1048=/T01/1048", "205=/T01/101/205", "T01=/T01"),
            strings("select UNIT_CODE || '=' || UNIT_PATH from F_UNITINFO order by UNIT_CODE"));
        assertEquals(Arrays.asList("101=T01", "1048=T01", "205=101"),
            strings("select UNIT_CODE || '=' || PARENT_UNIT from F_UNITINFO where UNIT_CODE <> 'T01' order by UNIT_CODE"));
        assertEquals("平台组", jdbc.queryForObject("select UNIT_NAME from F_UNITINFO where UNIT_CODE = '205'", String.class));
        // Each line holds the code, login name, name, primary unit and IS_VALID.
        assertEquals(Arrays.asList("E1001 zhangsan 张三 101 T", "E1002 lisi 李四 205 T", "E1003 wangwu 王五 T01 F"),
            strings("select USER_CODE || ' ' || LOGIN_NAME || ' ' || USER_NAME || ' ' || PRIMARY_UNIT || ' ' || IS_VALID"
                + " from F_USERINFO order by USER_CODE"));
        // one membership each, in the primary unit, and it is the user's current station
        assertEquals(Arrays.asList("E1001 101", "E1002 205", "E1003 T01"),
            strings("select u.USER_CODE || ' ' || uu.UNIT_CODE from F_USERINFO u"
                + " join F_USERUNIT uu on uu.USER_UNIT_ID = u.CURRENT_STATION_ID order by u.USER_CODE"));
        // Three rows after two runs: the second run added no membership for a user who already had
        // one.
        assertEquals(3, jdbc.queryForObject("select count(*) from F_USERUNIT", Integer.class));
    }

    @Test
    void syncRunsOnItsOwnCron() {
        // The schedule call happens once at context start, and reset = MockReset.NONE on the mock
        // keeps it recorded whatever test runs first. The cron fires at second 50 of minutes 1 to
        // 59, hours 8 to 18, every day: 08:01:50 is the first run of a day and 18:59:50 the last.
        verify(taskScheduler).schedule(any(Runnable.class),
            argThat((Trigger trigger) -> trigger instanceof CronTrigger
                && "50 1/1 8-18 * * ?".equals(((CronTrigger) trigger).getExpression())));
    }

    @Test
    void ssoAuthorizeLogsInTheUserSignedInAtTheSsoServer() {
        TestRestTemplate browser = browser();
        String callback = signIn("zhangsan", "/sso/authorize");
        // GETting the callback with its code logs this browser in; the user sits at
        // data.userInfo.userInfo of the answer.
        JSONObject login = JSON.parseObject(browser.getForObject(callback, String.class));
        assertEquals(0, login.getIntValue("code"));
        assertEquals("zhangsan", login.getJSONObject("data").getJSONObject("userInfo")
            .getJSONObject("userInfo").getString("loginName"));
        // Same browser, so the session cookie set by the callback goes with the API call.
        assertEquals(200, status(browser, "/dde/run/crm-customer-list"));

        // the code is spent, and only the authorization-code mode is taken
        assertEquals(101, code(browser().getForEntity(callback, String.class)));
        assertEquals(101, code(browser().getForEntity(callback.replace("mode=2", "mode=3"), String.class)));
    }

    @Test
    void ptl2SsoAuthorizeReturnsTheUserByEmployeeId() {
        // Unlike /sso/authorize, this answer has userInfo at the top level with no code wrapper,
        // and userCode is the user's employee id.
        JSONObject user = JSON.parseObject(browser().getForObject(signIn("lisi", "/ptl2/sso/sso_authorize"), String.class));
        assertEquals("E1002", user.getJSONObject("userInfo").getString("userCode"));
        assertEquals("lisi", user.getJSONObject("userInfo").getString("loginName"));
    }

    @Test
    void sessionGrantsTheApisOfTheUsersFocusRolesUntilItEnds() throws Exception {
        TestRestTemplate browser = browser();
        // 0 means the session was made and bound to this browser's cookie.
        assertEquals(0, code(post(browser, "/sso/createSession", "zhangsan")));
        assertEquals(200, status(browser, "/dde/run/crm-customer-list"));
        // only crm_admin, a role zhangsan doesn't have, holds this one
        assertEquals(403, status(browser, "/dde/run/crm-customer-save"));

        // Posted from another browser, it still ends zhangsan's session in this one, because
        // sessions are ended by user name; the endpoint answers 100.
        assertEquals(100, code(post(browser(), "/sso/deleteSession", "zhangsan")));
        assertEquals(403, status(browser, "/dde/run/crm-customer-list"));

        post(browser, "/sso/createSession", "zhangsan");
        assertEquals(200, status(browser, "/dde/run/crm-customer-list"));
        // Logging out through the same browser also ends the session.
        browser.getForEntity(url("/sso/logout"), String.class);
        assertEquals(403, status(browser, "/dde/run/crm-customer-list"));

        // 710 is returned for a name that decrypts but has no platform user.
        assertEquals(710, code(post(browser, "/sso/createSession", "nobody")));

        // a name that isn't encrypted under the SSO key neither signs in nor ends a session
        TestRestTemplate other = browser();
        form(other, "/sso/createSession", "zhangsan");
        assertEquals(403, status(other, "/dde/run/crm-customer-list"));
        post(browser, "/sso/createSession", "zhangsan");
        // The unencrypted delete from another browser must leave this session alone, which the 200
        // below checks.
        form(other, "/sso/deleteSession", "zhangsan");
        assertEquals(200, status(browser, "/dde/run/crm-customer-list"));
    }

    @Test
    void forbiddenAccountDisablesTheAccountAndEndsItsSessions() throws Exception {
        TestRestTemplate browser = browser();
        post(browser, "/sso/createSession", "lisi");
        // lisi can reach the save API before the lock.
        assertEquals(200, status(browser, "/dde/run/crm-customer-save"));

        // an account the platform doesn't have is passed over, and the next one still locked
        String payload = encrypt("[{\"account\":\"nobody\",\"state\":2},"
            + "{\"account\":\"lisi\",\"state\":2,\"message\":\"多次密码错误\"}]");
        // The body is the bare Base64 text, not a form; the call answers 100 even though the first
        // entry is unknown.
        assertEquals(100, code(browser().postForEntity(url("/sso/forbidden_account"), payload, String.class)));

        Map<String, Object> user = jdbc.queryForMap("select IS_VALID, USER_DESC from F_USERINFO where LOGIN_NAME = 'lisi'");
        assertEquals("F", user.get("IS_VALID"));
        // USER_DESC is a fixed prefix followed by the entry's message.
        assertEquals("被禁用，原因为：多次密码错误", user.get("USER_DESC"));
        // The session made before the lock is refused now, without any logout.
        assertEquals(403, status(browser, "/dde/run/crm-customer-save"));
    }

    @Test
    void resourceListsTheMenusOfEachAppOfTheSymbolWithPagesAndApis() {
        JSONArray pages = JSON.parseArray(browser().getForObject(url("/resource/pages/crm"), String.class));
        assertEquals(1, pages.size());
        assertEquals("客户管理应用", pages.getJSONObject(0).getString("appName"));
        // Pages hang on the menu level they belong to: P02 directly on M01, and P01 on M01's first
        // sub-menu.
        JSONObject menu = pages.getJSONObject(0).getJSONArray("menus").getJSONObject(0);
        assertEquals("M01", menu.getString("menuId"));
        assertEquals("P02", menu.getJSONArray("pages").getJSONObject(0).getString("pageId"));
        JSONObject subMenu = menu.getJSONArray("subMenus").getJSONObject(0);
        assertEquals("P01", subMenu.getJSONArray("pages").getJSONObject(0).getString("pageId"));

        JSONArray apis = JSON.parseArray(browser().getForObject(url("/resource/apis/crm"), String.class));
        menu = apis.getJSONObject(0).getJSONArray("menus").getJSONObject(0);
        assertEquals(set("crm-customer-update PUT", "crm-customer-delete DELETE"), apiTypes(menu));
        assertEquals(set("crm-customer-list GET", "crm-customer-save POST"),
            apiTypes(menu.getJSONArray("subMenus").getJSONObject(0)));

        // a symbol that two apps list
        JSONArray hr = JSON.parseArray(browser().getForObject(url("/resource/pages/hr"), String.class));
        // hr is listed by two apps, so both come back.
        assertEquals(set("APP01", "APP02"), hr.stream().map(app -> ((JSONObject) app).getString("appId")).collect(Collectors.toSet()));
        // a symbol that no app lists
        assertEquals("[]", browser().getForObject(url("/resource/pages/nosuch"), String.class));
        assertEquals("[]", browser().getForObject(url("/resource/apis/nosuch"), String.class));
    }

    @Test
    void loginPagesRedirectWithTheQueryTheyCompose() {
        ResponseEntity<String> login = browser().getForEntity(url("/sso/login?type=pc&userCode=E1001&returnUrl=/home"), String.class);
        assertEquals(302, login.getStatusCodeValue());
        // The query is rebuilt after an empty redirect_uri in the order type, returnUrl, userCode,
        // not in the order it was sent.
        assertTrue(login.getHeaders().getLocation().toString()
            .endsWith("&response_type=code&scope=snsapi_login&redirect_uri=&type=pc&returnUrl=/home&userCode=E1001"));

        // the PTL2 one sends the browser to the SSO server, which sends it back to focus.ptl2.domain
        login = browser().getForEntity(url("/ptl2/sso/login?type=pc&userCode=E1001&returnUrl={r}"), String.class, "/home?a=1&b=2");
        assertEquals(302, login.getStatusCodeValue());
        String authorize = login.getHeaders().getLocation().toString();
        assertTrue(authorize.startsWith(focusUrl + "/sso/authorize?client_id=locode&response_type=code&"), authorize);
        String back = browser().getForEntity(URI.create(authorize + "&username=lisi"), String.class)
            .getHeaders().getLocation().toString();
        // The return address uses localhost:8080, not this test's port, and returnUrl comes back
        // percent-encoded as %2Fhome%3Fa%3D1%26b%3D2.
        assertTrue(back.startsWith("http://localhost:8080/ptl2/sso/sso_authorize?&type=pc&returnUrl=%2Fhome%3Fa%3D1%26b%3D2"
            + "&userCode=E1001&mode=2&code="), back);
    }

    @Test
    void obtainAuthDataListsTheRolesAndResourcesOfThePlatformsApps() {
        assertEquals(set("crm_user", "crm_admin", "hr_user"),
            obtainAuthData.getRolesByAppSymbols().stream().map(r -> r.getRoleCode()).collect(Collectors.toSet()));
        assertEquals(set("crm-customer-list", "crm-customer-save", "hr-staff-list"),
            obtainAuthData.getResourcesByAppSymbols().stream().map(r -> r.getApiId()).collect(Collectors.toSet()));
        // Role-resource pairs: crm_admin holds both CRM APIs, while crm_user holds only the list.
        assertEquals(set("crm_user crm-customer-list", "crm_admin crm-customer-list", "crm_admin crm-customer-save",
                "hr_user hr-staff-list"),
            obtainAuthData.getRoleResourceByAppSymbols().stream()
                .map(p -> p.getRoleCode() + " " + p.getOptCode()).collect(Collectors.toSet()));
        // zhangsan lacks crm_admin, which matches the 403 on crm-customer-save in the session
        // test.
        assertEquals(set("crm_user", "hr_user"), obtainAuthData.getRoleByLoginUserNameAndAppSymbols("zhangsan").stream()
            .map(r -> r.getId().getRoleCode()).collect(Collectors.toSet()));
    }

    @Test
    void parseUrlToApiTakesTheSegmentAfterDdeRunButNotDrafts() {
        // The API id is the segment after /dde/run/, ending at the next / or ?, wherever /dde/run/
        // appears in the path.
        assertEquals("a1", FocusSecurityMetadataSource.parseUrlToApi("/dde/run/a1"));
        assertEquals("a1", FocusSecurityMetadataSource.parseUrlToApi("/ctx/dde/run/a1/rows"));
        assertEquals("a1", FocusSecurityMetadataSource.parseUrlToApi("/dde/run/a1?id=2"));
        // The ? ends the id before the / inside the query.
        assertEquals("a1", FocusSecurityMetadataSource.parseUrlToApi("/dde/run/a1?next=/home"));
        // A draft run and a path without /dde/run/ both give the empty string.
        assertEquals("", FocusSecurityMetadataSource.parseUrlToApi("/dde/run/draft/a1"));
        assertEquals("", FocusSecurityMetadataSource.parseUrlToApi("/resource/apis/crm"));
    }

    @Test
    void apisAreRefusedWhileTheAuthApiGivesNoRoles() {
        // as when the role-resource service answers success false
        ObtainAuthData noRoles = mock(ObtainAuthData.class);
        when(noRoles.getRoleResourceByAppSymbols()).thenReturn(null);
        FocusSecurityMetadataSource roles = new FocusSecurityMetadataSource(noRoles);
        // With null role-resources, getAttributes throws AccessDeniedException instead of letting
        // the request through; FilterInvocation builds a mock GET request for the address.
        assertThrows(AccessDeniedException.class, () -> roles.getAttributes(new FilterInvocation("/dde/run/a1", "GET")));
    }

    private String url(String path) {
        return "http://localhost:" + port + path;
    }

    /** a browser of its own: keeps its cookies, follows no redirect */
    private static TestRestTemplate browser() {
        // Each call builds a new client with its own cookie store, so two browser() results never
        // share a session.
        return new TestRestTemplate(TestRestTemplate.HttpClientOption.ENABLE_COOKIES);
    }

    /** signs the user in at the SSO stand-in; returns the callback address it redirects to */
    private String signIn(String username, String callbackPath) {
        // {u} and {r} are URI-template variables, so the callback address is encoded into
        // redirect_uri; the redirect isn't followed, so its Location is read directly.
        return browser().getForEntity(focusUrl + "/sso/authorize?username={u}&redirect_uri={r}", String.class,
            username, url(callbackPath)).getHeaders().getLocation().toString();
    }

    /** posts the user name as the SSO server does, encrypted under the SSO key */
    private ResponseEntity<String> post(TestRestTemplate browser, String path, String username) throws Exception {
        return form(browser, path, encrypt(username));
    }

    private ResponseEntity<String> form(TestRestTemplate browser, String path, String username) {
        // A MultiValueMap body is sent form-encoded, like the SSO server's POST.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", username);
        return browser.postForEntity(url(path), form, String.class);
    }

    private String encrypt(String text) throws Exception {
        // Mirrors FocusSsoUtil.decrypt with the same transformation and key bytes; its MIME
        // decoder also reads this standard Base64 output.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ssoKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private int status(TestRestTemplate browser, String path) {
        // TestRestTemplate doesn't throw on 4xx, so a 403 comes back as a status to compare.
        return browser.getForEntity(url(path), String.class).getStatusCodeValue();
    }

    private static int code(ResponseEntity<String> response) {
        // getIntValue gives 0 when code is absent.
        return JSON.parseObject(response.getBody()).getIntValue("code");
    }

    private List<String> strings(String sql) {
        return jdbc.queryForList(sql, String.class);
    }

    private static Set<String> apiTypes(JSONObject menu) {
        // Each API becomes "apiId apiType", collected into a set so that order doesn't matter.
        return menu.getJSONArray("apis").stream()
            .map(api -> ((JSONObject) api).getString("apiId") + " " + ((JSONObject) api).getString("apiType"))
            .collect(Collectors.toSet());
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
