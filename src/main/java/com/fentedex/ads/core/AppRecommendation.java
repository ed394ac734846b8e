/*
 * Plain mutable holder for one recommended app's display and tracking data, with public fields
 * that callers set directly and a toString that prints every field on one line for logging.
 */
package com.fentedex.ads.core;

public final class AppRecommendation {
    public String category;
    public String description;
    public String downloadCount;
    public int productId;
    public String packageName;
    public String feature;
    public String logoUrl;
    public String url;
    public String bannerUrl;
    public String rating;
    public String buttonText;
    public String title;
    public int showCount;

    /**
     * Holds 0 until a caller sets a show time.
     */
    public long showTime = 0L;
    public int reviewCount;
    public boolean ownProduct;
    public boolean top;

    public AppRecommendation() {
    }

    /**
     * Some printed labels differ from the field names, for example ownProduct and top print under
     * other names, so log searches must use the labels as printed here.
     */
    @Override
    public String toString() {
        return "packageName: " + this.packageName + " title: " + this.title + " descrption: " + this.description
                + " url: " + this.url + " logoURL: " + this.logoUrl + " bannerURL: " + this.bannerUrl
                + " showCount: " + this.showCount + " isAcmeProduct: " + this.ownProduct + " rating: " + this.rating
                + " reviewCount: " + this.reviewCount + " downloadCount: " + this.downloadCount + " category: "
                + this.category + " showTime: " + this.showTime + " buttonText: " + this.buttonText + " isTop: "
                + this.top + " feature: " + this.feature;
    }
}
