package com.TelriLia.app;

public class ChatActivity extends BaseActivity {
}
