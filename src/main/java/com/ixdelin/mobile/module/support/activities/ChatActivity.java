package com.ixdelin.mobile.module.support.activities;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.util2.EmojiUtils;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.adapters.ActionAdapter;
import com.ixdelin.mobile.module.support.models.Member;

/**
 * A chat with one customer service agent ("member") of a mall ("mall_id", null for the shop
 * itself): the agent's name, the welcome message (online) or the auto-reply (offline), and the
 * extra-action menu (photo, picture, file).
 */
public class ChatActivity extends BaseActivity {

    private Member member;
    private String mallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        member = (Member) getIntent().getSerializableExtra("member");
        mallId = getIntent().getStringExtra("mall_id");
        setContentView(R.layout.msupport_activity_chat);
        setTitle(member.getNickName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String notice = member.isOnline() ? member.getWelcomeMsg() : member.getOffLineAutoReplyMsg();
        EmojiUtils.init(this);
        EmojiUtils.setText((TextView) findViewById(R.id.chat_notice), notice == null ? "" : notice);

        ((GridView) findViewById(R.id.chat_actions)).setAdapter(new ActionAdapter(this));
    }
}
