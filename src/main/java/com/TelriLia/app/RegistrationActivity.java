package com.TelriLia.app;

public class RegistrationActivity extends BaseActivity {
}
