/*
 * Exposes two REST endpoints under "resource" that pass the app symbol from the URL path to the
 * resource service and return its JSON array as is. Both do no work of their own.
 */
package com.zennoza.locode.plugin.ca.controller;

import com.alibaba.fastjson2.JSONArray;
import com.centit.framework.core.controller.BaseController;
import com.zennoza.locode.plugin.ca.service.LocodeResourceService;

import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("resource")
public class LocodeResourceController extends BaseController {
    /**
     * The service that builds both lists; the controller keeps no state besides it.
     */
    @Autowired
    protected LocodeResourceService locodeResourceService;

    /**
     * The path segment is taken as the app symbol, e.g. "resource/pages/demo" passes "demo"; no
     * HTTP method is fixed, so any method maps here.
     */
    @RequestMapping("pages/{appSymbol}")
    @ApiOperation(value = "获取应用页面", notes = "获取和焦点应用关联的所有应用的页面")
    public JSONArray listAppPages(@PathVariable String appSymbol) {
        return locodeResourceService.listAppPages(appSymbol);
    }


    @RequestMapping("apis/{appSymbol}")
    @ApiOperation(value = "获取应用接口", notes = "获取和焦点应用关联的所有应用的接口")
    public JSONArray listAppApis(@PathVariable String appSymbol) {
        return locodeResourceService.listAppApis(appSymbol);
    }
}
