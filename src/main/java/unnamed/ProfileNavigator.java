package unnamed;

/**
 * プロフィールの保存後の画面遷移。
 */
public interface ProfileNavigator {

    /** 保存が終わった時にマイページへ戻ります。 */
    void navigateToMyPage();
}
