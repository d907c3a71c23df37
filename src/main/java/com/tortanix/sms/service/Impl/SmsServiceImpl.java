/*
 * Starts an SMS send by publishing the template inside an SmsEvent through the application
 * context, where the event listener receives it.
 */
package com.tortanix.sms.service.Impl;

import com.tortanix.sms.event.SmsEvent;
import com.tortanix.sms.service.SmsService;
import com.tortanix.sms.template.MobileMsgTemplate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class SmsServiceImpl implements SmsService {
    /**
     * 用来发动短信事件的
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * 核心短信代码 《异步》执行发送
     *
     * @param mobileMsgTemplate 短信模版
     * @return 总是 true
     */
    @Override
    public Boolean sendSmsCode(MobileMsgTemplate mobileMsgTemplate) {
        // 开始发送
        applicationContext.publishEvent(new SmsEvent(mobileMsgTemplate));
        // True only means the event was published; send failures caught in the listener do not
        // change this result.
        return true;
    }

}
