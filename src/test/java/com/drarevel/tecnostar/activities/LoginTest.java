package com.drarevel.tecnostar.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;

import org.junit.Test;

import backend.Backend;

public class LoginTest extends AppHarness {

    @Test
    public void logInConfirmTheCodeAndReachHome() {
        Login login = open(Login.class);
        type(login, R.id.userName_login, "center1");
        type(login, R.id.password_login, "pass1001");
        click(login, R.id.btn_login);
        SendCode sendCode = follow(login, SendCode.class);
        type(sendCode, R.id.code, Backend.activationCode(CENTER));
        click(sendCode, R.id.send);
        waitForStarted(sendCode, Home.class);
        assertEquals(Backend.account(CENTER).secretKey,
                app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("usertoken", ""));
    }
}
