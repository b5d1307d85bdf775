/*
 * Handles single sign-on against an external SSO server and ties it to local accounts. The
 * authorize callback trades the returned code for an access-token response over a form POST, takes
 * the username from its user info, loads the local user with that login name, attaches roles and
 * stores the user as the current authentication. The createSession, deleteSession and
 * forbidden_account endpoints instead take payloads encrypted with the shared SSO key, decrypt
 * them, and then log a user in, kick that user's sessions, or lock accounts and kick their
 * sessions. Every login path resolves users by login name through the platform environment, and
 * every forced logout goes through the session repository.
 */
package com.zennoza.locode.plugin.ca.controller;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.common.ResponseData;
import com.centit.framework.core.controller.BaseController;
import com.centit.framework.core.controller.WrapUpResponseBody;
import com.centit.framework.model.adapter.PlatformEnvironment;
import com.centit.framework.model.security.CentitUserDetails;
import com.centit.framework.security.SecurityContextUtils;
import com.centit.framework.session.CentitSessionRepo;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.StringBaseOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.network.HttpExecutor;
import com.centit.support.network.HttpExecutorContext;
import com.zennoza.locode.plugin.ca.auth.ObtainAuthData;
import com.zennoza.locode.plugin.ca.po.AccessTokenUserInfo;
import com.zennoza.locode.plugin.ca.po.CallbackSsoAuthRequest;
import com.zennoza.locode.plugin.ca.po.CallbackSsoAuthResponse;
import com.zennoza.locode.plugin.ca.po.SsoGrantTypeEnum;
import com.zennoza.locode.plugin.ca.service.LocodeUserUnitService;
import com.zennoza.locode.plugin.ca.util.FocusSsoUtil;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("sso")
public class Ptl2SsoController extends BaseController {

    private static Logger logger = LoggerFactory.getLogger(Ptl2SsoController.class);

    /**
     * Sent as the grant_type form field in the token exchange.
     */
    private final static String GRANT_TYPE = "authorization_code";
    /**
     * Appended straight onto the configured server address with no separator, so that address
     * needs its own trailing slash.
     */
    private final static String ACCESS_TOKEN_URL = "token/accessToken";
    private final static String ERROR_TYPE = "&error=";

    private final static String PTL_ERROR_TYPE = "&ptl2ErrReason";


    @Value("${focus.sso.server}")
    protected String focusSsoServer;
    @Value("${focus.sso.client.id}")
    protected String clientId;
    @Value("${focus.sso.client.secret}")
    protected String clientSecret;
    /**
     * Key used to decrypt the bodies of forbidden_account and the username fields of createSession
     * and deleteSession.
     */
    @Value("${focus.sso.key}")
    protected String ssoKey;
    @Autowired
    protected PlatformEnvironment platformEnvironment;
    @Autowired
    protected ObtainAuthData obtainAuthData;
    @Autowired
    protected LocodeUserUnitService locodeUserUnitService;
    @Autowired
    protected CentitSessionRepo centitSessionRepo;

    @ApiOperation(value = "认证回调接口", notes = "认证回调接口")
    @GetMapping("authorize")
    @WrapUpResponseBody
    public ResponseData ssoAuthorize(CallbackSsoAuthRequest callbackSsoAuthRequest, HttpServletRequest request) {
        // The constant is on the left, so a null mode fails the match and is rejected with code
        // 101 instead of raising a null pointer; only the authorization-code mode "2" passes, so
        // the password mode "3" is also refused.
        if (!SsoGrantTypeEnum.AUTHORIZATION_CODE.getModeCode().equals(callbackSsoAuthRequest.getMode())) {
            throw new ObjectException(101, "认证模式不一致：mode-error--" + callbackSsoAuthRequest.getMode());
        }

        // Declared outside the try so the checks after it can log and report the raw response
        // text.
        CallbackSsoAuthResponse ssoAuthResponse = null;
        String jsonString = "";
        try {
            HttpExecutorContext context = HttpExecutorContext.create();
            // Client credentials, the grant type and the callback's uc and code are posted as a
            // form; tempCode, mickey and refer are not sent.
            jsonString = HttpExecutor.formPost(context,
                    focusSsoServer + ACCESS_TOKEN_URL,
                    CollectionsOpt.createHashMap("client_id", clientId,
                            "client_secret", clientSecret,
                            "grant_type", GRANT_TYPE,
                            "uc", callbackSsoAuthRequest.getUc(),
                            "code", callbackSsoAuthRequest.getCode()));
            ssoAuthResponse = JSON.parseObject(jsonString, CallbackSsoAuthResponse.class);
        } catch (Exception e) {
            logger.error("post " + ACCESS_TOKEN_URL + " error", e);
            throw new ObjectException(ACCESS_TOKEN_URL + " error");
        }

        // A non-blank error description means the server refused the code; the whole response text
        // is put in the error message.
        if (ssoAuthResponse == null || StringUtils.isNotBlank(ssoAuthResponse.getErrorDescription())) {
            logger.warn("repose token/accessToken error,{}", jsonString);
            throw new ObjectException(101, "request-token-error--" + jsonString);
        }

        AccessTokenUserInfo ssoUserinfo = ssoAuthResponse.getUserinfo();
        // The username is needed because it is the key for finding the local account.
        if (ssoUserinfo == null || StringUtils.isBlank(ssoUserinfo.getUsername())) {
            logger.warn("reposeUserInfo  " + ACCESS_TOKEN_URL + " error,ssoAuthResponse:{}", ssoAuthResponse);
            throw new ObjectException(101, "user not found--" + jsonString);
        }

        // The SSO username must equal a local login name; when none matches, the call fails with
        // code 710.
        CentitUserDetails ud = platformEnvironment.loadUserDetailsByLoginName(ssoUserinfo.getUsername());
        if(ud == null) {
            throw new ObjectException(710, "user not found--" + ssoUserinfo.getUsername());
        }
        // Roles come from a separate lookup by login name rather than from the loaded user
        // details.
        ud.setUserRoles(obtainAuthData.getRoleByLoginUserNameAndAppSymbols(ud.getUserInfo().getLoginName()));
        // Binds the user as the current authentication for this request; the next two calls store
        // per-user session parameters and build the login-success body from the same user.
        SecurityContextHolder.getContext().setAuthentication(ud);
        SecurityContextUtils.fetchAndSetLocalParams(ud, request, platformEnvironment);
        return SecurityContextUtils.makeLoginSuccessResponse(ud, request);
    }


    @ApiOperation(value = "登出", notes = "注销登录session")
    @GetMapping("/logout")
    public void logout(HttpSession session) throws IOException {
        // Ends the local session only; nothing is sent to the SSO server.
        session.invalidate();
    }


    @ApiOperation(value = "登录页面", notes = "跳转到登录页面，可能不需要这个接口")
    @GetMapping("/login")
    public void loginPage(@RequestParam("type")
                          String type, @RequestParam("userCode") String userCode, @RequestParam("returnUrl") String returnUrl, HttpServletResponse response) throws IOException {
        // Values are joined without URL encoding, e.g. type=a, returnUrl=/x, userCode=u gives
        // "&type=a&returnUrl=/x&userCode=u".
        String url = "&type=" + type + "&returnUrl=" + returnUrl + "&userCode=" + userCode;
        // The string built above is placed after redirect_uri= and the result is used as the
        // redirect target.
        String authorizeUrl = "&response_type=code&scope=snsapi_login&redirect_uri=" + url;
        response.sendRedirect(authorizeUrl);

    }


    @PostMapping("forbidden_account")
    @ResponseBody
    @WrapUpResponseBody
    public ResponseData forbiddenAccount(@RequestBody String result) throws Exception {
        // The body is ciphertext under the SSO key; a blank decrypted result skips all processing
        // and still returns the same response.
        String decodeSsoRequest = FocusSsoUtil.decrypt(result, ssoKey);
        if (StringUtils.isNotBlank(decodeSsoRequest)) {
            JSONArray jsonArray = JSONArray.parse(decodeSsoRequest);
            if (jsonArray != null) {
                // Elements that are not JSON objects are skipped; each object is read for state,
                // account and message.
                for (Object obj : jsonArray) {
                    if (obj instanceof JSONObject) {
                        JSONObject userJson = (JSONObject) obj;
                        Integer state = userJson.getInteger("state");
                        // 账号锁定 -- 关联本地用户
                        String userLoginName = userJson.getString("account");
                        // A null state or 1 leaves the account as it is, while any other value,
                        // e.g. 0, locks it with the given message; sessions are kicked below for
                        // every listed account whatever its state.
                        if (state != null && state != 1) {
                            String message = userJson.getString("message");
                            locodeUserUnitService.forbiddenAccount(userLoginName, message);
                        }
                        //  强制退出
                        centitSessionRepo.kickSessionByName(userLoginName);
                    }
                }
            }
        }
        // Returns code 100 with an empty message, the same reply deleteSession gives.
        return ResponseData.makeErrorMessage(100, "");
    }


    @PostMapping("createSession")
    @ResponseBody
    @WrapUpResponseBody
    public ResponseData createSession(HttpServletRequest request) throws Exception {
        // Gathers the request parameters into a map, from which only the encrypted username is
        // read.
        Map<String,Object> formValue = BaseController.collectRequestParameters(request);
        // 用户名由 SSO 服务以 ssoKey 加密
        String username = FocusSsoUtil.decrypt(StringBaseOpt.objectToString(formValue.get("username")), ssoKey);
        // From here it follows the same login steps as the authorize callback, without any token
        // exchange; an unknown name fails with 710.
        CentitUserDetails ud = platformEnvironment.loadUserDetailsByLoginName(username);
        if (ud == null) {
            throw new ObjectException(710, "user not found--" + username);
        }
        ud.setUserRoles(obtainAuthData.getRoleByLoginUserNameAndAppSymbols(ud.getUserInfo().getLoginName()));
        SecurityContextHolder.getContext().setAuthentication(ud);
        SecurityContextUtils.fetchAndSetLocalParams(ud, request, platformEnvironment);
        return SecurityContextUtils.makeLoginSuccessResponse(ud, request);
    }

    @PostMapping("deleteSession")
    @ResponseBody
    @WrapUpResponseBody
    public ResponseData deleteSession(HttpServletRequest request) throws Exception {
        Map<String,Object> formValue = BaseController.collectRequestParameters(request);
        // The username is decrypted the same way as in createSession before its sessions are
        // kicked.
        String username = FocusSsoUtil.decrypt(StringBaseOpt.objectToString(formValue.get("username")), ssoKey);
        //  强制退出
        centitSessionRepo.kickSessionByName(username);
        return ResponseData.makeErrorMessage(100, "");
    }


}
