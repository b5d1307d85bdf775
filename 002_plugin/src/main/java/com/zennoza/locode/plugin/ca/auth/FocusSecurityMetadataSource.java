/*
 * Decides which roles a web request needs, for Spring Security's filter-based authorization.
 * getAttributes passes the request URL to parseUrlToApi. If an API id follows "/dde/run/", the
 * roles come from a cached map that loadOptRoleMap builds from role-to-resource pairs fetched
 * through ObtainAuthData. Any other URL, and the draft path, goes to SystemSecurityMetadata's URL
 * matching. dealRolePower turns each pair into a CentitSecurityConfig, and each map entry's list
 * is sorted by attribute text.
 */
package com.zennoza.locode.plugin.ca.auth;

import com.alibaba.fastjson2.JSON;
import com.centit.framework.model.basedata.RolePower;
import com.centit.framework.model.security.CentitSecurityConfig;
import com.centit.framework.security.SecurityContextUtils;
import com.centit.framework.security.SystemSecurityMetadata;
import com.centit.support.common.CachedObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;

/**
 * 通过权限过滤器
 */
public class FocusSecurityMetadataSource implements
    FilterInvocationSecurityMetadataSource {
    private static final Logger logger =
        LoggerFactory.getLogger(FilterInvocationSecurityMetadataSource.class);

    /**
     * Marks where the API id starts: its length (9) is the offset from the match to the first
     * character of the id.
     */
    private static final String DDE_RUN = "/dde/run/";
    private static final int DDE_RUN_TAG_LENGTH = DDE_RUN.length();
    /**
     * An id equal to this counts as no API id, so draft runs use the general URL rules.
     */
    private static final String DDE_RUN_DRAFT = "draft";

    private SystemSecurityMetadata systemSecurityMetadata = new SystemSecurityMetadata();

    /**
     * Filled by loadOptRoleMap through CachedObject; when that returns null, getAttributes denies
     * every API URL.
     */
    private CachedObject<Map<String, List<ConfigAttribute>>> apiSecurityMetadata =
        new CachedObject<>(this::loadOptRoleMap, CachedObject.DEFAULT_REFRESH_PERIOD);//15分钟过期

    private ObtainAuthData obtainAuthData;

    public FocusSecurityMetadataSource(ObtainAuthData obtainAuthData){
        this.obtainAuthData = obtainAuthData;
    }

    /**
     * 从认证接口获取角色与资源的对应关系，
     * 按资源代码分组，每组内的权限按属性排序
     *
     * @return map
     */
    public Map<String, List<ConfigAttribute>> loadOptRoleMap() {
        List<RolePower> rolePowers = obtainAuthData.getRoleResourceByAppSymbols();
        // A null list gives a null map, and getAttributes then throws AccessDeniedException for
        // API URLs. ObtainAuthDataImpl returns null when the remote service reports failure.
        if(rolePowers == null){
            return null;
        }
        Map<String, List<ConfigAttribute>> optRoleMap = new HashMap<>();
        // Groups by opt code; duplicate pairs are kept, so a role can appear twice in one list.
        for (RolePower rp : rolePowers) {
            List<ConfigAttribute> roles = optRoleMap.get(rp.getOptCode());
            if(roles == null){
                roles = new ArrayList<>();
                roles.add(dealRolePower(rp));
                optRoleMap.put(rp.getOptCode(), roles);
            } else {
                roles.add(dealRolePower(rp));
            }

        }
        // Sorting by attribute text fixes each list's order whatever order the remote response
        // used, e.g. R_b, R_a becomes R_a, R_b.
        for(Map.Entry<String ,List<ConfigAttribute>> entry : optRoleMap.entrySet()) {
            Collections.sort(entry.getValue(),
                Comparator.comparing(ConfigAttribute::getAttribute));
        }
        return optRoleMap;
    }

    /**
     * Maps a remote role code to the attribute string that authorities are compared with. The
     * public role becomes "R_" plus the trimmed code plus the top unit, and the anonymous role
     * becomes Spring's anonymous code. Any other code becomes "R_" plus the trimmed code, so "
     * admin " yields "R_admin".
     */
    private CentitSecurityConfig dealRolePower(RolePower rp){
        if(SecurityContextUtils.PUBLIC_ROLE_CODE.equalsIgnoreCase(rp.getRoleCode())) {
            return new CentitSecurityConfig("R_" +
                StringUtils.trim(rp.getRoleCode()) + rp.getTopUnit());
        }
        if(SecurityContextUtils.ANONYMOUS_ROLE_CODE.equalsIgnoreCase(rp.getRoleCode())) {
            return new CentitSecurityConfig(SecurityContextUtils.SPRING_ANONYMOUS_ROLE_CODE);
        }
        return new CentitSecurityConfig("R_" + StringUtils.trim(rp.getRoleCode()));
    }

    /**
     * 仅支持 FilterInvocation 类型的安全对象
     */
    public boolean supports(Class<?> clazz) {
        return FilterInvocation.class.isAssignableFrom(clazz);
    }

    @Override
    public Collection<ConfigAttribute> getAllConfigAttributes() {
        return null;
    }

    /**
     * 获取URL资源对应的配置属性
     */
    public Collection<ConfigAttribute> getAttributes(Object object) throws IllegalArgumentException {
        // Only FilterInvocation objects carry a request; null or any other type is rejected with
        // IllegalArgumentException.
        if ((object == null) || !this.supports(object.getClass())) {
            throw new IllegalArgumentException("\u5bf9\u4e0d\u8d77,\u76ee\u6807\u5bf9\u8c61\u4e0d\u662f\u7c7b\u578b");
        }
        FilterInvocation fi = (FilterInvocation) object;
        HttpServletRequest request = fi.getHttpRequest();
        String requestUrl = fi.getRequestUrl();
        String apiId = parseUrlToApi(requestUrl);
        // Non-API URLs, draft runs included, fall back to the framework's URL-to-role matching.
        if(StringUtils.isBlank(apiId)) {
            return systemSecurityMetadata.matchUrlToRole(requestUrl, request);
        }
        Map<String, List<ConfigAttribute>> optRoleMap = apiSecurityMetadata.getCachedTarget();
        if(optRoleMap == null) {
            throw new AccessDeniedException("roles of the APIs not loaded from the auth API");
        }
        // An API id with no entry in the map yields null roles, which is logged and returned as
        // is.
        Collection<ConfigAttribute> roles = optRoleMap.get(apiId);
        logger.warn("\u901a\u8fc7\u6743\u9650\u8fc7\u6ee4\u5668 \u8bf7\u6c42url = " + requestUrl
            + " \u8bf7\u6c42\u7c7b\u578b = " + request.getMethod() + " \u9700\u8981\u7684\u89d2\u8272" +
            JSON.toJSONString(roles));
        return roles;
    }

    /**
     * Takes the text after "/dde/run/" up to the next '/' or '?', whichever comes first, or up to
     * the end of the URL. It returns "" when the tag is absent or the segment is "draft". For
     * "/x/dde/run/abc/def?q=1" the tag is at 2, so the id begins at 11. The '/' at 14 comes before
     * the '?' at 18, so the result is "abc".
     */
    public static String parseUrlToApi(String url){
        int beginPos, endPos;
        String apiId = "";
        int pos = url.indexOf(DDE_RUN);
        if (pos >= 0) {
            beginPos = pos + DDE_RUN_TAG_LENGTH; // api 开始位置
            endPos = url.indexOf('/', beginPos);
            int queryPos = url.indexOf('?', beginPos);
            // A '?' before the next '/' ends the id, so "/dde/run/abc?p=/x" gives "abc" rather
            // than "abc?p=".
            if (endPos <= 0 || (queryPos > 0 && queryPos < endPos)) {
                endPos = queryPos;
            }
            // With neither '/' nor '?' after the id, it runs to the end of the URL.
            if (endPos <= 0) {
                endPos = url.length();
            }
            apiId = url.substring(beginPos, endPos);
            if (DDE_RUN_DRAFT.equals(apiId)) {
                apiId = "";
            }
        }

        return apiId;
    }
}
