// Stand-in for the Centit platform's OptInfo (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.model.basedata;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class OptInfo {
    private String optId;
    private String optName;
    private String preOptId;
    private List<OptInfo> children;
    private List<OptMethod> optMethods;

    public void addChild(OptInfo child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public void addOptMethod(OptMethod optMethod) {
        if (optMethods == null) {
            optMethods = new ArrayList<>();
        }
        optMethods.add(optMethod);
    }
}
