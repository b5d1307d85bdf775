/*
 * Contract for listing, per application symbol, the menus of each matching application with their
 * pages or their APIs as JSON.
 */
package com.zennoza.locode.plugin.ca.service;

import com.alibaba.fastjson2.JSONArray;

public interface LocodeResourceService {

    JSONArray listAppPages(String appSymbol);

    JSONArray listAppApis(String appSymbol);
}
