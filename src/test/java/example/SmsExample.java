/*
 * Builds one MobileMsgTemplate from the command line, hands it to the application's SmsService,
 * prints the returned boolean and then closes the context.
 */
package example;

import com.tortanix.sms.service.SmsService;
import com.tortanix.sms.template.MobileMsgTemplate;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * <p>
 * 示例应用：引入本starter，按命令行参数发送一条短信
 * 参数：CHANNEL MOBILE TEMPLATE CONTENT，配置见 application.properties
 * </p>
 *
 **/
@SpringBootApplication
public class SmsExample {

    public static void main(String[] args) {
        // 关闭容器时等待异步发送完成（spring.task.execution.shutdown.await-termination）
        try (ConfigurableApplicationContext context = SpringApplication.run(SmsExample.class, args)) {
            MobileMsgTemplate template = new MobileMsgTemplate();
            template.setChannel(args[0]);
            template.setMobile(args[1]);
            template.setTemplate(args[2]);
            template.setContext(args[3]);
            // true reports only that the message was accepted. A message that is later refused
            // still returns true, and its failure shows only in the log.
            System.out.println("sendSmsCode returned " + context.getBean(SmsService.class).sendSmsCode(template));
        }
    }
}
