package unnamed;

import androidx.annotation.Nullable;

/**
 * 交換完了画面の設定。closeButtonDelaySeconds: after this many seconds the close button shows even
 * without the exchange result; null (the default) waits for the result.
 */
public final class ExchangeConfig {
    public static final Companion Companion = new Companion();
    private static final ExchangeConfig INSTANCE = new ExchangeConfig();

    @Nullable
    private Integer closeButtonDelaySeconds;

    private ExchangeConfig() {
    }

    @Nullable
    public Integer getCloseButtonDelaySeconds() {
        return closeButtonDelaySeconds;
    }

    public static final class Companion {
        private Companion() {
        }

        public ExchangeConfig getInstance() {
            return INSTANCE;
        }
    }
}
