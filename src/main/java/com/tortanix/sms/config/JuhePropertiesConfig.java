/*
 * Binds the sms.juhe.* settings, active only when sms.enabled is true, and Lombok @Data generates
 * the getters the handler reads.
 */
package com.tortanix.sms.config;

import java.util.Map;

import lombok.Data;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * 聚合短信API配置类
 * </p>
 *
 **/
@Configuration
@ConditionalOnProperty(value = "sms.enabled", havingValue = "true")
@ConfigurationProperties(prefix = "sms.juhe")
@Data
public class JuhePropertiesConfig {
    /**
     * APPKEY
     */
    private String appkey;

    /**
     * Maps a message's template key to the tpl_id sent in the request; an unknown key yields null.
     */
    private Map<String, String> templetes;
}
