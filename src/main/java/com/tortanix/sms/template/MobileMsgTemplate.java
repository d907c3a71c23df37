package com.tortanix.sms.template;

import lombok.Data;

/**
 * <p>
 * 短信消息模板
 * </p>
 *
 **/
@Data
public class MobileMsgTemplate {
    /**
     * 手机号
     */
    private String mobile;

    /**
     * 短信内容（模板参数）
     */
    private String context;

    /**
     * 模板名称，对应服务商配置中的模板映射
     */
    private String template;

    /**
     * 渠道，即处理该短信的handler名称（SMS_JUHE、SMS_ALIYUN）
     */
    private String channel;

    /**
     * 短信类型
     */
    private String type;
}
