package com.zennoza.locode.plugin.sync;

import com.centit.framework.model.basedata.UnitInfo;
import com.centit.framework.model.basedata.UserInfo;

import java.util.List;

/**
 * 获取用户和机构信息
 */
public interface ObtainOrganizationData {
    /**
     * 从外部服务中获取用户信息，并转换成平台定义的用户信息
     * @return 用户信息列表
     */
    List<UserInfo> getUsers();

    /**
     * 从外部服务中获取机构信息，并转换成平台定义的机构信息
     * @return 机构信息列表
     */
    List<UnitInfo> getDepartments();
}
