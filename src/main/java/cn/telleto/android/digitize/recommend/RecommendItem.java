package cn.telleto.android.digitize.recommend;

/**
 * 推荐应用项
 */
public class RecommendItem {

    /**
     * 应用名称
     */
    public String name;

    /**
     * 简介
     */
    public String summary;

    /**
     * 图标地址
     */
    public String imageUrl;

    /**
     * 下载地址
     */
    public String downloadUrl;

    /**
     * 开发者
     */
    public String developer;

    /**
     * 安装包大小
     */
    public String size;

    /**
     * 详细介绍
     */
    public String detail;
}
