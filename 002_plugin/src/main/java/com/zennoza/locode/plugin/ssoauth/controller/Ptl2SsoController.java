/*
 * Runs a sign-in against an external SSO server using an authorization code. loginPage sends the
 * browser to the server's authorize address, with a redirect URI made of ptl2Domain plus the type,
 * returnUrl and userCode parameters. ssoAuthorize takes the returned code and uc and trades them,
 * with the client credentials, for a token response. It then loads the local user by employee id
 * and sets that user as the current authentication. The two endpoints share only the injected
 * configuration values.
 */
package com.zennoza.locode.plugin.ssoauth.controller;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.common.WebOptUtils;
import com.centit.framework.core.controller.BaseController;
import com.centit.framework.core.controller.WrapUpResponseBody;
import com.centit.framework.model.adapter.PlatformEnvironment;
import com.centit.framework.model.security.CentitUserDetails;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.network.HttpExecutor;
import com.centit.support.network.HttpExecutorContext;
import com.zennoza.locode.plugin.ca.po.AccessTokenUserInfo;
import com.zennoza.locode.plugin.ca.po.CallbackSsoAuthRequest;
import com.zennoza.locode.plugin.ca.po.CallbackSsoAuthResponse;
import com.zennoza.locode.plugin.ca.po.SsoGrantTypeEnum;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * PTL2 sso 登录认证回调接口
 */
@RestController("ptl2SsoAuthController")
@RequestMapping("ptl2/sso")
public class Ptl2SsoController extends BaseController {

    private static  Logger logger = LoggerFactory.getLogger(Ptl2SsoController.class);
    /**
     * Sent as grant_type in the token exchange, which ssoAuthorize only performs after the
     * request's mode has matched the authorization-code mode.
     */
    private static final  String GRANT_TYPE = "authorization_code";
    /**
     * Appended to focusSsoServer by plain concatenation, so the server setting must end with '/'
     * or the two run together into one path segment.
     */
    private static final  String ACCESS_TOKEN_URL = "token/accessToken";

    private static final  String ERROR_TYPE = "&error=";
    private static final  String PTL_ERROR_TYPE = "&ptl2ErrReason";

    /**
     * Base of both the token URL and the authorize URL, and joined to each without a separator.
     */
    @Value("${focus.sso.server}")
    private String focusSsoServer;
    @Value("${focus.sso.client.id}")
    private String clientId;
    /**
     * Prefix of the redirect URI; the parameters appended to it begin with '&', so this value is
     * expected to already carry a query string.
     */
    @Value("${focus.ptl2.domain}")
    private String ptl2Domain;

    @Value("${focus.sso.client.secret}")
    private String clientSecret;
    @Value("${focus.sso.key}")
    private String ssoKey;

    @Value("${focus.second.level.domain:corp.example}")
    private String systemSecondLevelDomain;

    @Autowired
    private PlatformEnvironment platformEnvironment;

    /**
     * 登录认证回调接口
     */
    @ApiOperation(value = "认证回调接口", notes = "认证回调接口")
    @GetMapping("sso_authorize")
    @WrapUpResponseBody
    public JSONObject ssoAuthorize(CallbackSsoAuthRequest callbackSsoAuthRequest, HttpServletRequest request) {
        //登录模式：PASSWORD模式，AUTHORIZATION_CODE模式
        if(!SsoGrantTypeEnum.AUTHORIZATION_CODE.getModeCode().equals(callbackSsoAuthRequest.getMode())){
            // Because equals is called on the constant, a null mode does not throw
            // NullPointerException and fails here with code 101 instead, as does "3" (password
            // mode).
            throw new ObjectException(101,"认证模式不一致：mode-error--"+callbackSsoAuthRequest.getMode());
        }
        CallbackSsoAuthResponse ssoAuthResponse;
        // Any transport or parsing failure is logged with its cause and rethrown as a
        // RuntimeException that carries only a fixed message.
        try {
            HttpExecutorContext context = HttpExecutorContext.create();
            String body =  HttpExecutor.formPost(context, focusSsoServer + ACCESS_TOKEN_URL,
                    CollectionsOpt.createHashMap("client_id",clientId,
                            "client_secret",clientSecret,
                            "grant_type",GRANT_TYPE,
                            "uc",callbackSsoAuthRequest.getUc(),
                            "code",callbackSsoAuthRequest.getCode())
            );
            ssoAuthResponse = JSON.parseObject(body,CallbackSsoAuthResponse.class);
        } catch (Exception e) {
            logger.error("post token/accessToken error",e);
            throw new RuntimeException("token/accessToken error");
        }

        // A server-side error is recognised by a non-blank description, but the thrown message
        // carries the short error field.
        if(StringUtils.isNotBlank(ssoAuthResponse.getErrorDescription())){
            logger.warn("repose token/accessToken error,{}",ssoAuthResponse.getErrorDescription());
            throw new ObjectException(101,"request-token-error--"+ ssoAuthResponse.getError());
        }

        AccessTokenUserInfo ssoUserinfo = ssoAuthResponse.getUserinfo();
        String username = ssoUserinfo == null ? null : ssoUserinfo.getUsername();

        // Both user info and a non-blank username are required, yet the local lookup below uses
        // the employee id, not the username.
        if(ssoUserinfo!=null && !StringUtils.isBlank(username)){
            CentitUserDetails ud = platformEnvironment.loadUserDetailsByUserCode(ssoUserinfo.getEmployeeId());
            if(ud == null) {
                throw new ObjectException(101,"user not found--" + ssoUserinfo.getEmployeeId());
            }
            // 处理ip
            ud.setLoginIp(WebOptUtils.getRequestAddr(request));
            SecurityContextHolder.getContext().setAuthentication(ud);
            // Strips sensitive fields before the details go back to the caller.
            return ud.toJsonWithoutSensitive();
        } else {
            // Reached both when user info is absent and when the username is blank; in the first
            // case the message ends in "null".
            logger.warn("reposeUserInfo  token/accessToken error,ssoAuthResponse:{}",ssoAuthResponse);
            throw new ObjectException(101,"user not found--"
                    + (ssoUserinfo == null ? null : ssoUserinfo.getEmployeeId()));
        }
    }

    /**
     * 登录页面
     */
    @ApiOperation(value = "登录页面", notes = "跳转到登录页面")
    @GetMapping("/login")
    public void loginPage(@RequestParam("type") String type, @RequestParam("userCode") String userCode,
                          @RequestParam("returnUrl") String returnUrl, HttpServletResponse response) throws IOException {
        // Each value is encoded here and the whole redirect URI is encoded again below, so its '&'
        // and '=' stay inside redirect_uri. For example, returnUrl "/a?b=1" becomes "%2Fa%3Fb%3D1"
        // here and "%252Fa%253Fb%253D1" in the final URL.
        String url = "&type=" + URLEncoder.encode(type, "UTF-8")
                + "&returnUrl=" + URLEncoder.encode(returnUrl, "UTF-8")
                + "&userCode=" + URLEncoder.encode(userCode, "UTF-8");
        // The SSO server's authorize address; after the sign-in it sends the browser back to
        // ptl2Domain followed by these parameters.
        String authorizeUrl = focusSsoServer + "authorize?client_id=" + clientId
                + "&response_type=code&scope=snsapi_login&redirect_uri=" + URLEncoder.encode(ptl2Domain + url, "UTF-8");
        // The response becomes a redirect, and nothing else is written to it.
        response.sendRedirect(authorizeUrl);
    }
}
