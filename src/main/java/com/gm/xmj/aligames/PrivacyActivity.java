/*
 * Shows a consent screen whose text holds two tappable links, each opening GMWebviewActivity with
 * a page address in its "url" extra. Refusing ends the activity and the process. Agreeing stores a
 * true flag in private shared preferences, starts OverSeaGameActivity and closes this screen.
 */
package com.gm.xmj.aligames;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener{


    private TextView agree_TV,disagree_TV,content_TV;
    private long mLastAgreeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_aligames);
        agree_TV=findViewById(R.id.yyb_privacy_agree);
        disagree_TV=findViewById(R.id.yyb_privacy_refuse);
        content_TV=findViewById(R.id.tv_content);

        agree_TV.setOnClickListener(this);
        disagree_TV.setOnClickListener(this);

        SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.privacy_content));
        //点击事件
        ClickableSpan clickableSpan_01 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Each link tap opens the page on top, and this screen stays open underneath.
                Intent intent = new Intent(PrivacyActivity.this, GMWebviewActivity.class);
                intent.putExtra("url", "https://www.studio.example/terms.html");
                startActivity(intent);

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };


        //点击事件
        ClickableSpan clickableSpan_02 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PrivacyActivity.this, GMWebviewActivity.class);
                intent.putExtra("url", "https://www.studio.example/privacy.html");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        // The offsets 51–57 and 58–64 index into the privacy_content string, so they must move
        // with it if that text is reworded, or the links land on the wrong characters. Each range
        // gets both a click span and a color span, so the tappable text is also tinted.
        builder.setSpan(clickableSpan_01, 51, 57, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xff87cefa), 51, 57, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setSpan(clickableSpan_02, 58, 64, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xff87cefa), 58, 64, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        content_TV.setText(builder);
        //内容文件 设置可点击文本的移动 否则无法响应
        content_TV.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View v) {


        // This activity listens to both buttons, so the clicked view's id tells them apart.
        if(v.getId()==disagree_TV.getId()){
            finish();
            System.exit(0);
        }

        if(v.getId()==agree_TV.getId()){

            // mLastAgreeTime starts at 0, so the first tap always passes. A tap within 2000 ms of
            // the last recorded one is ignored.
            if((System.currentTimeMillis()-mLastAgreeTime)<2000){
                return;
            }

            // The flag is written before moving on, and commit writes it synchronously, so it is
            // stored before the next activity starts.
            saveBoolean("aligames_qmxb_agreed_privacy", true);
            Intent it = new Intent(PrivacyActivity.this,OverSeaGameActivity.class);
            startActivity(it);
            finish();
            // The time is recorded only after a tap that got through. A second tap that arrives
            // before the screen closes is dropped, for example taps at 5000 ms and 6500 ms: 1500
            // is under 2000, so the method returns.
            mLastAgreeTime =System.currentTimeMillis();
        }

    }

    /**
     * Back does nothing, so the user has to choose agree or refuse.
     */
    @Override
    public void onBackPressed(){}

    /**
     * 保存 boolean 值
     * @param key
     * @param b
     */
    public void saveBoolean(String key, boolean b) {
        // The file name and key must match wherever the agreed flag is read back, or the flag will
        // look unset.
        SharedPreferences preferences = getSharedPreferences("guaimao_sharepreference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, b);
        editor.commit();
    }

}
