package jp.co.galrevik.vmapp.api.model.pass;

/** <i>PASS会員契約ステータス 各状態の定数コード</i> */
public final class PassContractVoKt {

    /** <i>PASS未契約</i> */
    /** <i>契約済みの場合は値は正の整数値となる</i> */
    public static final int NO_CONTRACT = 0;

    /** <i>認証中</i> */
    public static final int AUTHORIZING = 2;

    /** <i>認証完了</i> */
    public static final int AUTHORIZED  = 3;
}
