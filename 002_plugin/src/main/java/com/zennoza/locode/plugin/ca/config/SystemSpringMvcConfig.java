/*
 * Spring MVC configuration that extends the base MVC setup and scans only classes annotated
 * @Controller inside any controller package below the listed framework package.
 */
package com.zennoza.locode.plugin.ca.config;

import com.centit.framework.config.BaseSpringMvcConfig;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Controller;

/**
 * With default filters disabled, the include filter is the only thing selecting beans, so services
 * and other stereotypes in those packages are not registered here.
 */
@ComponentScan(
        basePackages = {"com.centit.framework.**.controller"},
        includeFilters = {
            @ComponentScan.Filter(Controller.class)
        },
        useDefaultFilters = false
)
public class SystemSpringMvcConfig extends BaseSpringMvcConfig {


}
