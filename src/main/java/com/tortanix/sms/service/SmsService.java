/*
 * Contract for requesting an SMS send from a message template.
 */
package com.tortanix.sms.service;

import com.tortanix.sms.template.MobileMsgTemplate;

public interface SmsService {
    Boolean sendSmsCode(MobileMsgTemplate mobileMsgTemplate);
}
