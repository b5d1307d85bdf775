// Stand-in for the Centit platform's UserUnit (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.model.basedata;

import lombok.Data;

@Data
public class UserUnit {
    private String userUnitId;
    private String userCode;
    private String unitCode;
    private String userStation;
    private String userRank;
    private String postRank;
    private String topUnit;
}
