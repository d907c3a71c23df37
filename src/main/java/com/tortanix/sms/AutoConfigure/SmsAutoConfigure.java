/*
 * Registers the SMS beans only when the property sms.enabled is "true". The two bound property
 * classes are injected through the constructor and handed to the matching handler as each handler
 * bean is built. Both handlers share the SmsMessageHandler type, so each is registered under a
 * fixed name from Constant. The service and listener beans yield to any application-defined bean
 * of the same type. @EnableAsync turns on Spring's asynchronous method execution for the context.
 */
package com.tortanix.sms.AutoConfigure;

import com.tortanix.sms.config.JuhePropertiesConfig;
import com.tortanix.sms.config.SmsAliyunPropertiesConfig;
import com.tortanix.sms.handler.SmsAliyunMessageHandler;
import com.tortanix.sms.handler.SmsJuheMessageHandler;
import com.tortanix.sms.handler.SmsMessageHandler;
import com.tortanix.sms.listener.MobileCodeReceiveListener;
import com.tortanix.sms.service.Impl.SmsServiceImpl;
import com.tortanix.sms.service.SmsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

import static com.tortanix.sms.constant.Constant.SMS_ALIYUN;
import static com.tortanix.sms.constant.Constant.SMS_JUHE;

/**
 * 短信自动装配类
 *      如果配置中开启了短信发送配置：sms.enabled 且为true
 *      则注册短信相关Bean到Spring容器
 */
@Configuration
@EnableAsync
@ConditionalOnProperty(value = "sms.enabled", havingValue = "true")
@EnableConfigurationProperties(value = {SmsAliyunPropertiesConfig.class, JuhePropertiesConfig.class})
public class SmsAutoConfigure {
    // Held so the handler bean methods below can pass each property object into its handler's
    // constructor.
    private final SmsAliyunPropertiesConfig smsAliyunPropertiesConfig;
    private final JuhePropertiesConfig juhePropertiesConfig;

    // Constructor injection requires both property beans to exist, which the class-level
    // @EnableConfigurationProperties provides.
    @Autowired
    public SmsAutoConfigure(SmsAliyunPropertiesConfig smsAliyunPropertiesConfig, JuhePropertiesConfig juhePropertiesConfig){
        this.smsAliyunPropertiesConfig = smsAliyunPropertiesConfig;
        this.juhePropertiesConfig = juhePropertiesConfig;
    }

    /**
     * @return: SmsService
     * @description: 若配置开启则根据配置提供短信发送bean
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(value = "sms.enabled", havingValue = "true")
    SmsService smsServiceStart(){
        // The repeated sms.enabled condition matches the class-level one, so it adds no further
        // gate; @ConditionalOnMissingBean lets an application's own SmsService replace this one.
        return new SmsServiceImpl();
    }

    /**
     * 注册阿里云短信handler
     *
     * @return SmsMessageHandler
     */
    @Bean(value = SMS_ALIYUN)
    SmsMessageHandler smsMessageHandlerAliyun(){
        // Named SMS_ALIYUN so callers can select the handler by name, since injecting
        // SmsMessageHandler by type alone would match two beans.
        return new SmsAliyunMessageHandler(smsAliyunPropertiesConfig);
    }

    /**
     * 注册聚合SDK短信handler
     *
     * @return SmsMessageHandler
     */
    @Bean(value = SMS_JUHE)
    SmsMessageHandler smsMessageHandlerJuhe(){
        // Registered under SMS_JUHE; it has no missing-bean condition, so it is created whenever
        // this configuration class is active.
        return new SmsJuheMessageHandler(juhePropertiesConfig);
    }

    // Created only if no MobileCodeReceiveListener bean is already in the context.
    @Bean
    @ConditionalOnMissingBean
    MobileCodeReceiveListener mobileCodeReceiveListener(){
        return new MobileCodeReceiveListener();
    }

}
