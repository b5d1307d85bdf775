// Stand-in for the Centit platform's UnitInfo (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.model.basedata;

import lombok.Data;

@Data
public class UnitInfo {
    private String unitCode;
    private String parentUnit;
    private String unitName;
    private String topUnit;
    private String unitPath;
    private String isValid;
    private String unitManager;
}
