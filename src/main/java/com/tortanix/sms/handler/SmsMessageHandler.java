package com.tortanix.sms.handler;

import com.tortanix.sms.template.MobileMsgTemplate;

/**
 * <p>
 * 短信消息处理接口类
 * </p>
 *
 **/
public interface SmsMessageHandler {
    /**
     * 执行处理流程
     *
     * @param mobileMsgTemplate 通道模板
     * @throws Exception        执行异常
     * @return void
     */
    void execute(MobileMsgTemplate mobileMsgTemplate) throws Exception;

    /**
     * 发送前置逻辑验证，若验证不通过，抛出异常信息
     *
     * @param mobileMsgTemplate 通道模板
     * @throws Exception        验证异常
     * @return void
     */
    void check(MobileMsgTemplate mobileMsgTemplate) throws Exception;

    /**
     * 发送短信
     *
     * @param mobileMsgTemplate 通道模板
     * @return boolean 发送成功状态
     */
    boolean process(MobileMsgTemplate mobileMsgTemplate);


    /**
     * 发送失败兜底策略
     *
     * @param mobileMsgTemplate 通道模板
     * @return void
     */
    void fail(MobileMsgTemplate mobileMsgTemplate);

}
