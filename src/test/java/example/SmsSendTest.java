/*
 * Runs the example application against the local gateway in stubs, which is reached as an HTTPS
 * proxy. Each test sends through SmsService, which returns true at once. The test then waits on
 * the gateway's DELIVERED queue or on captured output, because sending and failure reporting
 * happen on another thread. DELIVERED is cleared before each test so that lines from one test
 * cannot satisfy another.
 */
package example;

import static com.tortanix.sms.constant.Constant.SMS_ALIYUN;
import static com.tortanix.sms.constant.Constant.SMS_JUHE;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.aliyuncs.utils.EnvironmentUtils;
import com.tortanix.sms.service.SmsService;
import com.tortanix.sms.template.MobileMsgTemplate;

import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import stubs.SmsGateway;

/** Sends through the example application's SmsService to the stand-in gateway in stubs/, an HTTPS-only proxy. */
@SpringBootTest(classes = SmsExample.class)
@ExtendWith(OutputCaptureExtension.class)
class SmsSendTest {

    private static ServerSocket gateway;

    @Autowired
    private SmsService smsService;

    @BeforeAll
    static void startGateway() throws Exception {
        // Port 0 takes any free port, which is read back below, so runs never clash over a fixed
        // port.
        gateway = SmsGateway.start(0);
        String port = String.valueOf(gateway.getLocalPort());
        // Both the JDK proxy properties and the Aliyun SDK's own proxy setting are set, so
        // requests keep their provider addresses but are tunnelled through the gateway.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        EnvironmentUtils.setHttpsProxy("http://127.0.0.1:" + port);
    }

    @AfterAll
    static void stopGateway() throws Exception {
        // Closing the socket also stops the gateway's HTTPS server. The proxy settings are cleared
        // so that later code in the same JVM connects directly.
        gateway.close();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        EnvironmentUtils.setHttpsProxy(null);
    }

    @BeforeEach
    void clearDelivered() {
        SmsGateway.DELIVERED.clear();
    }

    private void send(String channel, String mobile, String template, String context) {
        MobileMsgTemplate mobileMsgTemplate = new MobileMsgTemplate();
        mobileMsgTemplate.setChannel(channel);
        mobileMsgTemplate.setMobile(mobile);
        mobileMsgTemplate.setTemplate(template);
        mobileMsgTemplate.setContext(context);
        // Only acceptance is asserted here. Each test checks delivery or failure afterwards.
        assertThat(smsService.sendSmsCode(mobileMsgTemplate)).isTrue();
    }

    @Test
    void juheSendsMappedTemplateAsynchronously(CapturedOutput output) throws Exception {
        send(SMS_JUHE, "13800138000", "verify", "#code#=1234");
        // The expected line is the provider, the mobile, the tpl_id 100 that the configuration
        // maps "verify" to, and the content.
        assertThat(SmsGateway.DELIVERED.poll(10, SECONDS)).isEqualTo("juhe 13800138000 100 #code#=1234");
        // the listener runs on the executor's thread, not the caller's
        assertThat(output.getOut()).containsPattern("task-\\d+] c.t.s.l.MobileCodeReceiveListener");
    }

    @Test
    void aliyunSendsMappedTemplateAndFailsOnRefusal(CapturedOutput output) throws Exception {
        send(SMS_ALIYUN, "13800138000", "verify", "{\"code\":\"1234\"}");
        assertThat(SmsGateway.DELIVERED.poll(10, SECONDS)).isEqualTo("aliyun 13800138000 SMS_100 {\"code\":\"1234\"}");
        // an unknown template name leaves TemplateCode out, and the gateway refuses the request
        send(SMS_ALIYUN, "13800138000", "unknown", "{\"code\":\"1234\"}");
        // The handler's fail writes this line after process returned false on the gateway's
        // refusal. Polling avoids a race with the sending thread.
        await().atMost(10, SECONDS).until(() -> output.getOut().contains("阿里云短信发送失败"));
        assertThat(SmsGateway.DELIVERED).isEmpty();
    }

    @Test
    void refusesEmptyFieldsAndUnknownChannelWithoutSending(CapturedOutput output) {
        // An unknown channel has no handler, so only the generic failure prefix is awaited.
        send("SMS_NONE", "13800138000", "verify", "#code#=1234");
        await().atMost(10, SECONDS).until(() -> output.getOut().contains("短信发送失败:"));
        send(SMS_JUHE, "", "verify", "#code#=1234");
        await().atMost(10, SECONDS).until(() -> output.getOut().contains("短信发送失败:手机号不能为空"));
        send(SMS_ALIYUN, "13800138000", "verify", null);
        await().atMost(10, SECONDS).until(() -> output.getOut().contains("短信发送失败:短信内容不能为空"));
        // None of the three refused messages may reach the gateway.
        assertThat(SmsGateway.DELIVERED).isEmpty();
    }
}
