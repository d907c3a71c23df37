package com.tortanix.sms.config;

import java.util.Map;

import lombok.Data;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * 阿里云短信API配置类
 * </p>
 *
 **/
@Configuration
@ConditionalOnProperty(value = "sms.enabled", havingValue = "true")
@ConfigurationProperties(prefix = "sms.aliyun")
@Data
public class SmsAliyunPropertiesConfig {
    /**
     * AccessKey ID
     */
    private String accessKeyId;

    /**
     * AccessKey Secret
     */
    private String accessKeySecret;

    /**
     * 短信签名
     */
    private String signName;

    /**
     * 模板名称 -> 阿里云模板CODE
     */
    private Map<String, String> templetes;
}
