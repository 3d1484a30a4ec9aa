/*
 * Adds no members; all fields and behavior come from V3ArticleListInfo.
 */
package jp.co.galrevik.vmapp.api.model.news;

/**
 * 記事一覧APIの goodNews の1件。項目は通常の記事一覧の1件と同じです。
 */
public class V3GoodNewsListInfo extends V3ArticleListInfo {

    public V3GoodNewsListInfo() {
        super();
    }
}
