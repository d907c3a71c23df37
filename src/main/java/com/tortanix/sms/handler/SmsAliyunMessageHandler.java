/*
 * Sends one SMS through the Aliyun SendSms API. check throws for a message with no mobile or
 * content. process builds an HTTPS request from the configured sign name and the template code
 * mapped from the message's template name. fail logs the type and mobile of a message that was not
 * sent. One client, built from the configured AccessKey pair, serves every send.
 */
package com.tortanix.sms.handler;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.profile.DefaultProfile;

import com.tortanix.sms.config.SmsAliyunPropertiesConfig;
import com.tortanix.sms.template.MobileMsgTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 阿里云短信处理容器
 * </p>
 *
 **/
public class SmsAliyunMessageHandler extends AbstractMessageHandler{

    private static final Logger log = LoggerFactory.getLogger(SmsAliyunMessageHandler.class);

    private static final String REGION_ID = "cn-hangzhou";

    private SmsAliyunPropertiesConfig propertiesConfig;

    /**
     * SDK的HTTP连接为全局共享，客户端只创建一次，不在每次发送后关闭
     */
    private DefaultAcsClient client;

    public SmsAliyunMessageHandler(SmsAliyunPropertiesConfig propertiesConfig){
        this.propertiesConfig = propertiesConfig;
        // The key pair is read only here, so later changes to the properties object do not reach
        // this client.
        this.client = new DefaultAcsClient(DefaultProfile.getProfile(REGION_ID,
                propertiesConfig.getAccessKeyId(), propertiesConfig.getAccessKeySecret()));
    }

    @Override
    public void check(MobileMsgTemplate mobileMsgTemplate) throws Exception {
        // StringUtils.isEmpty counts both null and "" as empty, so an empty mobile or a null
        // content both stop here, before any request is built.
        if(StringUtils.isEmpty(mobileMsgTemplate.getMobile())){
            throw new Exception("手机号不能为空");
        }
        if(StringUtils.isEmpty(mobileMsgTemplate.getContext())){
            throw new Exception("短信内容不能为空");
        }
    }

    @Override
    public boolean process(MobileMsgTemplate mobileMsgTemplate) {
        SendSmsRequest request = new SendSmsRequest();
        request.setSysProtocol(ProtocolType.HTTPS);
        request.setPhoneNumbers(mobileMsgTemplate.getMobile());
        request.setSignName(propertiesConfig.getSignName());
        // A template name absent from the map gives a null code, and the gateway then refuses the
        // request, so process returns false.
        request.setTemplateCode(propertiesConfig.getTempletes().get(mobileMsgTemplate.getTemplate()));
        request.setTemplateParam(mobileMsgTemplate.getContext());
        // 日志中不输出 accessKeySecret
        log.info("阿里云请求内容：{}", request.getSysQueryParameters());
        try {
            SendSmsResponse response = client.getAcsResponse(request);
            log.debug("阿里云短信发送，返回结果：{} {}", response.getCode(), response.getMessage());
            // Only the provider's Code "OK" counts as success. A refusal such as a missing
            // parameter returns false without an exception.
            return "OK".equals(response.getCode());
        } catch (Exception e) {
            log.error("短信发送异常：{}", e);
            return false;
        }
    }

    @Override
    public void fail(MobileMsgTemplate mobileMsgTemplate) {
        log.error("阿里云短信发送失败 -> 类型: {}- > 手机号: {} ",
                mobileMsgTemplate.getType(),
                mobileMsgTemplate.getMobile());
    }
}
