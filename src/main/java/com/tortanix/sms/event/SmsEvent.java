/*
 * Spring application event whose source is the MobileMsgTemplate to send, so listeners get it back
 * through getSource().
 */
package com.tortanix.sms.event;

import com.tortanix.sms.template.MobileMsgTemplate;

import org.springframework.context.ApplicationEvent;

/**
 * <p>
 * 短信消息发布事件
 * </p>
 *
 **/
public class SmsEvent extends ApplicationEvent {
    public SmsEvent(MobileMsgTemplate mobileMsgTemplate){
        super(mobileMsgTemplate);
    }
}
