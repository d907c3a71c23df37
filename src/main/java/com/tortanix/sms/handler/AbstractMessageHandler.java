/*
 * Template method for SMS handlers: execute runs check, then process, and calls fail only when
 * process returns false.
 */
package com.tortanix.sms.handler;

import com.tortanix.sms.template.MobileMsgTemplate;

/**
 * <p>
 * 短信消息发布处理，抽象类，执行逻辑封装
 * 具体的验证、发送、失败处理待子类具体实现
 * </p>
 *
 **/
public abstract class AbstractMessageHandler implements SmsMessageHandler{
    @Override
    public void execute(MobileMsgTemplate mobileMsgTemplate) throws Exception{
        // check signals invalid input by throwing, which ends execute before any send and passes
        // the exception to the caller without calling fail.
        check(mobileMsgTemplate);
        // 发送，若失败，执行fail函数兜底
        if(!process(mobileMsgTemplate)){
            fail(mobileMsgTemplate);
        }
    }

    @Override
    public abstract void check(MobileMsgTemplate mobileMsgTemplate) throws Exception;

    @Override
    public abstract boolean process(MobileMsgTemplate mobileMsgTemplate);

    @Override
    public abstract void fail(MobileMsgTemplate mobileMsgTemplate);
}
