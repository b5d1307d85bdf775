/*
 * Builds, for an application symbol, a JSON list of the matching applications, each with a tree of
 * its menus carrying either pages or APIs. A cached map from symbol to OS ids, rebuilt by
 * obtainAppMap from the OS list of the configured top unit, picks the applications. For each one,
 * listMenus loads its menus, and fillPages or fillApis attaches OptMethod entries from a query and
 * links each menu under its parent menu. optInfoToJson then turns each root menu into nested JSON.
 * Both public methods follow the same path and differ only in the query and in the JSON keys.
 */
package com.zennoza.locode.plugin.ca.service;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.centit.framework.jdbc.dao.DatabaseOptUtils;
import com.centit.framework.model.adapter.PlatformEnvironment;
import com.centit.framework.model.basedata.OptInfo;
import com.centit.framework.model.basedata.OptMethod;
import com.centit.framework.model.basedata.OsInfo;
import com.centit.framework.system.dao.OptInfoDao;
import com.centit.framework.system.dao.OptMethodDao;
import com.centit.framework.system.dao.OsInfoDao;
import com.centit.support.algorithm.StringBaseOpt;
import com.centit.support.common.CachedObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LocodeResourceServiceImpl implements LocodeResourceService {

    /**
     * The unit whose OS list feeds the symbol map, read from the focus.locode.topunit property.
     */
    @Value("${focus.locode.topunit}")
    protected String topUnitId;

    @Autowired
    private OptInfoDao optInfoDao;

    @Autowired
    private OptMethodDao optMethodDao;

    @Autowired
    private OsInfoDao osInfoDao;

    @Autowired
    protected PlatformEnvironment platformEnvironment;

    /**
     * Computed by obtainAppMap on first use and recomputed after CachedObject's default refresh
     * period. Both public methods read it, so a newly added OS shows up only after a refresh.
     */
    private CachedObject<Map<String, Set<String>>> appSymbolMap = new CachedObject<>(this::obtainAppMap, CachedObject.DEFAULT_REFRESH_PERIOD);

    /**
     * Inverts the OS list: each symbol found in an OS's osUrl maps to the ids of every OS that
     * lists it, so one symbol can select several applications. For example, if OS a yields symbols
     * [x, y] and OS b yields [x], the map is {x: {a, b}, y: {a}}.
     */
    private Map<String, Set<String>> obtainAppMap(){
        List<OsInfo> osInfos =  platformEnvironment.listOsInfos(topUnitId);
        if(osInfos == null)
            return null;

        Map<String, Set<String>> appMap = new HashMap<>();
        for (OsInfo os : osInfos){
            // An OS whose osUrl gives no string list adds no symbols and is left out of the map.
            List<String> strings = StringBaseOpt.objectToStringList(os.getOsUrl());
            if(strings != null){
                for (String symbol : strings) {
                    Set<String> apps = appMap.get(symbol);
                    if (apps != null) {
                        apps.add(os.getOsId());
                    }else{
                        apps = new HashSet<>();
                        apps.add(os.getOsId());
                        appMap.put(symbol, apps);
                    }
                }
            }
        }

        return appMap;
    }

    /**
     * The same OS id is bound to both placeholders, so a menu is included if either its top menu
     * or its OS matches.
     */
    private List<OptInfo> listMenus(String osId){
        String sql = " where TOP_OPT_ID = ? or OS_ID = ?";
        return optInfoDao.listObjectsByFilter(sql, new Object[]{osId, osId});
    }

    /**
     * Builds one menu node recursively. Its methods go under "pages" (pageId, pageName) or "apis"
     * (apiId, apiName, apiType). Its children go under the key given by childrenName, with the
     * same mode passed down.
     */
    private JSONObject optInfoToJson(OptInfo optInfo, String childrenName, boolean asPage){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("menuId",  optInfo.getOptId());
        jsonObject.put("menuName",  optInfo.getOptName());
        List<OptMethod> methods = optInfo.getOptMethods();
        if(methods!=null && methods.size()>0){
            JSONArray methodsJson = new JSONArray();
            for(OptMethod method: methods) {
                JSONObject methodJson = new JSONObject();
                if(asPage){
                    methodJson.put("pageId",  method.getOptCode());
                    methodJson.put("pageName",  method.getOptName());
                } else {
                    methodJson.put("apiId", method.getOptCode());
                    methodJson.put("apiName", method.getOptName());
                    // Only types 1, 3, 5 and 6 get an apiType. Any other type leaves the key out,
                    // though fillApis only loads those four.
                    switch (method.getOptType())
                    {
                        case "1":
                            methodJson.put("apiType",  "GET");
                            break;
                        case "3":
                            methodJson.put("apiType",  "POST");
                            break;
                        case "5":
                            methodJson.put("apiType",  "PUT");
                            break;
                        case "6":
                            methodJson.put("apiType",  "DELETE");
                            break;
                        default:
                    }
                }
                methodsJson.add(methodJson);
            }
            // The pages or apis key appears only when the menu has at least one method. A menu
            // with none has just menuId and menuName, plus children if it has any.
            if(asPage) {
                jsonObject.put("pages", methodsJson);
            }else{
                jsonObject.put("apis", methodsJson);
            }
        }
        List<OptInfo> children = optInfo.getChildren();
        if(children!=null && children.size()>0){
            JSONArray subMenus = new JSONArray();
            for(OptInfo child: children) {
                subMenus.add(
                    optInfoToJson(child, childrenName, asPage));
            }
            jsonObject.put(childrenName, subMenus);
        }
        return jsonObject;
    }

    @SuppressWarnings("unchecked")
    private List<OptInfo> fillApis(List<OptInfo> optInfos){
        Iterator<OptInfo> menus = optInfos.iterator();
        List<OptInfo> parentMenu = new ArrayList<>();
        while (menus.hasNext()) {
            OptInfo optInfo = menus.next();
            // 1	get
            // 3	post
            // 5	put
            // 6	delete
            String sql = "select packet_id, packet_name, task_type from q_data_packet where OPT_ID =? and task_type in('1','3','5','6')";
            JSONArray apis = DatabaseOptUtils.listObjectsBySqlAsJson(optMethodDao, sql, new Object[]{optInfo.getOptId()});
            if(apis!=null && apis.size()>0){
                for(Object api: apis){
                    if(api instanceof JSONObject) {
                        JSONObject apiJson = (JSONObject) api;
                        OptMethod optDef = new OptMethod();
                        optDef.setOptId(optInfo.getOptId());
                        optDef.setOptCode(apiJson.getString("packetId"));
                        optDef.setOptName(apiJson.getString("packetName"));
                        optDef.setOptType(apiJson.getString("taskType"));
                        optInfo.addOptMethod(optDef);
                    }
                }
            }

            // The parent is searched across the whole list, so it works whatever the order. With
            // menus A and B where B's preOptId is A, B becomes A's child and the result is [A].
            // Since children are held by reference, methods added to a child later still appear.
            boolean getParent = false;
            for(OptInfo opt :  optInfos){
                if(opt.getOptId().equals(optInfo.getPreOptId())) {
                    opt.addChild(optInfo);
                    getParent = true;
                    break;
                }
            }
            // A menu whose preOptId matches no menu in this list, including a menu whose parent
            // belongs to another app, becomes a root.
            if(!getParent){
                parentMenu.add(optInfo);
            }
        }
        return parentMenu;
    }

    @SuppressWarnings("unchecked")
    private List<OptInfo> fillPages(List<OptInfo> optInfos){
        Iterator<OptInfo> menus = optInfos.iterator();
        List<OptInfo> parentMenu = new ArrayList<>();
        while (menus.hasNext()) {
            OptInfo optInfo = menus.next();
            String sql = "select MODEL_ID, MODEL_NAME from M_META_FORM_MODEL where OPT_ID =?";
            JSONArray pages = DatabaseOptUtils.listObjectsBySqlAsJson(optMethodDao, sql, new Object[]{optInfo.getOptId()});
            if(pages!=null && pages.size()>0){
                for(Object page: pages){
                    if(page instanceof JSONObject) {
                        JSONObject pageJson = (JSONObject) page;
                        OptMethod optDef = new OptMethod();
                        optDef.setOptId(optInfo.getOptId());
                        optDef.setOptCode(pageJson.getString("modelId"));
                        optDef.setOptName(pageJson.getString("modelName"));
                        optInfo.addOptMethod(optDef);
                    }
                }
            }

            boolean getParent = false;
            for(OptInfo opt :  optInfos){
                if(opt.getOptId().equals(optInfo.getPreOptId())) {
                    opt.addChild(optInfo);
                    getParent = true;
                    break;
                }
            }
            if(!getParent){
                parentMenu.add(optInfo);
            }
        }
        return parentMenu;
    }

    @Override
    @Transactional
    public JSONArray listAppPages(String appSymbol) {
        // An unknown symbol gives an empty result; a stale cache is not refreshed for it.
        Set<String> apps = appSymbolMap.getCachedTarget().get(appSymbol);
        JSONArray appPages = new JSONArray();
        if(apps == null) {
            return appPages;
        }
        // The set gives no defined order, so the order of the applications in the result can vary
        // between calls.
        for(String app : apps){
            OsInfo osInfo = osInfoDao.getObjectById(app);
            // An id in the cached map whose OS record no longer loads is skipped instead of giving
            // an empty entry.
            if(osInfo!=null){
                JSONObject appJson = new JSONObject();
                appJson.put("appId",  osInfo.getOsId());
                appJson.put("appName",  osInfo.getOsName());
                List<OptInfo> optInfos = listMenus(osInfo.getOsId());
                // An app without menus is still returned, with only appId and appName and no
                // "menus" key.
                if(optInfos!=null && optInfos.size()>0){
                    optInfos = fillPages(optInfos);
                    JSONArray menus = new JSONArray();
                    for(OptInfo optInfo : optInfos){
                        // Only the root menus are turned to JSON here, and their descendants are
                        // nested by optInfoToJson under "subMenus".
                        menus.add(optInfoToJson(optInfo, "subMenus", true));
                    }
                    appJson.put("menus", menus);
                }

                appPages.add(appJson);
            }
        }
        return appPages;
    }

    @Override
    @Transactional
    public JSONArray listAppApis(String appSymbol) {
        // Same empty result as listAppPages when the symbol is not in the cached map.
        Set<String> apps = appSymbolMap.getCachedTarget().get(appSymbol);
        JSONArray appApis = new JSONArray();
        if(apps == null) {
            return appApis;
        }
        // Same per-app steps as listAppPages, but fillApis attaches the data packets and the JSON
        // is built in API mode.
        for(String app : apps){
            OsInfo osInfo = osInfoDao.getObjectById(app);
            if(osInfo!=null){
                JSONObject appJson = new JSONObject();
                appJson.put("appId",  osInfo.getOsId());
                appJson.put("appName",  osInfo.getOsName());
                List<OptInfo> optInfos = listMenus(osInfo.getOsId());
                if(optInfos!=null && optInfos.size()>0){
                    optInfos = fillApis(optInfos);
                    JSONArray menus = new JSONArray();
                    for(OptInfo optInfo : optInfos){
                        menus.add(optInfoToJson(optInfo, "subMenus", false));
                    }
                    // As with pages, "menus" is set only when the app has at least one menu.
                    appJson.put("menus", menus);
                }
                appApis.add(appJson);
            }
        }
        return appApis;
    }
}
