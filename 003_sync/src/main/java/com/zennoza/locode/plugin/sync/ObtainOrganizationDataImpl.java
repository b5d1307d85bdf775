/*
 * Pulls users and departments from an external HTTP JSON service and maps each record onto the
 * platform's UserInfo and UnitInfo models. Both public methods open a fresh HTTPS client for each
 * call and GET the endpoint name appended to vemicApiUrl. They return null when the response's
 * success flag is false; otherwise they convert each JSON object in the data array and skip any
 * other element. The external root department code focusTopUnitCode is rewritten to topUnitId in
 * three places: by transformDeptId for user primary units and unit parents, and by string
 * replacement in unit paths.
 */
package com.zennoza.locode.plugin.sync;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.model.basedata.UnitInfo;
import com.centit.framework.model.basedata.UserInfo;
import com.centit.support.algorithm.BooleanBaseOpt;
import com.centit.support.common.ObjectException;
import com.centit.support.network.HttpExecutor;
import com.centit.support.network.HttpExecutorContext;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 从外部系统提供的接口中读取组织机构和用户数据。
 */
@Service
public class ObtainOrganizationDataImpl implements ObtainOrganizationData {

    /**
     * Base address for the service; endpoint names are appended to it with no separator, so the
     * value must already end where "getUsers" can follow directly.
     */
    @Value("${focus.vemic.api.url}")
    protected String vemicApiUrl;

    /**
     * Platform top unit code, stamped on every mapped user and unit and substituted wherever the
     * external root code appears.
     */
    @Value("${focus.locode.topunit}")
    protected String topUnitId;

    /**
     * External root department code, 48 unless configured; it is compared as a whole value, never
     * as a prefix.
     */
    @Value("${focus.topunit.code:48}")
    protected String focusTopUnitCode;

    public List<UserInfo> getUsers() {
        // Try-with-resources closes the client when the method returns or throws, so no session
        // carries over between calls.
        try (CloseableHttpClient httpClient = HttpExecutor.createKeepSessionHttpsClient()) {
            HttpExecutorContext context = HttpExecutorContext.create(httpClient);
            String jsonString = HttpExecutor.simpleGet(context, vemicApiUrl + "getUsers");
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            // A false success flag yields null rather than an empty list; SyncOrganizationTask
            // treats null as a signal to skip the run.
            if(!jsonObject.getBoolean("success")) {
                return null;
            }
            List<UserInfo> userInfos = new ArrayList<>();
            JSONArray data = jsonObject.getJSONArray("data");
            // A missing data array gives an empty list, not null.
            if(data!=null){
                for (Object obj : data) {
                    if ( obj instanceof JSONObject) {
                        JSONObject optData = (JSONObject)obj;
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserCode(optData.getString("oaUserId"));
                        userInfo.setLoginName(optData.getString("logonUserName"));
                        userInfo.setUserName(optData.getString("userName"));
                        userInfo.setUserWord(optData.getString("employeeId"));
                        userInfo.setRegEmail(optData.getString("email"));
                        userInfo.setRegCellPhone(optData.getString("mobilePhone"));
                        userInfo.setTopUnit(topUnitId);
                        // A user placed directly in the external root gets topUnitId as primary
                        // unit; any other department code passes through unchanged.
                        userInfo.setPrimaryUnit(transformDeptId(optData.getString("oaDeptId")));
                        // An activeStatus the cast cannot read as true, including a missing one,
                        // falls back to false and marks the user "F".
                        userInfo.setIsValid(BooleanBaseOpt.castObjectToBoolean(optData.getString("activeStatus") , false)?"T":"F");
                        userInfos.add(userInfo);
                    }
                }
            }
            return userInfos;
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException e) {
            // Only the checked HTTPS setup and I/O exceptions are wrapped, with code 800; parsing
            // and other runtime errors propagate unchanged.
            throw new ObjectException(800,"接口调用异常！",e);
        }
    }

    public List<UnitInfo> getDepartments() {
        try (CloseableHttpClient httpClient = HttpExecutor.createKeepSessionHttpsClient()) {
            HttpExecutorContext context = HttpExecutorContext.create(httpClient);
            String jsonString = HttpExecutor.simpleGet(context, vemicApiUrl + "getDepartments");
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            if(!jsonObject.getBoolean("success")) {
                return null;
            }
            List<UnitInfo> unitInfos = new ArrayList<>();
            JSONArray data = jsonObject.getJSONArray("data");
            if(data!=null){
                for (Object obj : data) {
                    if ( obj instanceof JSONObject) {
                        JSONObject optData = (JSONObject)obj;
                        UnitInfo unitInfo = new UnitInfo();
                        unitInfo.setUnitCode(optData.getString("oaDeptId"));
                        // Children of the external root get topUnitId as parent, consistent with
                        // the rewritten path.
                        unitInfo.setParentUnit(transformDeptId(optData.getString("upDeptId")));
                        unitInfo.setUnitName(optData.getString("oaDeptName"));
                        unitInfo.setTopUnit(topUnitId);
                        String oaDeptCode =  optData.getString("oaDeptCode");
                        // Only a whole segment equal to the root code is mapped to topUnitId. Example
                        // with root "48" and topUnitId "T": "48-101" gives the path "/T/101", and
                        // "48-1048" gives "/T/1048".
                        String unitPath = ("-"+oaDeptCode+"-").replace("-"+focusTopUnitCode+"-","-"+topUnitId+"-");

                        // chop drops the trailing dash added above, and the remaining dashes,
                        // including the leading one, become slashes, so the path starts with "/"
                        // and has no trailing slash.
                        unitInfo.setUnitPath(StringUtils.replace(StringUtils.chop(unitPath),"-","/"));
                        // No status field is read for departments, so every mapped unit is marked
                        // valid.
                        unitInfo.setIsValid("T");
                        unitInfo.setUnitManager(optData.getString("assessHook"));
                        unitInfos.add(unitInfo);
                    }
                }
            }
            return unitInfos;
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException e) {
            throw new ObjectException(800,"接口调用异常！",e);
        }
    }

    public void setVemicApiUrl(String vemicApiUrl) {
        this.vemicApiUrl = vemicApiUrl;
    }

    /**
     * Setters let the base address and top unit be replaced outside property injection; the root
     * code has no setter.
     */
    public void setTopUnitId(String topUnitId) {
        this.topUnitId = topUnitId;
    }

    /**
     * 外部系统的根机构代码（默认"48"）转换为平台的顶层机构代码。
     * @param originalDeptId 原始机构代码
     * @return 转换后机构代码
     */
    private String transformDeptId(String originalDeptId) {
        // StringUtils.equals is null-safe, so a null id matches nothing and is returned as null.
        if(StringUtils.equals(originalDeptId, focusTopUnitCode)) {
            return topUnitId;
        }
        return originalDeptId;
    }
}
