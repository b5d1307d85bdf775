/*
 * Fetches roles, resources and role grants from a remote HTTP service, limited to a
 * comma-separated list of application symbols. That list is built from the OS entries of the
 * configured top unit and cached, and each remote method sends it as the appSymbols query
 * parameter. Each remote method opens its own HTTPS client, sends a GET to the base URL with the
 * endpoint name appended, and maps the "data" array of the JSON reply to framework model objects.
 * A reply whose success flag is false yields null. Client setup and I/O failures are rethrown as
 * ObjectException with code 800.
 */
package com.zennoza.locode.plugin.ca.auth;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.model.adapter.PlatformEnvironment;
import com.centit.framework.model.basedata.OptMethod;
import com.centit.framework.model.basedata.OsInfo;
import com.centit.framework.model.basedata.RoleInfo;
import com.centit.framework.model.basedata.RolePower;
import com.centit.framework.model.basedata.RolePowerId;
import com.centit.framework.model.basedata.UserRole;
import com.centit.framework.model.basedata.UserRoleId;
import com.centit.support.algorithm.CollectionsOpt;
import com.centit.support.algorithm.StringBaseOpt;
import com.centit.support.common.CachedObject;
import com.centit.support.common.ObjectException;
import com.centit.support.network.HttpExecutor;
import com.centit.support.network.HttpExecutorContext;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ObtainAuthDataImpl implements ObtainAuthData {
    /**
     * Endpoint names are appended with no separator, so this value must end with one, e.g.
     * ".../api/" gives ".../api/getRolesByAppSymbols".
     */
    @Value("${focus.vemic.api.url}")
    protected String vemicApiUrl;

    /**
     * Unit whose OS entries supply the application symbols.
     */
    @Value("${focus.locode.topunit}")
    protected String topUnitId;

    /**
     * When this is not injected, obtainAppSymbols falls back to a fixed symbol list.
     */
    @Autowired
    protected PlatformEnvironment platformEnvironment;

    /**
     * Shared by all four remote methods; a null value here comes from a null OS list.
     */
    private CachedObject<String> appSymbols = new CachedObject<>(
        this::obtainAppSymbols, CachedObject.DEFAULT_REFRESH_PERIOD
    ); // 配置 缓存15分钟

    /**
     * Builds the comma-separated symbol list from the osUrl of every OS in the top unit. The
     * HashSet drops duplicates, so lists ["a","b"] and ["b","c"] give three symbols a, b, c,
     * joined in hash order rather than input order. No OS entries give an empty string.
     */
    private String obtainAppSymbols(){
        if(platformEnvironment == null) {
            return "testapp001,testapp1";
        }
        List<OsInfo> osInfos = platformEnvironment.listOsInfos(topUnitId);
        if(osInfos == null)
            return null;
        HashSet<String> symbols = new HashSet<>(32);
        for(OsInfo os : osInfos) {
            List<String> strings = StringBaseOpt.objectToStringList(os.getOsUrl());
            if(strings !=null){
                symbols.addAll(strings);
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The counter puts a comma before every symbol but the first.
        int i = 0;
        for(String sym : symbols){
            if(i>0) {
                stringBuilder.append(',');
            }
            stringBuilder.append(sym);
            i++;
        }
        return stringBuilder.toString();
    }

    @Override
    public List<UserRole> getRoleByLoginUserNameAndAppSymbols(String loginUserName) {
        // A new client per call, closed by try-with-resources, so no session is shared between
        // calls.
        try (CloseableHttpClient httpClient = HttpExecutor.createKeepSessionHttpsClient()) {
            HttpExecutorContext context = HttpExecutorContext.create(httpClient);
            String jsonString = HttpExecutor.simpleGet(context,
                vemicApiUrl +"getRoleByLoginUserNameAndAppSymbols",
                CollectionsOpt.createHashMap("loginUserName", loginUserName,
                    "appSymbols", appSymbols.getCachedTarget()));
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            // A false success flag gives null, which callers must tell apart from an empty list
            // meaning no data.
            boolean success = jsonObject.getBoolean("success");
            if(!success) {
                return null;
            }
            List<UserRole> userRoles = new ArrayList<>();
            JSONArray data = jsonObject.getJSONArray("data");
            // A missing data array gives an empty list, and entries that are not JSON objects are
            // skipped.
            if(data!=null) {
                for(Object obj : data){
                    if(obj instanceof JSONObject){
                        JSONObject roleData = (JSONObject) obj;
                        // Each role symbol is paired with the login name passed in, not with any
                        // user field of the reply.
                        UserRole userRole = new UserRole(new UserRoleId( loginUserName,
                            roleData.getString("roleSymbol")));
                        userRoles.add(userRole);
                    }
                }
            }
            return userRoles;
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException e) {
            throw new ObjectException(800, "\u63a5\u53e3\u8c03\u7528\u5f02\u5e38\uff01", e);
        }
    }

    @Override
    public  List<RoleInfo> getRolesByAppSymbols(){
        try (CloseableHttpClient httpClient = HttpExecutor.createKeepSessionHttpsClient()) {
            HttpExecutorContext context = HttpExecutorContext.create(httpClient);
            String jsonString = HttpExecutor.simpleGet(context,
                vemicApiUrl +"getRolesByAppSymbols",
                CollectionsOpt.createHashMap("appSymbols", appSymbols.getCachedTarget()));
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            boolean success = jsonObject.getBoolean("success");
            if(!success) {
                return null;
            }
            List<RoleInfo> roles = new ArrayList<>();
            JSONArray data = jsonObject.getJSONArray("data");
            if(data!=null) {
                for(Object obj : data){
                    if(obj instanceof JSONObject){
                        JSONObject optData = (JSONObject) obj;
                        RoleInfo roleInfo = new RoleInfo();
                        // Role symbol, name and description map to code, name and description;
                        // other RoleInfo fields stay unset.
                        roleInfo.setRoleCode(optData.getString("roleSymbol"));
                        roleInfo.setRoleName(optData.getString("roleName"));
                        roleInfo.setRoleDesc(optData.getString("roleDesc"));
                        roles.add(roleInfo);
                    }
                }
            }
            return roles;
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException e) {
            throw new ObjectException(800, "\u63a5\u53e3\u8c03\u7528\u5f02\u5e38\uff01", e);
        }
    }

    @Override
    public List<OptMethod> getResourcesByAppSymbols(){
        try (CloseableHttpClient httpClient = HttpExecutor.createKeepSessionHttpsClient()) {
            HttpExecutorContext context = HttpExecutorContext.create(httpClient);
            String jsonString = HttpExecutor.simpleGet(context,
                vemicApiUrl +"getResourcesByAppSymbols",
                CollectionsOpt.createHashMap("appSymbols", appSymbols.getCachedTarget()));
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            boolean success = jsonObject.getBoolean("success");
            if(!success) {
                return null;
            }
            List<OptMethod> opts = new ArrayList<>();
            JSONArray data = jsonObject.getJSONArray("data");
            if(data!=null) {
                for(Object obj : data){
                    if(obj instanceof JSONObject){
                        JSONObject optData = (JSONObject) obj;
                        OptMethod optInfo = new OptMethod();
                        // The resource symbol serves as both opt code and API id, so an operation
                        // and the API it guards share one key; the app symbol becomes the opt id.
                        optInfo.setOptCode(optData.getString("resourceSymbol"));
                        optInfo.setApiId(optData.getString("resourceSymbol"));
                        optInfo.setOptId(optData.getString("appSymbol"));
                        optInfo.setOptName(optData.getString("resourceName"));
                        opts.add(optInfo);
                    }
                }
            }
            return opts;
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException e) {
            throw new ObjectException(800, "\u63a5\u53e3\u8c03\u7528\u5f02\u5e38\uff01", e);
        }
    }

    @Override
    public List<RolePower> getRoleResourceByAppSymbols(){
        try (CloseableHttpClient httpClient = HttpExecutor.createKeepSessionHttpsClient()) {
            HttpExecutorContext context = HttpExecutorContext.create(httpClient);
            String jsonString = HttpExecutor.simpleGet(context,
                vemicApiUrl +"getRoleResourceByAppSymbols",
                CollectionsOpt.createHashMap("appSymbols", appSymbols.getCachedTarget()));
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            boolean success = jsonObject.getBoolean("success");
            if(!success) {
                return null;
            }

            List<RolePower> rolePowers = new ArrayList<>();
            JSONArray data = jsonObject.getJSONArray("data");
            if(data!=null) {
                for(Object obj : data){
                    if(obj instanceof JSONObject){
                        JSONObject roleData = (JSONObject) obj;
                        RolePower rp = new RolePower();
                        // Each grant pairs a role symbol with a resource symbol;
                        // FocusSecurityMetadataSource.loadOptRoleMap groups these pairs by opt
                        // code into its API role map.
                        rp.setId(new RolePowerId( roleData.getString("roleSymbol"),
                            roleData.getString("resourceSymbol")));
                        rolePowers.add(rp);
                    }
                }
            }

            return rolePowers;
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException e) {
            throw new ObjectException(800, "\u63a5\u53e3\u8c03\u7528\u5f02\u5e38\uff01", e);
        }
    }

    /**
     * Setters let the base URL and top unit be set without property injection.
     */
    public void setVemicApiUrl(String vemicApiUrl) {
        this.vemicApiUrl = vemicApiUrl;
    }

    public void setTopUnitId(String topUnitId) {
        this.topUnitId = topUnitId;
    }
}
