/*
 * Decodes an incoming SMS from the broadcast's raw PDUs using the broadcast's format and reports
 * it once through the listener given at construction. extractVerificationCode is a separate helper
 * a caller applies to the reported body.
 */
package com.valsato.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.valsato.live.listener.KeyValueListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the PDUs of an SMS_RECEIVED broadcast and hands the listener one sender and one body: the
 * bodies of all PDUs joined in order, with the sender of the last.
 */
public class SMSReceiver extends BroadcastReceiver {
    /**
     * The lookarounds reject digits on either side, so "code 123456." gives 123456 while a 7-digit
     * run such as 1234567 gives no match at all.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
    private KeyValueListener listener;

    public SMSReceiver(KeyValueListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) {
            return;
        }
        String format = intent.getStringExtra("format");
        // A long message arrives as several PDUs of one sender, joined here into one body.
        StringBuilder body = new StringBuilder();
        // Stays null when pdus is an empty array; the listener is then still called, with a null
        // sender and an empty body.
        String sender = null;
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
            sender = message.getOriginatingAddress();
            body.append(message.getMessageBody());
        }
        listener.onKeyValue(sender, body.toString());
    }

    /**
     * The first run of exactly 6 digits in the body, or "" if there is none.
     */
    public String extractVerificationCode(String smsBody) {
        Matcher matcher = CODE_PATTERN.matcher(smsBody);
        return matcher.find() ? matcher.group() : "";
    }
}
