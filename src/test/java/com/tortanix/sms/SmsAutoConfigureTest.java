/*
 * Checks that the SMS auto-configuration registers its beans only when sms.enabled is true, and
 * that it backs off when the application defines its own SmsService.
 */
package com.tortanix.sms;

import static com.tortanix.sms.constant.Constant.SMS_ALIYUN;
import static com.tortanix.sms.constant.Constant.SMS_JUHE;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import com.tortanix.sms.AutoConfigure.SmsAutoConfigure;
import com.tortanix.sms.handler.SmsMessageHandler;
import com.tortanix.sms.listener.MobileCodeReceiveListener;
import com.tortanix.sms.service.Impl.SmsServiceImpl;
import com.tortanix.sms.service.SmsService;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class SmsAutoConfigureTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(SmsAutoConfigure.class));

    @Test
    void registersBeansOnlyWhenEnabledAndKeepsApplicationService() {
        runner.withPropertyValues("sms.enabled=true").run(context -> {
            assertThat(context).hasSingleBean(SmsServiceImpl.class).hasSingleBean(MobileCodeReceiveListener.class);
            // Handlers are registered with the channel constants as bean names, which is how a
            // message's channel names its handler. Exactly these two may exist.
            assertThat(context.getBeansOfType(SmsMessageHandler.class)).containsOnlyKeys(SMS_JUHE, SMS_ALIYUN);
        });
        // Without the property set, none of the three kinds of bean may appear.
        runner.run(context -> assertThat(context).doesNotHaveBean(SmsService.class)
                .doesNotHaveBean(SmsMessageHandler.class).doesNotHaveBean(MobileCodeReceiveListener.class));
        // getBean would fail if the starter had added a second SmsService, so getting the same
        // instance back proves that the starter backs off.
        SmsService own = mock(SmsService.class);
        runner.withPropertyValues("sms.enabled=true").withBean(SmsService.class, () -> own)
                .run(context -> assertThat(context.getBean(SmsService.class)).isSameAs(own));
    }
}
