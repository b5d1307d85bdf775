// Stand-in for the Centit platform's UserInfo (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.model.basedata;

import java.util.Date;

import lombok.Data;

@Data
public class UserInfo {
    private String userCode;
    private String loginName;
    private String userName;
    private String userWord;
    private String regEmail;
    private String regCellPhone;
    private String topUnit;
    private String primaryUnit;
    private String isValid;
    private String userType;
    private String currentStationId;
    private String userDesc;
    private Date lastModifyDate;
}
