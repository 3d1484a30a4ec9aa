package unnamed

/**
 * 通信結果を受け取る画面（Activity・Fragment）。画面が再開状態でないときは、結果によるダイアログなどを出さない。
 */
interface PayListener {
    /** 画面が onResume 済みで、まだ onPause していないとき true。 */
    val isStateResumed: Boolean
}
