package com.baidu.spil.ai.assistant.setting.net;

/**
 * One cell of the settings switch grid: an icon (drawable resource id) and a name.
 */
public class SwitchItem {
    private int imageView;
    private String name;

    public int getImageView() {
        return imageView;
    }

    public void setImageView(int imageView) {
        this.imageView = imageView;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
