/*
 * Value object for one notice, built either with every field or, through three shorter
 * constructors, with only a detail URL, a type and an optional campaign flag. Every field is final
 * except imageBitmap, which is transient, so serializing a V3NewsVO drops the cached image and a
 * deserialized copy starts with it null. convertV3ArticleListInfo turns the notice into a
 * V3ArticleListInfo, and toString prints every field except the bitmap.
 */
package jp.co.galrevik.vmapp.ui.news;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.Serializable;

import jp.co.galrevik.vmapp.api.model.news.V3ArticleListInfo;

/**
 * お知らせ情報
 */
public class V3NewsVO implements Serializable {
    // キャンペーンキーターゲット対象
    public static final int NEWS_CAMPAIGN_KEY_TARGET_ON = 1;

    // 表示あり
    public static final int NEWS_DISPLAY_ON = 1;

    // テンプレート型
    public static final int NEWS_TYPE_TEMPLATE = 1;
    // webview型
    public static final int NEWS_TYPE_WEB_VIEW = 2;

    /**
     * お知らせID
     */
    public final Long id;

    /**
     * お知らせタイプ
     */
    public final Integer type;

    /**
     * タイトル
     */
    public final String title;

    /**
     * 画像URL
     */
    public final String imageUrl;

    /**
     * お知らせ開始日時
     */
    public final String startDatetime;

    /**
     * 本文
     */
    public final String body;

    /**
     * ボタン可否フラグ
     */
    public final Integer isButtonDisplay;

    /**
     * ボタンラベル
     */
    public final String buttonLabel;

    /**
     * ボタンリンクURL
     */
    public final String buttonLinkUrl;

    /**
     * 補足可否フラグ
     */
    public final Integer isCommentDisplay;

    /**
     * 補足
     */
    public final String comment;

    /**
     * お知らせ詳細URL
     */
    public final String detailUrl;

    /**
     * 上部表示フラグ
     */
    public final Integer isTopDisplay;

    /**
     * 新着表示フラグ
     */
    public final Integer isNewArrivalDisplay;

    // キャッシュ
    public transient Bitmap imageBitmap;

    /**
     * タイプ別のイメージサイズ
     */
    public final Integer imageSize;

    // パネルに対してのラベル
    public final Integer isStampLabel;
    /**
     * Like isStampLabel, these are boxed per-label flags; the short constructors leave all four
     * null, so reading them as int needs a null check first.
     */
    public final Integer isTicketLabel;
    public final Integer isPrizeLabel;
    public final Integer isOtherLabel;

    // キャンペーンキーターゲットフラグ
    // 1：キャンペーンキーターゲット対象
    public final boolean isCampaignKeyTarget;

    // 歩数キャンペーンターゲットフラグ
    // 1：歩数キャンペーン対象
    public final boolean isWalkCampaignTarget;

    /**
     * Parameter order differs from field order: imageSize comes before the four label flags, and
     * isTopDisplay comes after them, so positional callers must follow this list exactly.
     */
    public V3NewsVO(
            Long id,
            Integer type,
            String title,
            String imageUrl,
            String startDatetime,
            String body,
            Integer isButtonDisplay,
            String buttonLabel,
            String buttonLinkUrl,
            Integer isCommentDisplay,
            String comment,
            String detailUrl,
            Integer imageSize,
            Integer isStampLabel,
            Integer isTicketLabel,
            Integer isPrizeLabel,
            Integer isOtherLabel,
            Integer isTopDisplay,
            Integer isNewArrivalDisplay,
            boolean isCampaignKeyTarget,
            boolean isWalkCampaignTarget
    ) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.imageUrl = imageUrl;
        this.startDatetime = startDatetime;
        this.body = body;
        this.isButtonDisplay = isButtonDisplay;
        this.buttonLabel = buttonLabel;
        this.buttonLinkUrl = buttonLinkUrl;
        this.isCommentDisplay = isCommentDisplay;
        this.comment = comment;
        this.detailUrl = detailUrl;
        // The assignments run in a different order from the parameters, which has no effect
        // because each is a plain field copy.
        this.isStampLabel = isStampLabel;
        this.isTicketLabel = isTicketLabel;
        this.isPrizeLabel = isPrizeLabel;
        this.isOtherLabel = isOtherLabel;
        this.isTopDisplay = isTopDisplay;
        this.imageSize = imageSize;
        this.isNewArrivalDisplay = isNewArrivalDisplay;
        // Stored as booleans, although the matching constant NEWS_CAMPAIGN_KEY_TARGET_ON is an
        // int; convertV3ArticleListInfo maps them back to 1 or 0.
        this.isCampaignKeyTarget = isCampaignKeyTarget;
        this.isWalkCampaignTarget = isWalkCampaignTarget;
        // Every new object starts without a cached image.
        this.imageBitmap = null;
    }

    /**
     * Sets only detailUrl; every Integer and String field is null, and both campaign flags are
     * false.
     */
    public V3NewsVO(String detailUrl) {
        id = null;
        type = null;
        title = null;
        imageUrl = null;
        startDatetime = null;
        body = null;
        isButtonDisplay = null;
        buttonLabel = null;
        buttonLinkUrl = null;
        isCommentDisplay = null;
        comment = null;
        this.detailUrl = detailUrl;
        isTopDisplay = null;
        isNewArrivalDisplay = null;
        isCampaignKeyTarget = false;
        isWalkCampaignTarget = false;
        imageBitmap = null;
        imageSize = null;
        isStampLabel = null;
        isTicketLabel = null;
        isPrizeLabel = null;
        isOtherLabel = null;

    }

    /**
     * Same as the detail-URL constructor, but it also keeps the type, such as NEWS_TYPE_TEMPLATE
     * or NEWS_TYPE_WEB_VIEW.
     */
    public V3NewsVO(Integer type, String detailUrl) {
        id = null;
        this.type = type;
        title = null;
        imageUrl = null;
        startDatetime = null;
        body = null;
        isButtonDisplay = null;
        buttonLabel = null;
        buttonLinkUrl = null;
        isCommentDisplay = null;
        comment = null;
        this.detailUrl = detailUrl;
        isTopDisplay = null;
        isNewArrivalDisplay = null;
        isCampaignKeyTarget = false;
        isWalkCampaignTarget = false;
        imageBitmap = null;
        imageSize = null;
        isStampLabel = null;
        isTicketLabel = null;
        isPrizeLabel = null;
        isOtherLabel = null;
    }

    /**
     * Same as the two-argument constructor plus the campaign key flag; the walk campaign flag is
     * still false.
     */
    public V3NewsVO(Integer type, String detailUrl, boolean isCampaignKeyTarget) {
        id = null;
        this.type = type;
        title = null;
        imageUrl = null;
        startDatetime = null;
        body = null;
        isButtonDisplay = null;
        buttonLabel = null;
        buttonLinkUrl = null;
        isCommentDisplay = null;
        comment = null;
        this.detailUrl = detailUrl;
        isTopDisplay = null;
        isNewArrivalDisplay = null;
        // キャンペーンキーターゲット対象
        this.isCampaignKeyTarget = isCampaignKeyTarget;
        isWalkCampaignTarget = false;
        imageBitmap = null;
        imageSize = null;
        isStampLabel = null;
        isTicketLabel = null;
        isPrizeLabel = null;
        isOtherLabel = null;
    }

    /**
     * Booleans become ints, true giving 1 (matching NEWS_CAMPAIGN_KEY_TARGET_ON) and false giving
     * 0. The boxed id, type and imageSize get no conversion here, so objects from the short
     * constructors hand over null for them.
     */
    public V3ArticleListInfo convertV3ArticleListInfo() {
        return new V3ArticleListInfo(
                this.id,
                this.type,
                this.title,
                this.imageUrl,
                this.startDatetime,
                this.detailUrl,
                this.imageSize,
                this.isCampaignKeyTarget ? 1 : 0,
                this.isWalkCampaignTarget ? 1 : 0
        );
    }

    /**
     * 文字列変換
     *
     * @return 全てのプロパティを含む文字列
     */
    @Override
    @NonNull
    public String toString() {
        // Built by string concatenation, so null fields print as "null", and imageBitmap is left
        // out.
        return "{"
                + "id =" + id
                + ", type =" + type
                + ", title =" + title
                + ", imageUrl =" + imageUrl
                + ", startDatetime =" + startDatetime
                + ", body =" + body
                + ", isButtonDisplay =" + isButtonDisplay
                + ", buttonLabel =" + buttonLabel
                + ", buttonLinkUrl =" + buttonLinkUrl
                + ", isCommentDisplay =" + isCommentDisplay
                + ", comment =" + comment
                + ", detailUrl =" + detailUrl
                + ", isTopDisplay =" + isTopDisplay
                + ", imageSize =" + imageSize
                + ", isStampLabel =" + isStampLabel
                + ", isTicketLabel =" + isTicketLabel
                + ", isPrizeLabel =" + isPrizeLabel
                + ", isOtherLabel =" + isOtherLabel
                + ", isNewArrivalDisplay =" + isNewArrivalDisplay
                + ", isCampaignKeyTarget =" + isCampaignKeyTarget
                + ", isWalkCampaignTarget =" + isWalkCampaignTarget
                + "}";
    }
}
