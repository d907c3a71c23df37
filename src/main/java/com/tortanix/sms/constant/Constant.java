package com.tortanix.sms.constant;

/**
 * <p>
 * 常量类
 * </p>
 *
 **/
public class Constant {
    /** 阿里云短信handler名称 */
    public static final String SMS_ALIYUN = "SMS_ALIYUN";
    /** 聚合短信handler名称 */
    public static final String SMS_JUHE = "SMS_JUHE";
}
