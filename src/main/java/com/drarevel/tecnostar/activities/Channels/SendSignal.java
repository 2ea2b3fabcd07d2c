package com.drarevel.tecnostar.activities.Channels;

import android.os.Bundle;

import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.ServicePay;

/**
 * Send signal (service 216): the card or phone number is quoted, then paid.
 */
public class SendSignal extends ServicePay {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        askFor("216", R.string.send_signal, ChanelCategory.class, R.string.hint_card_or_phone_number, 0);
    }
}
