/*
 * Shows one skill's details from a SkillItem passed in the intent extra under EXTRA_SkillItemTAG.
 * onCreate reads the screen width first, because initViews sizes the background and top images
 * from it, then fills the title, subtitle and description text. Two text slots show example
 * contents from the skill's list. The change button steps through that list two at a time,
 * wrapping at the end, and records a statistics event carrying the skill title.
 */
package com.baidu.spil.ai.assistant.skilltab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.skilltab.moudle.SkillItem;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ScreenUtil;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkillDetailsActivity extends BaseActivity {

    public static final String TAG = "SkillDetailsActivity";

    public static final String EXTRA_SkillItemTAG = "EXTRA_SkillItemTAG";

    private SkillItem skillItem;

    private ImageView topImage;

    /**
     * Read once in onCreate before initViews, which depends on it.
     */
    private int screenWidth;

    private TextView skillName;
    private TextView descContent;
    private TextView titleText;
    private TextView subTitle;

    /**
     * The two example slots that refreshContents fills on every call.
     */
    private TextView[] contentViews = new TextView[2];
    private TextView changeButton;
    private List<String> contents;

    /**
     * Index of the next content to show; it is kept across taps and wrapped by the list size.
     */
    private int contentIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skill_detail);

        screenWidth = ScreenUtil.getScreenWidth(this);

        // The extra must be present, and whatever is stored under the key is cast to SkillItem.
        skillItem = (SkillItem) getIntent().getExtras().get(EXTRA_SkillItemTAG);
        LogUtil.logDebug(TAG, "extra_skill_item=" + skillItem.toString());

        setBackListener(getBackListener());

        setTitleText("");

        initViews();
        initExtra();
    }

    private void initViews() {

        // The title bar is made transparent and its divider hidden so the background image shows
        // through; the back icon is switched to the white variant.
        findViewById(R.id.common_title).setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.common_title_line).setVisibility(View.INVISIBLE);
        topImage = (ImageView) findViewById(R.id.detail_top_img);
        ivBack.setImageResource(R.drawable.icon_back_white);

        // bg height is a fixed ratio of the screen width
        ImageView bgImage = (ImageView) findViewById(R.id.background_img);
        ViewGroup.LayoutParams layoutParams = bgImage.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height scales with width: on a 1080-pixel-wide screen this gives 520 pixels.
        // SkillListActivity uses the same factor for its fold height.
        layoutParams.height = (int) (0.4814815f * screenWidth);
        bgImage.setLayoutParams(layoutParams);

        // top image is a square of a quarter of the screen width
        int topImgSize = screenWidth / 4;

        layoutParams = topImage.getLayoutParams();
        layoutParams.width = topImgSize;
        layoutParams.height = topImgSize;

        topImage.setLayoutParams(layoutParams);
        Glide.with(this)
                .load(skillItem.getDetailImg())
                .into(topImage);
        skillName = (TextView) findViewById(R.id.detail_skill_name);
        descContent = (TextView) findViewById(R.id.detail_desc_content);

        titleText = (TextView) findViewById(R.id.detail_title);

        LogUtil.logWarn(TAG, "topImgSize=devicesWidth/4=" + topImgSize);

        subTitle = (TextView) findViewById(R.id.sub_title_tv);

        contentViews[0] = (TextView) findViewById(R.id.detail_content1);
        contentViews[1] = (TextView) findViewById(R.id.detail_content2);

        //set skill data
        subTitle.setText(skillItem.getSubTitle());
        titleText.setText(skillItem.getTitle());
        descContent.setText(skillItem.getDesc());
        contents = skillItem.getContents();

        changeButton = (TextView) findViewById(R.id.skill_change);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshContents();
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("技能名称", skillItem.getTitle());
                StatService.onEvent(SkillDetailsActivity.this, "Click_Skill_Change_DH", "技能换一批", 1, eventParams);
            }
        });
        // Fills the two slots once before any tap.
        refreshContents();
    }

    /**
     * Takes the next two contents, wrapping at the end. With 3 contents and index 0 it shows items
     * 0 and 1 and leaves the index at 2; the next call takes item 2, wraps to item 0, and leaves
     * the index at 1. With one content both slots show it, and an empty or null list blanks both
     * slots.
     */
    private void refreshContents() {
        String[] airContents = new String[2];
        if(contents != null && contents.size() > 0) {
            // Wrapping before each read keeps the index in range even when the last call left it
            // past the end.
            contentIndex %= contents.size();
            airContents[0] = contents.get(contentIndex);
            contentIndex++;
            contentIndex %= contents.size();
            airContents[1] = contents.get(contentIndex);
            contentIndex++;
        } else {  // has no data
            airContents[0] = "";
            airContents[1] = "";
        }
        for (int i = 0; i < 2; i++) {
            contentViews[i].setText(airContents[i]);
        }
    }

    private void initExtra() {

    }

}
