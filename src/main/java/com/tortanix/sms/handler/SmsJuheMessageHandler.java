/*
 * Sends an SMS through the Juhe HTTP send endpoint. The inherited execute first runs check, which
 * throws on an empty mobile or empty content. process then builds a GET form request from the
 * message and the bound sms.juhe properties. It reports success only when the JSON error_code is
 * 0. On a false result the base class calls fail, which only logs the type and mobile.
 */
package com.tortanix.sms.handler;

import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.tortanix.sms.config.JuhePropertiesConfig;
import com.tortanix.sms.template.MobileMsgTemplate;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 聚合短信处理容器
 * </p>
 *
 **/
public class SmsJuheMessageHandler extends AbstractMessageHandler{

    private static final Logger log = LoggerFactory.getLogger(SmsJuheMessageHandler.class);

    private static final String DOMAIN = "https://v.juhe.cn/sms/send";

    private JuhePropertiesConfig propertiesConfig;

    public SmsJuheMessageHandler(JuhePropertiesConfig propertiesConfig){
        this.propertiesConfig = propertiesConfig;
    }

    @Override
    public void check(MobileMsgTemplate mobileMsgTemplate) throws Exception {
        if(StringUtils.isEmpty(mobileMsgTemplate.getMobile())){
            throw new Exception("手机号不能为空");
        }
        if(StringUtils.isEmpty(mobileMsgTemplate.getContext())){
            throw new Exception("短信内容不能为空");
        }
    }

    @Override
    public boolean process(MobileMsgTemplate mobileMsgTemplate) {
        // These are JVM-wide system properties in milliseconds (10000 is 10 seconds), so setting
        // them affects the whole process, not just this request.
        System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
        System.setProperty("sun.net.client.defaultReadTimeout", "10000");
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobileMsgTemplate.getMobile());
        // Looks up tpl_id by the message's template key, putting null in the params for an unknown
        // key. This runs before the try, so an exception here leaves process instead of becoming
        // false.
        params.put("tpl_id", propertiesConfig.getTempletes().get(mobileMsgTemplate.getTemplate()));
        params.put("tpl_value", mobileMsgTemplate.getContext());
        params.put("key", propertiesConfig.getAppkey());
        // 日志中不输出 appkey
        Map<String, Object> loggedParams = new HashMap<>(params);
        loggedParams.remove("key");
        log.info("聚合请求内容：{}", loggedParams.toString());
        try {
            // 校验服务端证书，不用 hutool 默认的信任全部证书
            String result = HttpRequest.get(DOMAIN).form(params)
                    .setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()).execute().body();
            // A body that is not valid JSON makes parsing throw, which the catch below turns into
            // false.
            JSONObject object = JSONUtil.parseObj(result);
            log.debug("聚合短信发送，返回结果：{}", object.toString());
            // 聚合返回 error_code 为 0 时发送成功
            return object.getInt("error_code", -1) == 0;
        } catch (Exception e) {
            // Any request or parse failure returns false, so execute calls fail instead of
            // propagating the exception.
            log.error("短信发送异常：{}", e);
            return false;
        }
    }

    @Override
    public void fail(MobileMsgTemplate mobileMsgTemplate) {
        log.error("聚合短信发送失败 -> 类型: {}- > 手机号: {} ",
                mobileMsgTemplate.getType(),
                mobileMsgTemplate.getMobile());
    }
}
