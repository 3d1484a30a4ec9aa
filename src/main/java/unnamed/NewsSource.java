package unnamed;

import android.location.Location;

import java.util.HashMap;

import jp.co.galrevik.vmapp.ui.news.V3NewsVO;

/**
 * ニュース一覧のタブが、ニュースの読み込みと記事を開く処理を頼む画面。
 */
public interface NewsSource {

    /**
     * @param type 読み込み種別（0: 両方、1: キャンペーン次ページ、2: お知らせ次ページ）
     * @param badges 取得するカテゴリ。null は全カテゴリ
     */
    void loadNews(int type, HashMap<String, Integer> badges);

    /**
     * @param item 押下したアイテム
     * @param location 現在地
     */
    void onItemTapped(V3NewsVO item, Location location);
}
