// Stand-in for the Centit platform's BaseSpringMvcConfig (the platform can't be had here); nothing of it is called.
package com.centit.framework.config;

import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

public class BaseSpringMvcConfig implements WebMvcConfigurer {
}
