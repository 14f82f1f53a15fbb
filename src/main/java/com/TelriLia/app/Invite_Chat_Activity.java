package com.TelriLia.app;

public class Invite_Chat_Activity extends BaseActivity {
}
