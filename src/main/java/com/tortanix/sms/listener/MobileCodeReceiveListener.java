/*
 * Handles each published SmsEvent by taking its source as a MobileMsgTemplate and passing it to
 * the SmsMessageHandler registered for the template's channel, logging the elapsed time. Spring
 * fills the handler map with handler beans keyed by bean name. Exceptions from the handler lookup
 * or execution are caught and logged here, so they do not reach the publisher.
 */
package com.tortanix.sms.listener;

import com.tortanix.sms.event.SmsEvent;
import com.tortanix.sms.handler.SmsMessageHandler;
import com.tortanix.sms.template.MobileMsgTemplate;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.Async;

/**
 * 异步接收手机短信消息的
 */
public class MobileCodeReceiveListener {

    private static final Logger log =  LoggerFactory.getLogger(MobileCodeReceiveListener.class);

    /**
     * 短信消息处理类 Map，按渠道名查找
     */
    @Autowired
    private Map<String, SmsMessageHandler> smsMessageHandlerHashMap;

    /**
     * 异步开启
     * 发动短信服务
     */
    @Async
    @Order
    @EventListener(SmsEvent.class)
    public void receive(SmsEvent smsEvent ) {
        //1 获取模版
        MobileMsgTemplate mobileMsgTemplate = (MobileMsgTemplate) smsEvent.getSource();
        long startTime = System.currentTimeMillis();
        log.info("消息中心接收到短信发送请求-> 手机号：{} ",
                mobileMsgTemplate.getMobile());
        try {
            // A channel with no map entry yields null, so execute throws a NullPointerException
            // that the catch below logs.
            SmsMessageHandler smsMessageHandler = smsMessageHandlerHashMap.get(mobileMsgTemplate.getChannel());
            smsMessageHandler.execute(mobileMsgTemplate);
            // Measured only after execute returns, so it covers the handler's full run.
            long useTime = System.currentTimeMillis() - startTime;
            log.info("调用短信网关处理完毕，耗时 {}毫秒", useTime);
        }catch (Exception e){
            log.error("短信发送失败:{}", e.getMessage());
        }
    }
}
