package com.ixdelin.mobile.module.support.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.activities.ChatActivity;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The customer service list (hotline and agents), tapped into a chat. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceAdapterTest {

    private static CustomerService service(String json) {
        return new Gson().fromJson(json, CustomerService.class);
    }

    @Test
    public void anAgentRowOpensTheChatWithTheAgent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new CustomerServiceAdapter(activity, "400-800-1234", Arrays.asList(
                service("{objectId:'a1', name:'小美', description:'您好', online:true, hasUnreadMessage:true,"
                        + " lastMessageTs:0, updatedAt:'2026-12-18T09:30:00.000Z', welcomeMsgEnable:true, welcomeMsg:'欢迎光临',"
                        + " offLineAutoReplyMsgEnable:true, offLineAutoReplyMsg:'稍后回复'}"),
                service("{objectId:'a2', name:'小刚', description:'售后', online:false, lastMessageTs:1766050200000}")), "s1"));
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals(3, list.getAdapter().getItemCount());

        View hotline = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("400-800-1234", ((TextView) hotline.findViewById(R.id.commu_tel)).getText().toString());
        hotline.findViewById(R.id.commu_tel_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());

        View agent = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("小美", ((TextView) agent.findViewById(R.id.commu_name)).getText().toString());
        assertEquals("【在线】您好", ((TextView) agent.findViewById(R.id.commu_message)).getText().toString());
        assertEquals(View.VISIBLE, agent.findViewById(R.id.commu_indicator).getVisibility());
        // no last message: the date stays hidden
        assertEquals(View.GONE, agent.findViewById(R.id.commu_date).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.commu_date).getVisibility());
        agent.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("s1", chat.getStringExtra("mall_id"));
        Member member = (Member) chat.getSerializableExtra("member");
        assertEquals("a1", member.getId());

        ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("小美", chatActivity.getTitle().toString());
        assertEquals("欢迎光临", ((TextView) chatActivity.findViewById(R.id.chat_notice)).getText().toString());
        GridView actions = (GridView) chatActivity.findViewById(R.id.chat_actions);
        assertEquals(3, actions.getAdapter().getCount());
        assertEquals(R.mipmap.ic_im_picture, actions.getAdapter().getItem(1));
        assertEquals("文件", ((TextView) actions.getAdapter().getView(2, null, actions).findViewById(R.id.text)).getText().toString());
    }

    /** An offline agent's chat shows its auto-reply; one with the reply turned off shows none. */
    @Test
    public void anOfflineAgentsChatShowsTheAutoReplyOnlyWhenEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomerServiceAdapter adapter = new CustomerServiceAdapter(activity, null, Arrays.asList(
                service("{objectId:'a2', name:'小刚', description:'售后', online:false, updatedAt:'2026-12-18T09:30:00.000Z', offLineAutoReplyMsgEnable:true, offLineAutoReplyMsg:'稍后回复'}"),
                service("{objectId:'a3', name:'小丽', description:'', online:false, updatedAt:'2026-12-18T09:30:00.000Z', offLineAutoReplyMsgEnable:false, offLineAutoReplyMsg:'不会显示'}")), null);
        assertEquals(2, adapter.getItemCount());
        Intent[] chats = new Intent[2];
        for (int i = 0; i < 2; i++) {
            CustomerServiceAdapter.ServiceViewHolder holder = adapter.createHolder(new FrameLayout(activity), 0);
            adapter.bindServiceItem(holder, i);
            if (i == 0) {
                assertEquals("【离线】售后", holder.messageView.getText().toString());
            }
            holder.root.performClick();
            chats[i] = shadowOf(activity).getNextStartedActivity();
        }
        Intent first = chats[0];
        Intent second = chats[1];
        ChatActivity withReply = Robolectric.buildActivity(ChatActivity.class, first).setup().get();
        assertEquals("稍后回复", ((TextView) withReply.findViewById(R.id.chat_notice)).getText().toString());
        assertNull(((Member) second.getSerializableExtra("member")).getOffLineAutoReplyMsg());
        ChatActivity withoutReply = Robolectric.buildActivity(ChatActivity.class, second).setup().get();
        assertEquals("", ((TextView) withoutReply.findViewById(R.id.chat_notice)).getText().toString());
    }
}
